/*
 * Handles a tap in the watcher picker. It closes the picker, maps the tapped row to a watcher and
 * starts an ownership transfer flagged to delete the terminal afterwards.
 */
package com.selravan.kids.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;


class WatcherItemClickListener implements AdapterView.OnItemClickListener {
    final NewFamilySettingActivity activity;
    final Dialog dialog;

    WatcherItemClickListener(NewFamilySettingActivity a, Dialog d) {
        this.activity = a;
        this.dialog = d;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        this.dialog.dismiss();
        // positions from selfWatcherIndex on are shifted by one in the watcher list
        if (position >= this.activity.selfWatcherIndex) {
            // Example: with selfWatcherIndex 1, row 0 maps to watcher 0, while rows 1 and 2 map to
            // watchers 2 and 3.
            position++;
        }
        // Set before the confirmation. After a successful transfer the handler posts the terminal
        // deletion and then clears the flag.
        this.activity.deleteAfterTransfer = true;
        final String phone = this.activity.watcherList.get(position).phone.phonenumber;
        this.activity.confirmTransferOwner(phone);
    }
}
