/*
 * Receives the three fields of the white-list add dialog and saves a new entry from the third and
 * first fields. The second field is not sent.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.ToastUtil;
import com.selravan.kids.extra.dialog.ThreeInputCallback;
import com.selravan.kids.extra.net.SaveWhiteListParams;

class WhiteListAddCallback implements ThreeInputCallback {
    final NewFamilySettingActivity activity;

    WhiteListAddCallback(NewFamilySettingActivity a) {
        this.activity = a;
    }

    @Override
    public void onInput(String s0, String s1, String s2) {
        // A third-field value already present in the white list is rejected with a toast before
        // any progress dialog or request.
        if (this.activity.indexOfWhiteList(s2) != -1) {
            ToastUtil.show(this.activity.getApplicationContext(), "该号码已存在");
            return;
        }
        this.activity.progressDialog.show();
        NetUtils.postRequest(this.activity.handler, new SaveWhiteListParams(AppState.userKey, AppState.userId, this.activity.terminal.terminalid, s2, s0), this.activity.getApplicationContext());
    }
}
