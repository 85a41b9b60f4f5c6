/*
 * Handles the three-option menu for a role-0 row when the user owns the terminal. The options are:
 * hand ownership to that member, edit the member's text through an InputDialog, or remove the
 * member from the terminal.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.dialog.InputDialog;
import com.selravan.kids.extra.dialog.MemberActionListener;
import com.selravan.kids.extra.net.KickTermimalUserParams;

class MemberKickCallback implements MemberActionListener {
    final MemberLongClickListener listener;
    final FamilyMember member;
    final String name;

    MemberKickCallback(MemberLongClickListener l, FamilyMember m, String n) {
        this.listener = l;
        this.member = m;
        this.name = n;
    }

    @Override
    public void onFirstOption() {
        // Goes straight to the transfer confirmation without setting deleteAfterTransfer, so a
        // successful transfer only demotes the current user.
        this.listener.activity.confirmTransferOwner(this.member.phone);
    }

    @Override
    public void onSecondOption() {
        // The entered text is handled by MemberKickInputCallback, which posts it as an info
        // update.
        new InputDialog(this.listener.activity, this.name, this.listener.activity.dialogConfig, new MemberKickInputCallback(this), this.member.name).show();
    }

    @Override
    public void onThirdOption() {
        // The dialog is shown before posting. The reply comes back through activity.handler, which
        // dismisses it on failure.
        this.listener.activity.progressDialog.show();
        NetUtils.postRequest(this.listener.activity.handler, new KickTermimalUserParams(this.member.phone, AppState.userKey, AppState.userId, this.listener.activity.terminal.terminalid), this.listener.activity.getApplicationContext());
    }
}
