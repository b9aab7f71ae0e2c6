/*
 * Downloads the upgrade package on a background thread into dbopUpgrade.apk at the root of
 * external storage. It reports through the UpdateActivity's fields and progressHandler: message 1
 * after each chunk, 1 again once progress is forced to 100, then message 2. Last, installApk is
 * posted to run on the handler's thread.
 */
package db.op.uc;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载升级包到SD卡的dbopUpgrade.apk, 完成后安装
 */
final class DownloadThread extends Thread {

	final UpdateActivity activity;
	final String url;

	DownloadThread(final UpdateActivity updateActivity, final String url) {
		this.activity = updateActivity;
		this.url = url;
	}

	@Override
	public final void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			activity.fileSize = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(new File(
					Environment.getExternalStorageDirectory(), "dbopUpgrade.apk"));
			byte[] buf = new byte[4096];
			int downloaded = 0;
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
				downloaded += len;
				// An unknown length (-1) leaves progress unchanged. Multiplying as long keeps
				// downloaded * 100 from overflowing int; for example, 50000 of 100000 bytes gives
				// 50.
				if (activity.fileSize > 0) {
					activity.progress = (int) (downloaded * 100L / activity.fileSize);
				}
				activity.progressHandler.sendEmptyMessage(1);
			}
			fos.close();
			is.close();
			activity.progress = 100;
			activity.progressHandler.sendEmptyMessage(1);
			activity.progressHandler.sendEmptyMessage(2);
			activity.progressHandler.post(new Runnable() {
				public void run() {
					activity.installApk();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
