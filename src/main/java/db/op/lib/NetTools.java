package db.op.lib;

import db.op.sdk.HttpUtil;

/**
 * Network calls made off the UI thread.
 */
public class NetTools {

	/**
	 * A GET on its own thread: onCreate with the url, then onFinish with the body or onError.
	 */
	public static void defaultHttpGetAsy(final String url, final NetCallbackListener<String> listener) {
		// One new thread per call; the listener's callbacks run on it, not on the UI thread.
		new Thread() {
			@Override
			public void run() {
				listener.onCreate(url);
				try {
					// Inside the try, so an exception thrown by onFinish also reaches onError.
					listener.onFinish(HttpUtil.request(url));
				} catch (Exception e) {
					e.printStackTrace();
					listener.onError(e.toString());
				}
			}
		}.start();
	}
}
