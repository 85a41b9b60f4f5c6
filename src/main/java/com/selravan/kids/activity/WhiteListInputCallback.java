/*
 * Sends an edited white-list entry: the third and first dialog fields go into an update request
 * together with the entry's whiteListId, and the second field is ignored.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.dialog.ThreeInputCallback;
import com.selravan.kids.extra.net.UpdateWhiteListParams;

class WhiteListInputCallback implements ThreeInputCallback {
    final WhiteListEditCallback parent;

    WhiteListInputCallback(WhiteListEditCallback w) {
        this.parent = w;
    }

    @Override
    public void onInput(String msg, String msg2, String msg3) {
        this.parent.listener.activity.progressDialog.show();
        // The progress dialog is already showing when the request goes out, and the activity
        // handler deals with the reply.
        NetUtils.postRequest(this.parent.listener.activity.handler, new UpdateWhiteListParams(AppState.userKey, AppState.userId, this.parent.listener.activity.terminal.terminalid, msg3, msg, this.parent.member.whiteListId), this.parent.listener.activity.getApplicationContext());
    }
}
