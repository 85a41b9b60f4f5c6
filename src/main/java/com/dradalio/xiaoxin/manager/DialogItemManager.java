/*
 * Builds a single-choice list dialog with a title, preselects checkedItem when it is in range, and
 * hands item clicks to the caller's listener. The last dialog built is kept so cancelAlertDialog
 * can dismiss it.
 */
package com.dradalio.xiaoxin.manager;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;

/**
 * 单选列表对话框: 标题和一列选项, 打开时选中 checkedItem。
 * 点选只调用传入的监听器(位置为选项下标), 由监听器关闭对话框。
 */
public class DialogItemManager {

	private static DialogItemManager dialogItemManager = null;
	private Dialog alertDialog;

	public static DialogItemManager getInstance() {
		if (dialogItemManager == null) {
			dialogItemManager = new DialogItemManager();
		}
		return dialogItemManager;
	}

	public Dialog setSingleChoiceItems(Context context, String[] items, String title,
			int checkedItem, AdapterView.OnItemClickListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_single_choice, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.choice_title);
		ListView listView = (ListView) view.findViewById(R.id.choice_list);
		tvTitle.setText(title);
		listView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_single_choice, items));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Out-of-range values such as -1 leave nothing checked; with three items, only 0, 1 and 2
		// preselect a row.
		if (checkedItem >= 0 && checkedItem < items.length) {
			listView.setItemChecked(checkedItem, true);
		}
		// The listener gets the item index as position, since the list has no header rows; nothing
		// here closes the dialog.
		listView.setOnItemClickListener(listener);

		// Replaces the stored dialog, so cancelAlertDialog reaches only the most recent one.
		alertDialog = new Dialog(context, R.style.textDialogStyle);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);
		alertDialog.setContentView(view);
		return alertDialog;
	}

	public void cancelAlertDialog() {
		if (alertDialog != null) {
			try {
				alertDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
