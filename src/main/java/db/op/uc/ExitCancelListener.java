/*
 * Cancel button of the exit confirmation. It only closes the dialog, so the screen and the process
 * keep running.
 */
package db.op.uc;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener {

	final UpdateActivity activity;

	ExitCancelListener(final UpdateActivity updateActivity) {
		this.activity = updateActivity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
