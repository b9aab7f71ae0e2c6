/*
 * Bundles SDK-facing helpers for a game activity. Login, payment and home requests become Message
 * objects (what 1, 2 and 3) posted to the background handler of the OP context. A login result map
 * is flattened into a JSON-like string kept until replaced. Static helpers report the storage
 * path, free space and writability. Static flags record SDK init and SDK UI entry for other
 * classes.
 */
package db.op.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import db.op.OPManager;
import db.op.uc.OP;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class DBUtility {
	public Context mContext;
	private ProgressDialog progressDialog;
	/**
	 * Shared across instances; getUnzipPercent reads it back, but nothing in this class writes it.
	 */
	public static float unZipPercent = 0f;
	public Boolean mHasLogined = false;
	private String SDK_Sid = "";
	public static Boolean s_isEnterSDKUI = false;
	public static Boolean s_isHasInitSDK = false;

	public DBUtility(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns the external storage root, or an empty string when storage is not mounted;
	 * getAvailaleSize and PathConfig depend on that empty result.
	 */
	public static String getSDPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		String path = "";
		if (sdCardExist) {
			File sdDir = Environment.getExternalStorageDirectory();
			System.out.println(sdDir.toString());
			path = sdDir.toString();
		}
		return path;
	}

	public void showLoadingDlg() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("加载中......");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Only valid after showLoadingDlg, the sole place progressDialog is assigned.
	 */
	public void closeLoadingDlg() {
		progressDialog.dismiss();
	}

	public void gotoLogin() {
		// Requires mContext to be an OP instance, or the cast fails; the request runs wherever
		// OP's background handler processes message 1.
		s_isEnterSDKUI = true;
		Message msg = new Message();
		// login request
		msg.what = 1;
		((OP) mContext).mBackgroundHandler.sendMessage(msg);
	}

	public void gotoPay(String orderInfo) {
		Message msg = new Message();
		// pay request
		msg.what = 2;
		msg.obj = orderInfo;
		((OP) mContext).mBackgroundHandler.sendMessage(msg);
	

	}
	
	public void cleanSDK_SID(){
		SDK_Sid="";
	}

	/**
	 * Rebuilds the stored string from scratch: each entry becomes a quoted pair and the OPManager
	 * login URL is appended, e.g. {uid=7} with URL UCLogin gives
	 * {"uid":"7","_LoginAction_":"UCLogin"}.
	 */
	public void setSDK_SID(Map<String, String> map) {
		this.cleanSDK_SID();
		Iterator iter = map.entrySet().iterator();
		String temp="{";
		while (iter.hasNext()) {
			@SuppressWarnings("rawtypes")
			Map.Entry entry = (Map.Entry) iter.next();
			System.out.println(entry.getKey() + ":" + entry.getValue());
			temp=temp+"\""+entry.getKey()+"\":\""+entry.getValue()+"\",";
		}
		// Added last without a trailing comma, so each earlier pair's comma stays valid; an empty
		// map yields only this pair.
		temp = temp+"\"_LoginAction_\":\""+OPManager.getOPManager().getLogin_url()+"\"";
		temp= temp + "}";
		SDK_Sid = temp;	


	}

	public String getSDK_SID() {
		return SDK_Sid;
	}

	public void gotoHome() {
		Message msg = new Message();
		// home request
		msg.what = 3;
		((OP) mContext).mBackgroundHandler.sendMessage(msg);
	}

	/**
	 * Strips spaces, so "AB 12" becomes "AB12".
	 */
	public String getMODEL() {
		System.out.println("getMODEL");
		String model = android.os.Build.MODEL;
		model = model.replace(" ", "");
		return model;

	}
	
	public String getVerName() {
		return Config.getVerName(mContext);
	}

	/**
	 * Both buttons end the process; the positive one first launches wireless settings so the user
	 * can fix connectivity and restart.
	 */
	public static void setNetworkMethod(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle("网络设置提示")
				.setMessage("网络连接不可用,是否进行设置?")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent intent = null;
						// 判断手机系统的版本 即API大于10 就是3.0或以上版本
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							intent = new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						} else {
							intent = new Intent();
							ComponentName component = new ComponentName(
									"com.android.settings",
									"com.android.settings.WirelessSettings");
							intent.setComponent(component);
							intent.setAction("android.intent.action.VIEW");
						}
						context.startActivity(intent);
						android.os.Process
								.killProcess(android.os.Process.myPid());

					}
				})
				.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						android.os.Process.killProcess(android.os.Process
								.myPid());

					}
				}).show();
	}

	public static int getConnectionType(Context context) {
		return 1;
	}

	public static boolean isConnectionAvailable(Context cotext) {
		return true;
	}

	/**
	 * Free bytes plus the UNZIP_INFOS value from SETTING_INFOS, so space taken by an unzip in
	 * progress still counts; e.g. 4096-byte blocks times 1000 free plus 500000 stored gives
	 * 4596000.
	 */
	public static float getAvailaleSize() {
		if(getSDPath().equals("")){
			return 0;
		} else {
			File baseDirectory = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(baseDirectory.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();

			// 这块所作所为是因为要加上解压过程中的虚拟空间值 就是说 解压的时候减小的可用空闲值 但没有删除的历史值
			SharedPreferences settings = Config.curActivity
					.getSharedPreferences("SETTING_INFOS", Context.MODE_PRIVATE);
			Log.v("UNZIP_INFOS",
					"get-----   " + settings.getLong("UNZIP_INFOS", 0));
			return blockSize * availableBlocks
					+ settings.getLong("UNZIP_INFOS", 0);
		}
	}

	public float getUnzipPercent() {
		return unZipPercent;
	}

	public static boolean isSDCardCanWrite() {
		File baseDirectory = Environment.getExternalStorageDirectory();
		return baseDirectory.canWrite();
	}
}
