/*
 * Turns message 10001, which UpdateActivity sends when no network is found, into the
 * network-settings dialog and ignores all other messages. It is bound to the looper of the thread
 * that creates it.
 */
package db.op.uc;

import android.os.Handler;
import android.os.Message;

import db.op.sdk.UcSdkManager;

final class NoNetworkHandler extends Handler {

    final UpdateActivity activity;

    NoNetworkHandler(final UpdateActivity updateActivity) {
        super();
        this.activity = updateActivity;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 10001:
                UcSdkManager.showNetworkDialog(activity);
            default:
        }
    }
}
