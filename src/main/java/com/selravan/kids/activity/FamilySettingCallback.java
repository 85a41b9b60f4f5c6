/*
 * Dialog listener whose confirm reloads both the member list and the terminal data of the settings
 * activity; cancel does nothing.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.view.DialogListener;

class FamilySettingCallback implements DialogListener {
    final NewFamilySettingActivity activity;

    FamilySettingCallback(NewFamilySettingActivity a) {
        this.activity = a;
    }

    @Override
    public void onConfirm() {
        // The flag is raised before the two reloads are started.
        this.activity.refreshing = true;
        this.activity.loadMembers();
        this.activity.refreshTerminal();
    }

    @Override
    public void onCancel() {
    }
}
