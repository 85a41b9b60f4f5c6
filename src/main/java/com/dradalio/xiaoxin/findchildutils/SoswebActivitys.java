/*
 * Supplies the hooks that DeviceSetMuteTimerActivitys calls: layout, okText, findInputs and
 * onSubmit. listen sets or clears the static instance while this screen is listening.
 */
package com.dradalio.xiaoxin.findchildutils;

import android.widget.EditText;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.util.CommonTools;

/**
 * 手表的 SOS 号码设置(参数 trackerObject): 最多三个号码, 以指令 kt*sos*号码1*号码2*号码3*imei* 发给手表,
 * 应答经 SocketUtils 回到 runData("0" 成功, "1" 失败, "2" 手表不在线)。
 * 与静音时段设置同一个界面流程, 只换布局, 输入框与指令。
 */
public class SoswebActivitys extends DeviceSetMuteTimerActivitys {

	/**
	 * Set only between listen(true) and listen(false) on this screen; null when no SOS screen is
	 * listening.
	 */
	public static SoswebActivitys instance = null;
	/**
	 * One field per number slot; findInputs fills them and must run before onSubmit reads them.
	 */
	private EditText[] numbers = new EditText[3];

	@Override
	protected int layout() {
		return R.layout.sos_setting;
	}

	@Override
	protected String okText() {
		return "SOS号码设置成功!";
	}

	@Override
	protected void findInputs() {
		numbers[0] = (EditText) findViewById(R.id.sos_number_1);
		numbers[1] = (EditText) findViewById(R.id.sos_number_2);
		numbers[2] = (EditText) findViewById(R.id.sos_number_3);
	}

	@Override
	protected void onSubmit() {
		// Empty slots still keep their "*", so the slot order is fixed; with only slot 2 = "123"
		// the loop builds "kt*sos**123**", and the imei plus "*" is added after it.
		String cmd = "kt*sos*";
		boolean any = false;
		for (EditText number : numbers) {
			String n = number.getText().toString().trim();
			any = any || !n.equals("");
			cmd += n + "*";
		}
		// Only a form with all three slots empty is refused; one filled slot is enough.
		if (!any) {
			CommonTools.showToast(this, "请至少填写一个SOS号码!");
			return;
		}
		send(5, cmd + trackerObject.imei + "*");
	}

	@Override
	protected void listen(boolean on) {
		if (on) {
			instance = this;
		} else if (instance == this) {
			instance = null;
		}
	}
}
