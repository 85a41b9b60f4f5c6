/*
 * Handles the two-option menu for a role-2 white-list row. Edit opens a WhiteListDialog prefilled
 * with the entry; delete removes the entry by its whiteListId.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.dialog.MemberActionListener;
import com.selravan.kids.extra.dialog.WhiteListDialog;
import com.selravan.kids.extra.net.DeleteWhiteListParams;

class WhiteListEditCallback implements MemberActionListener {
    final MemberLongClickListener listener;
    final FamilyMember member;
    final String name;

    WhiteListEditCallback(MemberLongClickListener l, FamilyMember m, String n) {
        this.listener = l;
        this.member = m;
        this.name = n;
    }

    @Override
    public void onFirstOption() {
        // The dialog is kept on the activity, and setValues runs after show(), so the fields are
        // filled in once the dialog is up.
        this.listener.activity.whiteListDialog = new WhiteListDialog(this.listener.activity, new WhiteListInputCallback(this), this.listener.activity.whiteListConfig, this.listener.activity.dialogConfig, this.name);
        this.listener.activity.whiteListDialog.show();
        this.listener.activity.whiteListDialog.setValues(this.member.name, this.member.phone);
    }

    @Override
    public void onSecondOption() {
        this.listener.activity.progressDialog.show();
        // Deletion is posted with no confirmation step. Only whiteListId identifies the entry, and
        // the reply goes to the activity handler.
        NetUtils.postRequest(this.listener.activity.handler, new DeleteWhiteListParams(AppState.userKey, AppState.userId, this.listener.activity.terminal.terminalid, this.member.whiteListId), this.listener.activity.getApplicationContext());
    }

    @Override
    public void onThirdOption() {
    }
}
