/*
 * Dialog button handler that closes the dialog and then kills the app's own process, which ends
 * the game outright.
 */
package db.op.sdk;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
