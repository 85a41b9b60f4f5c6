package com.dradalio.xiaoxin.appfindchild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.mall.MallTestBase;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finding a child: the location subscription with its invite code, and binding a child by a code. */
@RunWith(RobolectricTestRunner.class)
public class FindChildTest extends MallTestBase {

	@Test
	public void subscriptionChecksTheInviteCodeAndStaysUnpaid() throws Exception {
		server.seedInviteCode("XX2026");
		// search and scan open it with no extras
		AppFindByPhoneActivity subscribe = open(AppFindByPhoneActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AppFindByPhoneActivity.class));
		settle();
		subscribe.findViewById(R.id.layout2).performClick();
		((EditText) subscribe.findViewById(R.id.code)).setText("NOPE99");
		subscribe.findViewById(R.id.btn_pay).performClick();
		waitForToast("您的邀请码无效，请输入正确的邀请码");

		((EditText) subscribe.findViewById(R.id.code)).setText("XX2026");
		subscribe.findViewById(R.id.btn_pay).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.layout_pay1) != null;
			}
		});
		Dialog pay = ShadowDialog.getLatestDialog();
		pay.findViewById(R.id.layout_pay2).performClick();
		assertTrue(ShadowToast.showedToast("微信支付不可用"));
		pay.findViewById(R.id.layout_pay1).performClick();
		waitForToast("支付失败");
		assertTrue(shadowOf(subscribe).getNextStartedActivity() == null);
	}

	@Test
	public void bindingAChildByCodeBuysAPlaceWithPoints() throws Exception {
		String childPhone = "136" + phone.substring(3);
		String child = server.seedUser(childPhone, "pw3", "李明", "", "", "");
		server.seedChildPlaceProduct(300);
		server.seedPoints(uid, 400);
		// the scan screen opens it with the scanned code's person
		Intent scanned = new Intent(RuntimeEnvironment.getApplication(), BindingChildActivity.class);
		scanned.putExtra("userId", child);
		scanned.putExtra("phoneNumber", childPhone);
		scanned.putExtra("qrcan", "CaptureActivity");
		BindingChildActivity binding = open(BindingChildActivity.class, scanned);
		ListView rows = (ListView) binding.findViewById(R.id.app_child_class_listview);
		assertEquals(1, rows.getAdapter().getCount());
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.child_layout).performClick();
		binding.findViewById(R.id.header_right_button).performClick();
		final BindingChildActivity b = binding;
		final Intent[] next = new Intent[1];
		waitFor(new Condition() {
			public boolean holds() {
				next[0] = shadowOf(b).getNextStartedActivity();
				return next[0] != null;
			}
		});
		AppFindChildQrcodeActivity confirm = open(AppFindChildQrcodeActivity.class, next[0]);
		settle();
		((EditText) confirm.findViewById(R.id.name_title)).setText("明明");
		((EditText) confirm.findViewById(R.id.num_title)).setText("000000x");
		confirm.findViewById(R.id.header_right_button).performClick();
		assertTrue(ShadowToast.showedToast("验证码错误"));
		((EditText) confirm.findViewById(R.id.num_title)).setText(server.getLastCode(childPhone));
		confirm.findViewById(R.id.header_right_button).performClick();
		// no places left: one is bought with points
		Dialog places = ShadowDialog.getLatestDialog();
		places.findViewById(R.id.dialog_button_submit).performClick();
		waitForToast("绑定成功");
		assertEquals(Arrays.asList(child + " 明明"), server.getChildren(uid));
		assertEquals(100, server.getScore(uid));
		assertEquals(1, server.getChildPlaces(uid));
		assertEquals(ChildLocationActivity.class.getName(),
				shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
	}
}
