/*
 * Handles the "not now" button of the optional update dialog. It starts the game activity OP and
 * finishes the update screen, so Back does not return to it.
 */
package db.op.uc;

import android.content.DialogInterface;
import android.content.Intent;

final class SkipUpdateListener implements DialogInterface.OnClickListener {

    final UpdateActivity activity;

    SkipUpdateListener(final UpdateActivity updateActivity) {
        this.activity = updateActivity;
    }

    @Override
    public final void onClick(final DialogInterface dialog,
            final int which) {
        final Intent intent = new Intent();
        intent.setClass(activity, OP.class);
        activity.startActivity(intent);
        activity.finish();
    }

}
