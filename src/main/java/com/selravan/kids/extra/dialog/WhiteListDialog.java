/*
 * Dialog built from a caller-supplied layout that holds a name field and a phone field. Confirm
 * passes both trimmed values to the callback, and setValues prefills them for editing.
 */
package com.selravan.kids.extra.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.selravan.kids.R;

/**
 * 白名单号码的名字和号码输入；第二个输入为空串
 */
public class WhiteListDialog extends AlertDialog {
	final EditText nameEdit;
	final EditText phoneEdit;

	public WhiteListDialog(Context context, final ThreeInputCallback callback, int layout,
			int theme, String title) {
		super(context, theme);
		setTitle(title);
		View v = LayoutInflater.from(context).inflate(layout, null);
		// The layout must define whitelist_name_et and whitelist_phone_et, or these stay null and
		// later calls throw.
		nameEdit = (EditText) v.findViewById(R.id.whitelist_name_et);
		phoneEdit = (EditText) v.findViewById(R.id.whitelist_phone_et);
		setView(v);
		setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The arguments arrive in the order name, then the middle value, then phone.
				callback.onInput(nameEdit.getText().toString().trim(), "",
						phoneEdit.getText().toString().trim());
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	public void setValues(String name, String phone) {
		nameEdit.setText(name);
		phoneEdit.setText(phone);
	}
}
