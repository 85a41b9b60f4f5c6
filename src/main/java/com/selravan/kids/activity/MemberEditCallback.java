/*
 * Handles the two-option menu shown when the current user does not own the terminal. Both options
 * act only when the row's phone equals the user's own phone; for any other row they just show a
 * toast.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.ToastUtil;
import com.selravan.kids.extra.dialog.InputDialog;
import com.selravan.kids.extra.dialog.MemberActionListener;

class MemberEditCallback implements MemberActionListener {
    final MemberLongClickListener listener;
    final FamilyMember member;
    final String name;

    MemberEditCallback(MemberLongClickListener l, FamilyMember m, String n) {
        this.listener = l;
        this.member = m;
        this.name = n;
    }

    @Override
    public void onFirstOption() {
        if (this.listener.activity.userPhone.equals(this.member.phone)) {
            // Opens an InputDialog prefilled with the member's name. The entered text is handled
            // by MemberEditInputCallback.
            new InputDialog(this.listener.activity, this.name, this.listener.activity.dialogConfig, new MemberEditInputCallback(this), this.member.name).show();
        } else {
            ToastUtil.show(this.listener.activity.getApplicationContext(), "只有管理员才能编辑");
        }
    }

    @Override
    public void onSecondOption() {
        if (this.listener.activity.userPhone.equals(this.member.phone)) {
            // Deleting one's own row goes through the activity's terminal delete confirmation.
            this.listener.activity.showDeleteTerminalDialog();
        } else {
            ToastUtil.show(this.listener.activity.getApplicationContext(), "只有管理员才能删除");
        }
    }

    /**
     * Left empty because MemberLongClickListener builds this menu with two options and no third
     * label.
     */
    @Override
    public void onThirdOption() {
    }
}
