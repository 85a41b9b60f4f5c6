/*
 * Handles the two-option menu for a role-1 row when the user owns the terminal: edit the member's
 * text, or leave the terminal.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.dialog.InputDialog;
import com.selravan.kids.extra.dialog.MemberActionListener;

class MemberRemoveCallback implements MemberActionListener {
    final MemberLongClickListener listener;
    final String name;
    final FamilyMember member;

    MemberRemoveCallback(MemberLongClickListener l, String n, FamilyMember m) {
        this.listener = l;
        this.name = n;
        this.member = m;
    }

    @Override
    public void onFirstOption() {
        // The entered text goes to MemberRemoveInputCallback.
        new InputDialog(this.listener.activity, this.name, this.listener.activity.dialogConfig, new MemberRemoveInputCallback(this), this.member.name).show();
    }

    @Override
    public void onSecondOption() {
        // Example: with two watchers the transfer picker opens first, so another watcher can take
        // ownership. With one or none, the terminal delete confirmation appears directly.
        if (this.listener.activity.watcherList.size() > 1) {
            this.listener.activity.showTransferOwnerDialog();
        } else {
            this.listener.activity.showDeleteTerminalDialog();
        }
    }

    @Override
    public void onThirdOption() {
    }
}
