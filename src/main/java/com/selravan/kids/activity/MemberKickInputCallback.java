/*
 * Posts the text entered in the edit dialog of the owner's member menu as an
 * UpdateUserTerminalInfo2Params request for that member on the current terminal.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.dialog.InputCallback;
import com.selravan.kids.extra.net.UpdateUserTerminalInfo2Params;

class MemberKickInputCallback implements InputCallback {
    final MemberKickCallback parent;

    MemberKickInputCallback(MemberKickCallback m) {
        this.parent = m;
    }

    @Override
    public void onInput(String msg) {
        this.parent.listener.activity.progressDialog.show();
        // Stored on the activity so that, on success, the handler can copy the new relation into
        // the cached terminal info for updateInfoParams' terminal id.
        this.parent.listener.activity.updateInfoParams = new UpdateUserTerminalInfo2Params(AppState.userKey, this.parent.listener.activity.terminal.terminalid, this.parent.member.phone, msg);
        NetUtils.postRequest(this.parent.listener.activity.handler, this.parent.listener.activity.updateInfoParams, this.parent.listener.activity.getApplicationContext());
    }
}
