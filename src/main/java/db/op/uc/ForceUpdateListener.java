/*
 * Handles the only button of the forced-update dialog. It builds a non-cancelable horizontal
 * progress dialog on the activity and starts downloading from downloadUrl.
 */
package db.op.uc;

import android.app.ProgressDialog;
import android.content.DialogInterface;

final class ForceUpdateListener implements DialogInterface.OnClickListener {

	final UpdateActivity activity;

	ForceUpdateListener(final UpdateActivity updateActivity) {
		this.activity = updateActivity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// progressDialog must be assigned before downloadApk, because that method shows it and
		// ProgressHandler updates it.
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setTitle("正在下载");
		activity.progressDialog.setMessage("请稍候...");
		activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		activity.progressDialog.setCancelable(false);
		activity.downloadApk(activity.downloadUrl);
	}
}
