/*
 * On confirm, shows the progress dialog and posts a delete request for the current terminal, built
 * from AppState.userKey, AppState.userId and the terminal id. The reply is handled by the activity
 * handler.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.dialog.ConfirmCallback;
import com.selravan.kids.extra.net.DeleteTerminalParams;

class TerminalDeleteCallback implements ConfirmCallback {
    final NewFamilySettingActivity activity;

    TerminalDeleteCallback(NewFamilySettingActivity a) {
        this.activity = a;
    }

    @Override
    public void onConfirm() {
        this.activity.progressDialog.show();
        NetUtils.postRequest(this.activity.handler, new DeleteTerminalParams(AppState.userKey, AppState.userId, this.activity.terminal.terminalid), this.activity.getApplicationContext());
    }

    @Override
    public void onCancel() {
    }
}
