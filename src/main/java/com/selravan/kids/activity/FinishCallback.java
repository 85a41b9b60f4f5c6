/*
 * Confirm callback that closes the activity held by the given HostActivity; cancel leaves it open.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.dialog.ConfirmCallback;

class FinishCallback implements ConfirmCallback {
    final HostActivity host;

    FinishCallback(HostActivity host) {
        this.host = host;
    }

    @Override
    public void onConfirm() {
        this.host.activity.finish();
    }

    @Override
    public void onCancel() {
    }
}
