/*
 * Runnable that opens the OP game screen from the UpdateActivity and then finishes the update
 * screen.
 */
package db.op.uc;

import android.content.Intent;

final class MainTask implements Runnable {

	final UpdateActivity activity;

	MainTask(final UpdateActivity updateActivity) {
		this.activity = updateActivity;
	}

	@Override
	public final void run() {
		final Intent intent = new Intent();
		intent.setClass(activity, OP.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
