/*
 * Builds a cancellable dialog from layout_sure_dialog, showing a message and one button whose
 * click goes to the caller's listener. It keeps the most recently built dialog so
 * cancelAlertDialog can close it later.
 */
package com.dradalio.xiaoxin.manager;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;

/**
 * 系统提示对话框
 *
 */
public class SureDialogManager {

    private static SureDialogManager sureDialogManager = null;
    /**
     * Holds only the last dialog from createAlertDialog; building another replaces it, so
     * cancelAlertDialog cannot reach earlier ones.
     */
    private Dialog alertDialog;

    public static SureDialogManager getInstance() {
        if (sureDialogManager == null) {
            sureDialogManager = new SureDialogManager();
        }
        return sureDialogManager;
    }

    public Dialog createAlertDialog(Context context, String content, String btncontent,
                                    View.OnClickListener listener
                                    ) {

        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_sure_dialog, null);
        RelativeLayout alertDialogs = (RelativeLayout) view
                .findViewById(R.id.alertdialog);
        TextView tv_content = (TextView) view.findViewById(R.id.content);
        Button btnSure = (Button) view.findViewById(R.id.btnSure);

        tv_content.setText(content);
        btnSure.setText(btncontent);

        btnSure.setOnClickListener(listener);

        // The dialog is returned without being shown. Back and outside touches cancel it, while
        // the button closes it only if the listener does so, for example through
        // cancelAlertDialog.
        alertDialog = new Dialog(context, R.style.textDialogStyle);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        alertDialog.setContentView(view);

        return alertDialog;
    }

    public void cancelAlertDialog() {
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }

}
