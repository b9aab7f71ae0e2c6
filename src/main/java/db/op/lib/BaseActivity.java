package db.op.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Activity with the confirm dialog and the loading dialog that the launch screens share.
 */
public abstract class BaseActivity extends Activity {
	/**
	 * Read only inside hideLoading's UI-thread task; it stays null until a subclass shows a
	 * loading dialog.
	 */
	protected ProgressDialog loadingDialog;

	/**
	 * A two-button dialog that cannot be cancelled, so one of the buttons must be chosen.
	 */
	public void confirm(DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener, String title,
			String message, String okText, String cancelText) {
		// A null listener leaves its button only closing the dialog.
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener)
				.setCancelable(false).show();
	}

	/**
	 * Closes the loading dialog if one is showing; callable from any thread.
	 */
	public void hideLoading() {
		// Dialogs must be touched on the UI thread; when already on it, the task runs at once.
		runOnUiThread(new Runnable() {
			public void run() {
				// With no dialog, or one already closed, nothing happens, so extra calls are
				// harmless.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});
	}
}
