package db.op.lib;

import android.content.res.AssetManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for copying the assets to the card.
 */
public class FileTools {

	/**
	 * Assets can only be tested by opening them; a missing name throws, which gives false.
	 */
	public static boolean existsFileInAssest(AssetManager asset, String fileName) {
		try {
			asset.open(fileName).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Writes the stream to the path; onFinish once the file is written and closed, onError on a
	 * failure.
	 */
	public static void copyFile(InputStream in, String path, CopyFileListener<String> listener) {
		// The listener must not be null; exactly one of onError and onFinish is called.
		try {
			writeFile(in, path);
		} catch (IOException e) {
			e.printStackTrace();
			listener.onError(path);
			return;
		}
		// Called outside the try, so an exception thrown by onFinish is not reported as onError.
		listener.onFinish(path);
	}

	/**
	 * Writes the stream to the path and closes both.
	 */
	public static void writeFile(InputStream in, String path) throws IOException {
		// The outer finally closes the input even when the output cannot be opened, for example
		// when the path is a folder.
		try {
			// An existing file at the path is overwritten from the start.
			OutputStream out = new FileOutputStream(path);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
