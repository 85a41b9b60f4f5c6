/*
 * Each test logs in with login(PHONE), opens a screen with Robolectric, and follows started
 * activities by taking the shadow's next started intent and building the target from it, so extras
 * pass from screen to screen. Results are checked both in the views and in PrinoTroGlobal's shared
 * state: the SQLite store from getSqliteTools, the login result and the setup info. Tests that
 * switch the map choice to Google set it back in a finally block, because the setup info is shared
 * across tests and a leftover false changes what later screens do, as two of these tests show.
 */
package com.prinotro.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galverex.mytools.utils.ResourceUtil;
import com.prinotro.www.act.DianZiWeiLanActivity;
import com.prinotro.www.act.DianZiWeiLanActivity_Edit;
import com.prinotro.www.act.DianZiWeiLanActivity_Edit_Tip;
import com.prinotro.www.act.MessageDetailsActivity;
import com.prinotro.www.act.OfflineMapBaidu;
import com.prinotro.www.act.SlideMenuMain;
import com.prinotro.www.bean.WatchListEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The fences, the message detail, the user settings and the help and about pages. */
@RunWith(RobolectricTestRunner.class)
public class GpsPagesTest extends GpsTestBase {

	private static final String PHONE = "13900000004";
	private static final String WATCH = "865000000000444";

	/**
	 * Builds the main screen with setup() after the login, with no watch seeded.
	 */
	private SlideMenuMain openMain() throws Exception {
		login(PHONE);
		return Robolectric.buildActivity(SlideMenuMain.class).setup().get();
	}

	/**
	 * Resolves the list id by resource name through the root view's own context.
	 */
	private ListView list(View root, String id) {
		return (ListView) root.findViewById(ResourceUtil.getId(root.getContext(), id));
	}

	@Test
	public void fenceIsAddedListedAndDeleted() throws Exception {
		login(PHONE);
		WatchListEntity watch = new WatchListEntity();
		watch.setWatchId(WATCH);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DianZiWeiLanActivity.class);
		i.putExtra("NORMAL_OBJ", watch);
		DianZiWeiLanActivity fences = Robolectric.buildActivity(DianZiWeiLanActivity.class, i).setup().get();
		// button_right on the fence list starts the fence editor; the intent is captured and the
		// editor built from it so it gets the watch extra.
		fences.findViewById(ResourceUtil.getId(fences, "button_right")).performClick();
		Intent add = shadowOf(fences).getNextStartedActivity();
		DianZiWeiLanActivity_Edit edit = Robolectric.buildActivity(DianZiWeiLanActivity_Edit.class, add).setup().get();
		((EditText) edit.findViewById(ResourceUtil.getId(edit, "edittext_weilan"))).setText("学校");
		// 提醒类型：离开时提醒
		edit.findViewById(ResourceUtil.getId(edit, "textview_tixing")).performClick();
		// Tapping the reminder field must open the tip chooser rather than change the text in
		// place.
		Intent tip = shadowOf(edit).getNextStartedActivity();
		assertEquals(DianZiWeiLanActivity_Edit_Tip.class.getName(), tip.getComponent().getClassName());
		DianZiWeiLanActivity_Edit_Tip tips = Robolectric.buildActivity(DianZiWeiLanActivity_Edit_Tip.class, tip).setup().get();
		// The chooser finishes on the tap; the test forwards no activity result, yet
		// textview_weilantip must show the exit reminder text afterwards.
		tips.findViewById(ResourceUtil.getId(tips, "textview_tixingleixing2")).performClick();
		assertTrue(tips.isFinishing());
		String exit = edit.getString(ResourceUtil.getStringId(edit, "str_exit_remind"));
		assertEquals(exit, ((TextView) edit.findViewById(ResourceUtil.getId(edit, "textview_weilantip"))).getText().toString());
		// The map centre is read before saving, to compare with the stored fence within 1e-6
		// degrees.
		com.baidu.mapapi.model.LatLng centre = ((com.baidu.mapapi.map.MapView) edit.findViewById(
				ResourceUtil.getId(edit, "bmapView"))).getMap().getMapStatus().target;
		// Saving finishes the editor; the fence is then read back from SQLite by watch id.
		edit.findViewById(ResourceUtil.getId(edit, "button_right")).performClick();
		assertTrue(edit.isFinishing());
		// the fence is where the map was centred
		com.prinotro.www.bean.DianZiWeiLanEntity saved = PrinoTroGlobal.getSqliteTools().queryWeiLanEntity(WATCH).get(0);
		assertEquals(centre.latitude, saved.getLatitude(), 1e-6);
		assertEquals(centre.longitude, saved.getLongitude(), 1e-6);
		assertEquals(exit, saved.getTiptype());

		// The list activity, built before the fence was added, must already show the new row with
		// no restart.
		final ListView lv = list(fences.getWindow().getDecorView(), "mylistview");
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(1, PrinoTroGlobal.getSqliteTools().queryWeiLanEntity(WATCH).size());

		// Long-press on row 0, then the negative button, which confirms the deletion; the row and
		// the stored fence must both go.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return lv.getAdapter().getCount() == 0;
			}
		});
		assertEquals(0, PrinoTroGlobal.getSqliteTools().queryWeiLanEntity(WATCH).size());
	}

	@Test
	public void addingAFenceWithGoogleMapChosenKeepsTheFenceList() throws Exception {
		SlideMenuMain main = openMain();
		// Opens the settings page inside the main screen; settle() lets it build before its views
		// are used.
		main.findViewById(ResourceUtil.getId(main, "settingLayout")).performClick();
		settle();
		main.findViewById(ResourceUtil.getId(main, "textview_map_google")).performClick();
		main.findViewById(ResourceUtil.getId(main, "button_save")).performClick();
		try {
			waitFor(new Condition() {
				public boolean holds() {
					// isMap_type is false once the Google choice has been saved; the finally block
					// sets it back to true.
					return !PrinoTroGlobal.getSetupInfo().isMap_type();
				}
			});
			WatchListEntity watch = new WatchListEntity();
			watch.setWatchId(WATCH);
			Intent i = new Intent(RuntimeEnvironment.getApplication(), DianZiWeiLanActivity.class);
			i.putExtra("NORMAL_OBJ", watch);
			DianZiWeiLanActivity fences = Robolectric.buildActivity(DianZiWeiLanActivity.class, i).setup().get();
			fences.findViewById(ResourceUtil.getId(fences, "button_right")).performClick();
			// With Google chosen, the fence list's add button starts no editor.
			assertEquals(null, shadowOf(fences).getNextStartedActivity());
		} finally {
			PrinoTroGlobal.getSetupInfo().setMap_type(true);
			// Saves the restored choice too, not only the in-memory field.
			PrinoTroGlobal.setSetupParam();
		}
	}

	@Test
	public void messageDetailIsMarkedReadThenDeleted() throws Exception {
		login(PHONE);
		server.addWatch(WATCH, "123456", "13700000004");
		server.bind(PHONE, WATCH);
		server.addUnreadMessage(PHONE, WATCH, "3", "电量低", "battery 10%");
		final SlideMenuMain main = Robolectric.buildActivity(SlideMenuMain.class).setup().get();
		main.findViewById(ResourceUtil.getId(main, "messageLayout")).performClick();
		settle();
		final ListView lv = list(main.getWindow().getDecorView(), "main_anfang_mylistview");
		waitFor(new Condition() {
			public boolean holds() {
				return lv.getAdapter().getCount() == 1;
			}
		});
		// Read before the row is tapped, since opening the detail changes the stored text.
		String unread = PrinoTroGlobal.getSqliteTools().queryMessageEntity().get(0).getFormatContent();
		// Clicks row 0 with a null view; the main screen must then start MessageDetailsActivity.
		lv.performItemClick(null, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageDetailsActivity.class.getName(), open.getComponent().getClassName());
		MessageDetailsActivity detail = Robolectric.buildActivity(MessageDetailsActivity.class, open).setup().get();
		TextView content = (TextView) detail.findViewById(ResourceUtil.getId(detail, "textview_content"));
		// The detail page shows the text as it was before opening.
		assertEquals(unread, content.getText().toString());
		// Opening marks the message read by appending " #": a stored text "X" becomes "X #".
		assertEquals(unread + " #", PrinoTroGlobal.getSqliteTools().queryMessageEntity().get(0).getFormatContent());

		// 长按删除
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		// The negative button confirms the delete here, as in the fence list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return lv.getAdapter().getCount() == 0;
			}
		});
		assertEquals(0, PrinoTroGlobal.getSqliteTools().queryMessageEntity().size());
	}

	@Test
	public void clickedNotificationOpensTheMessagePage() throws Exception {
		login(PHONE);
		server.addWatch(WATCH, "123456", "13700000004");
		server.bind(PHONE, WATCH);
		final SlideMenuMain main = Robolectric.buildActivity(SlideMenuMain.class).setup().get();
		settle();
		// Added only after the screen has settled, so the row can appear only through the loading
		// the notification click triggers.
		server.addUnreadMessage(PHONE, WATCH, "3", "电量低", "battery 10%");
		// 用户点了通知栏里的推送通知
		Intent click = new Intent(com.tencent.android.tpush.XGPushBaseReceiver.ACTION_FEEDBACK)
				.setPackage(main.getPackageName());
		click.putExtra(com.tencent.android.tpush.XGPushBaseReceiver.EXTRA_TYPE,
				com.tencent.android.tpush.XGPushBaseReceiver.TYPE_CLICKED);
		click.putExtra(com.tencent.android.tpush.XGPushBaseReceiver.EXTRA_ACTION_TYPE, 0L);
		click.putExtra(com.tencent.android.tpush.XGPushBaseReceiver.EXTRA_TITLE, "电量低");
		click.putExtra(com.tencent.android.tpush.XGPushBaseReceiver.EXTRA_CONTENT, "battery 10%");
		click.putExtra(com.tencent.android.tpush.XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"message_type\":\"3\"}");
		// Sent as an app broadcast restricted to this package, so it reaches the receiver
		// registered in the app rather than calling one directly.
		main.sendBroadcast(click);
		settle();
		final ListView lv = list(main.getWindow().getDecorView(), "main_anfang_mylistview");
		waitFor(new Condition() {
			public boolean holds() {
				return lv.getAdapter().getCount() == 1;
			}
		});
		// The message list must not only hold the row but be the page on show.
		assertTrue(lv.isShown());
	}

	@Test
	public void userPhotoIsPickedCroppedAndKept() throws Exception {
		// entered through the start screen, which sets the setup's user name
		login(PHONE);
		final com.prinotro.www.act.Appstart start = Robolectric.buildActivity(com.prinotro.www.act.Appstart.class).setup().get();
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		waitFor(new Condition() {
			public boolean holds() {
				return start.isFinishing();
			}
		});
		// Built from Appstart's own intent so it gets the same extras as in the app.
		SlideMenuMain main = Robolectric.buildActivity(SlideMenuMain.class, shadowOf(start).getNextStartedActivity()).setup().get();
		main.findViewById(ResourceUtil.getId(main, "settingLayout")).performClick();
		settle();
		pickPhoto(main, main.findViewById(ResourceUtil.getId(main, "imageview_photo")));
		// The head image is looked up by the setup's user name; it must be a non-empty .png file.
		String saved = main.getLocalHeadImg(PrinoTroGlobal.getSetupInfo().getUserName());
		assertTrue(saved.endsWith(".png"));
		assertTrue(new java.io.File(saved).length() > 0);
	}

	@Test
	public void userSettingsAreSaved() throws Exception {
		SlideMenuMain main = openMain();
		main.findViewById(ResourceUtil.getId(main, "settingLayout")).performClick();
		settle();
		((EditText) main.findViewById(ResourceUtil.getId(main, "edittext_name"))).setText("小周");
		// Choosing woman is stored as user sex "2", as the second wait checks.
		main.findViewById(ResourceUtil.getId(main, "textview_woman")).performClick();
		main.findViewById(ResourceUtil.getId(main, "button_save")).performClick();
		// The server is checked first for the new name, then the local login result for the new
		// sex.
		waitFor(new Condition() {
			public boolean holds() {
				return "小周".equals(server.getUserName(PHONE));
			}
		});
		waitFor(new Condition() {
			public boolean holds() {
				return "2".equals(PrinoTroGlobal.getLoginResult().getUserSex());
			}
		});
	}

	@Test
	public void googleMapChoiceIsSavedAndWatchTapKeepsTheList() throws Exception {
		login(PHONE);
		server.addWatch(WATCH, "123456", "13700000004");
		server.bind(PHONE, WATCH);
		SlideMenuMain main = Robolectric.buildActivity(SlideMenuMain.class).setup().get();
		try {
			main.findViewById(ResourceUtil.getId(main, "settingLayout")).performClick();
			settle();
			main.findViewById(ResourceUtil.getId(main, "textview_map_google")).performClick();
			main.findViewById(ResourceUtil.getId(main, "button_save")).performClick();
			waitFor(new Condition() {
				public boolean holds() {
					return !PrinoTroGlobal.getSetupInfo().isMap_type();
				}
			});
			// Opens the device list, whose rows are filled from the watch bound to the user.
			main.findViewById(ResourceUtil.getId(main, "mydeviceLayout")).performClick();
			final ListView lv = list(main.getWindow().getDecorView(), "main_qingjing_mylistview");
			waitFor(new Condition() {
				public boolean holds() {
					return lv.getAdapter().getCount() == 1;
				}
			});
			// 谷歌地图没有地图界面: 点手表后留在列表
			lv.performItemClick(null, 0, 0);
			// Lets the tap's handling run so no activity start is missed before the check.
			settle();
			assertEquals(null, shadowOf(main).getNextStartedActivity());
		} finally {
			PrinoTroGlobal.getSetupInfo().setMap_type(true);
		}
	}

	@Test
	public void leavingWhileSettingsAreSavedKeepsThemSaved() throws Exception {
		login(PHONE);
		org.robolectric.android.controller.ActivityController<SlideMenuMain> screen =
				Robolectric.buildActivity(SlideMenuMain.class).setup();
		SlideMenuMain main = screen.get();
		main.findViewById(ResourceUtil.getId(main, "settingLayout")).performClick();
		settle();
		((EditText) main.findViewById(ResourceUtil.getId(main, "edittext_name"))).setText("小周");
		// Saving shows a wait dialog; the back press then closes that dialog before the screen is
		// torn down.
		main.findViewById(ResourceUtil.getId(main, "button_save")).performClick();
		// 返回键先关等待框, 再离开主界面
		progressShown().onBackPressed();
		// Destroyed while the save may still be running; the saved name must still reach both the
		// login result and the server.
		screen.pause().stop().destroy();
		waitFor(new Condition() {
			public boolean holds() {
				return "小周".equals(PrinoTroGlobal.getLoginResult().getUserName());
			}
		});
		assertEquals("小周", server.getUserName(PHONE));
	}

	@Test
	public void offlineMapIsDownloadedAndDeletedFromTheSettings() throws Exception {
		SlideMenuMain main = openMain();
		main.findViewById(ResourceUtil.getId(main, "settingLayout")).performClick();
		settle();
		// The offline map button must start OfflineMapBaidu, which is built from the captured
		// intent.
		main.findViewById(ResourceUtil.getId(main, "button_offlinemap")).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(OfflineMapBaidu.class.getName(), open.getComponent().getClassName());
		OfflineMapBaidu maps = Robolectric.buildActivity(OfflineMapBaidu.class, open).setup().get();
		// 搜索城市，点结果下载，下载好后出现在本地列表
		((EditText) maps.findViewById(com.selravan.kids.R.id.mapoffline_search_et)).setText("北京");
		// The search shows its results in a dialog, read through the latest-dialog shadow.
		maps.findViewById(com.selravan.kids.R.id.mapoffline_search_btn).performClick();
		ListView found = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
				.findViewById(com.selravan.kids.R.id.searchListView);
		// Builds row 0 fresh and clicks it, so the row view itself must carry the click that
		// starts the download.
		found.getAdapter().getView(0, null, found).performClick();
		settle();
		ListView local = (ListView) maps.findViewById(com.selravan.kids.R.id.mapoffline_local_lv);
		assertEquals(1, local.getAdapter().getCount());
		// The search was for "北京" but the downloaded entry's city name is expected as "北京市".
		assertEquals("北京市", ((com.baidu.mapapi.map.offline.MKOLUpdateElement) local.getAdapter().getItem(0)).cityName);
		// 删除(离线地图留在手机上，别的界面也看得到)
		local.getAdapter().getView(0, null, local).findViewById(com.selravan.kids.R.id.deleteCityImg).performClick();
		// The delete button empties the local list at once, with no settle before the count.
		assertEquals(0, local.getAdapter().getCount());
	}

	@Test
	public void helpAndAboutPagesOpen() throws Exception {
		SlideMenuMain main = openMain();
		main.findViewById(ResourceUtil.getId(main, "helpsLayout")).performClick();
		settle();
		View prev = main.findViewById(ResourceUtil.getId(main, "buttonprev"));
		// On the first help page the previous button is hidden; one tap on next makes it visible.
		assertEquals(View.INVISIBLE, prev.getVisibility());
		main.findViewById(ResourceUtil.getId(main, "buttonnext")).performClick();
		assertEquals(View.VISIBLE, prev.getVisibility());

		// Reached from the same main screen after the help page, so the menu switches pages in
		// place.
		main.findViewById(ResourceUtil.getId(main, "aboutLayout")).performClick();
		settle();
		// the version of the app this part lives in
		assertEquals(main.getString(ResourceUtil.getStringId(main, "str_version")) + "1.0.0",
				((TextView) main.findViewById(ResourceUtil.getId(main, "textview_version"))).getText().toString());
		// The about page's title must be the string_136 text.
		assertEquals(main.getString(ResourceUtil.getStringId(main, "string_136")),
				((TextView) main.findViewById(ResourceUtil.getId(main, "ivTitleName"))).getText().toString());
	}
}
