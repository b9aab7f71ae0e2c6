/*
 * Confirm button of the exit confirmation. It closes the dialog, finishes the UpdateActivity and
 * then kills the app's process outright.
 */
package db.op.uc;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {

	final UpdateActivity activity;

	ExitConfirmListener(final UpdateActivity updateActivity) {
		this.activity = updateActivity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
