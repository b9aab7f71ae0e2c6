/*
 * Wraps the game SDK's login, payment and user-center calls for the Cocos2d-x activity, and adds
 * device helpers for storage, network and model. Each SDK call sets the static busy flag before it
 * starts. The callback it passes holds this instance and clears busy or stores the session id when
 * the SDK reports back. OP reads busy in onPause, and ZipUtil writes the static progress value
 * that getProgress returns.
 */
package db.op.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.PaymentInfo;

import java.io.File;

/**
 * ucSdk管理类
 */

public final class UcSdkManager {

	/**
	 * 开启模式
	 */
	public final static Boolean debugMode = false;

	/**
	 * Shared by every instance and by the callbacks; it is true from the start of an SDK request
	 * until a callback clears it.
	 */
	public static Boolean busy = false;

	public Context context;
	public String sid = "";
	public int state = 1;// 用户状态
	public Boolean loggedIn = false;
	/**
	 * Percentage from 0 to 100, written by ZipUtil.unzip during extraction.
	 */
	public static float progress = 0;

	public UcSdkManager(Context context) {
		this.context = context;
	}

	/**
	 * 获取sd卡的根路径
	 * 
	 * @return
	 */
	public static String getSdCardPath() {
		// 判断SDcard是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		// An empty result means no mounted external storage, and getFreeSpace tests for exactly
		// that.
		String result = "";
		if (sdCardExist) {
			// 获取根目录的路径
			File sdDir = Environment.getExternalStorageDirectory();
			System.out.println(sdDir.toString());
			result = sdDir.toString();
		}
		return result;

	}

	/**
	 * 开启切换网络
	 * 
	 * @param context
	 */
	public static void showNetworkDialog(final Context context) {
		// The positive button passes the context to NetworkSettingsListener, and the negative
		// button kills the process through ExitDialogListener.
		new AlertDialog.Builder(context).setTitle("网络设置提示")
				.setMessage("网络连接不可用,是否进行设置?")
				.setPositiveButton("设置", new NetworkSettingsListener(context))
				.setNegativeButton("退出游戏", new ExitDialogListener()).show();
	}

	/**
	 * 判断网络状态
	 * 
	 * @param context
	 * @return
	 */
	public static int getNetworkType(Context context) {
		// Returns 0 for no usable network, 1 for mobile data and 2 for Wi-Fi. Wi-Fi is checked
		// last, so it wins when both are up.
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager.getActiveNetworkInfo() == null) {
			netType = 0;

		} else {

			if (!(connectivityManager.getActiveNetworkInfo().isAvailable())) {
				netType = 0;
			} else {
				try {
					NetworkInfo networkInfo = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if (networkInfo != null) {
						NetworkInfo.State mobile = networkInfo.getState();
						if (mobile == NetworkInfo.State.CONNECTED
								|| mobile == NetworkInfo.State.CONNECTING) {
							netType = 1;
						}
					}
					networkInfo = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (networkInfo != null) {
						NetworkInfo.State wifi = networkInfo.getState();
						if (wifi == NetworkInfo.State.CONNECTED
								|| wifi == NetworkInfo.State.CONNECTING) {
							netType = 2;
						}
					}
				} catch (SecurityException se) {
					// Without permission to read network state these lookups throw, and the type
					// found so far is returned.
					se.printStackTrace();
				}
			}
		}
		return netType;
	}

	/**
	 * 获取手机型号
	 * 
	 * @return
	 */
	public static String getModel() {
		System.out.println("getMODEL");
		String model = Build.MODEL;
		// Only spaces are removed here, whereas ServerConfig strips all whitespace from the model.
		model = model.replace(" ", "");
		return model;
	}

	public final int getState() {
		return this.state;
	}

	/**
	 * 获取空闲的内存空间
	 * 
	 * @return
	 */
	public static float getFreeSpace() {
		float freeSpace = 0;
		String sdPath = getSdCardPath();
		if (!sdPath.equals("")) {
			File sdDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdDir.getPath());
			long blockSize = sf.getBlockSize();
			long freeBlocks = sf.getAvailableBlocks();
			// Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes
			// give 4096000. The long product is stored in a float, so large values lose precision.
			freeSpace = freeBlocks * blockSize;
		}
		return freeSpace;
	}

	public final String getAppVersion() {
		return AppVersionHelper.getVersionName(context);
	}

	public final void enterUserCenter() {
		// Set before the SDK call so OP.onPause keeps the game view running. UserCenterCallback
		// clears it on code 0.
		busy = true;
		try {
			UCGameSDK.defaultSDK().enterUserCenter(
					context.getApplicationContext(), new UserCenterCallback(
							this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void login() {
		busy = true;
		try {
			System.out.println("gotoLogin ok __________________huan");
			UCGameSDK.defaultSDK().login(context.getApplicationContext(),
					new LoginCallback(this));
		} catch (UCCallbackListenerNullException e) {
			System.out.println(e);
		}

	}

	public final void pay(String inStr) {
		busy = true;
		PaymentInfo paymentInfo = new PaymentInfo();
		paymentInfo.setAllowContinuousPay(true);
		// inStr is split on dashes and only the first field is sent as custom info, e.g. "12-abc"
		// sends "12". A string without a dash is sent whole.
		String[] infos = inStr.split("-");
		paymentInfo.setCustomInfo(infos[0]);
		System.out.println("SDK CustomInfo: server id = " + infos[0]);
		try {
			UCGameSDK.defaultSDK().pay(context.getApplicationContext(),
					paymentInfo, new PayCallback(this));
		} catch (UCCallbackListenerNullException e) {
		}
	}

	public static float getProgress() {
		return progress;
	}

}
