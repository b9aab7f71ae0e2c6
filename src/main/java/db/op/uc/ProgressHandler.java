/*
 * Applies download progress to UpdateActivity's widgets on the handler's thread. what 0 sets the
 * progress bar maximum to 100, 1 copies activity.progress into the progress dialog, and 2 shows a
 * completion toast. Messages are skipped while the handling thread is interrupted.
 */
package db.op.uc;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

final class ProgressHandler extends Handler {

	final UpdateActivity activity;

	ProgressHandler(final UpdateActivity updateActivity) {
		super();
		this.activity = updateActivity;
	}

	@Override
	public final void handleMessage(final Message msg) {
		if (!Thread.currentThread().isInterrupted()) {
			switch (msg.what) {
			case 0:
				activity.progressBar.setMax(100); // 设置进度显示条的最大值
				Log.i("文件长度----------->", activity.progressBar.getMax() + "");
				break;
			case 1:
				activity.progressDialog.setProgress(activity.progress);
				break;
			case 2:
				// 如果下载完成，弹出一个Toast显示已经下载完
				final Toast toast = Toast.makeText(
						activity.getApplicationContext(), "下载完成",
						Toast.LENGTH_LONG);
				toast.show();
				break;
			default:
				break;
			}
		}
	}
}
