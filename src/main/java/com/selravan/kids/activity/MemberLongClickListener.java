/*
 * Opens an action menu when a member row is long-pressed. A user who does not own the terminal
 * always gets the two-option MemberEditCallback menu. An owner gets a menu chosen by the member's
 * role: 0, 1 and 2 map to MemberKickCallback, MemberRemoveCallback and WhiteListEditCallback. Any
 * other role shows no menu.
 */
package com.selravan.kids.activity;

import android.view.View;
import android.widget.AdapterView;

import com.selravan.kids.extra.dialog.ChoiceDialog;

class MemberLongClickListener implements AdapterView.OnItemLongClickListener {
    final NewFamilySettingActivity activity;

    MemberLongClickListener(NewFamilySettingActivity a) {
        this.activity = a;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // the list has a header row
        FamilyMember member = this.activity.members.get(position - 1);
        // The menu title is the remark, falling back to the phone when the remark is empty. A null
        // remark stays null, since only the empty string is replaced.
        String name = member.remark;
        if ("".equals(name)) {
            name = member.phone;
        }
        ChoiceDialog dialog;
        // An isowner value of 0 means the user is not the owner; any other value is treated as
        // owner.
        if (this.activity.terminal.isowner == 0) {
            dialog = new ChoiceDialog(this.activity, name, new MemberEditCallback(this, member, name), 2);
            dialog.setOptions("编辑", "删除", null);
            dialog.show();
        } else {
            switch (member.role) {
                case 0:
                    dialog = new ChoiceDialog(this.activity, name, new MemberKickCallback(this, member, name), 3);
                    dialog.setOptions("移交管理员", "编辑", "删除");
                    dialog.show();
                    break;
                case 1:
                    dialog = new ChoiceDialog(this.activity, name, new MemberRemoveCallback(this, name, member), 2);
                    dialog.setOptions("编辑", "删除", null);
                    dialog.show();
                    break;
                case 2:
                    dialog = new ChoiceDialog(this.activity, name, new WhiteListEditCallback(this, member, name), 2);
                    dialog.setOptions("编辑", "删除", null);
                    dialog.show();
                    break;
                default:
                    break;
            }
        }
        // Reports the long press as not consumed, even when a menu was shown.
        return false;
    }
}
