/*
 * On confirm, asks the server to make newOwnerPhone the owner of the current terminal. The request
 * sends terminalConfig.imei, taken from the config reply stored on the activity.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.dialog.ConfirmCallback;
import com.selravan.kids.extra.net.ChangeTerminalOwnerParams;

class OwnerChangeCallback implements ConfirmCallback {
    final NewFamilySettingActivity activity;
    final String newOwnerPhone;

    OwnerChangeCallback(NewFamilySettingActivity a, String s) {
        this.activity = a;
        this.newOwnerPhone = s;
    }

    @Override
    public void onConfirm() {
        // Shown before the request. The handler's reply branch dismisses it on failure, or keeps
        // it up while it reloads members or posts the terminal deletion.
        this.activity.progressDialog.show();
        NetUtils.postRequest(this.activity.handler, new ChangeTerminalOwnerParams(AppState.userKey, AppState.userId, this.activity.terminal.terminalid, this.activity.terminalConfig.imei, this.newOwnerPhone), this.activity.getApplicationContext());
    }

    @Override
    public void onCancel() {
    }
}
