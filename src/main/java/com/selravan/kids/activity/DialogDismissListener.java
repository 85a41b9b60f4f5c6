/*
 * Click listener that closes the dialog passed to its constructor whenever the view it is bound to
 * is tapped.
 */
package com.selravan.kids.activity;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {
    final NewFamilySettingActivity activity;
    final Dialog dialog;

    DialogDismissListener(NewFamilySettingActivity a, Dialog d) {
        this.activity = a;
        this.dialog = d;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
