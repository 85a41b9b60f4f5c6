/*
 * Posts the text entered in the role-1 member edit dialog as an UpdateUserTerminalInfo2Params
 * request for that member's phone on the current terminal.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.dialog.InputCallback;
import com.selravan.kids.extra.net.UpdateUserTerminalInfo2Params;

class MemberRemoveInputCallback implements InputCallback {
    final MemberRemoveCallback parent;

    MemberRemoveInputCallback(MemberRemoveCallback m) {
        this.parent = m;
    }

    @Override
    public void onInput(String msg) {
        this.parent.listener.activity.progressDialog.show();
        // Overwrites updateInfoParams so the handler's success branch updates the cached relation
        // for this request's terminal, not an earlier one.
        this.parent.listener.activity.updateInfoParams = new UpdateUserTerminalInfo2Params(AppState.userKey, this.parent.listener.activity.terminal.terminalid, this.parent.member.phone, msg);
        NetUtils.postRequest(this.parent.listener.activity.handler, this.parent.listener.activity.updateInfoParams, this.parent.listener.activity.getApplicationContext());
    }
}
