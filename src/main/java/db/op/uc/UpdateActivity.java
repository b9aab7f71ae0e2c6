/*
 * Launch screen that decides between updating the app and entering the game. onCreate sets up
 * PathConfig and ServerConfig, warns when there is no network, and then asks the version server
 * through checkServerVersion. A download URL leads to a forced or optional update dialog whose
 * listeners call downloadApk. No URL, or a failed check, runs initUcSdk, whose InitCallback opens
 * OP. Several package-private fields are shared with those listener and handler classes.
 */
package db.op.uc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCUIStyle;
import cn.uc.gamesdk.info.GameParamInfo;

import db.op.sdk.AppVersionHelper;
import db.op.sdk.HttpUtil;
import db.op.sdk.PathConfig;
import db.op.sdk.ServerConfig;
import db.op.sdk.UcSdkManager;

import java.io.File;

import org.json.JSONObject;

/**
 * UpdateActivity
 * 
 * 游戏启动入口，先安装升级包
 */
public class UpdateActivity extends Activity {

	private Handler mainHandler = new Handler();

	private String serverVersion = "";
	private String tempMessage = "";
	String downloadUrl = "";// 下载地址
	/**
	 * Parsed from the app_must string. Any value other than 0 shows the update dialog without a
	 * skip button.
	 */
	private int mustUpdate = 0;// 是否强制更新
	/**
	 * Percentage that ProgressHandler copies into progressDialog on message 1.
	 */
	int progress = 0;

	Handler progressHandler = new ProgressHandler(this);

	public ProgressDialog progressDialog;
	public int fileSize;
	ProgressDialog loadingDialog;
	ProgressBar progressBar;
	private Handler networkHandler;

	/**
	 * Returns true only when the whole reply parsed: app_url, app_ver and app_must must all be
	 * present and app_must must be numeric. Otherwise the error is logged, and false makes
	 * onCreate skip the update.
	 */
	private boolean checkServerVersion() {
		try {

			String model = Build.MODEL.replaceAll("\\s*", "");
			System.out.println(model);
			String appUrl = ServerConfig.buildUrl();
			System.out.println("toAppUrl -- " + appUrl);
			System.out
					.println("-------------------------------------------------------");
			String json = HttpUtil.request(appUrl);

			JSONObject jsonObject = new JSONObject(json);
			downloadUrl = jsonObject.getString("app_url");// 下载地址
			// An empty app_url means no update. A scheme is added only to a non-empty URL, so the
			// empty check in onCreate still works.
			if (!downloadUrl.equals("")) {
				if (downloadUrl.indexOf("://") == -1) {
					downloadUrl = "http://" + downloadUrl;
				}
			}
			System.out.println(downloadUrl);
			serverVersion = jsonObject.getString("app_ver");
			System.out.println(serverVersion);
			mustUpdate = Integer.parseInt(jsonObject.getString("app_must"));
			System.out.println(tempMessage);
			return true;

		} catch (Exception e) {
			Log.e("Update", String.valueOf(e.getMessage()));
		}
		return false;
	}

	private void initUcSdk() {
		System.out.println("initUCSDK");
		// The loading dialog stays up until InitCallback dismisses it, whatever the init result.
		loadingDialog = new ProgressDialog(UpdateActivity.this);
		loadingDialog.setMessage("加载中......");
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		GameParamInfo gpi = new GameParamInfo();
		gpi.setCpId(23082);
		gpi.setGameId(501005);
		gpi.setServerId(1441);
		try {
			// 初始化前设置界面风格
			UCGameSDK.defaultSDK().setUIStyle(UCUIStyle.STANDARD);
			UCGameSDK.defaultSDK().initSDK(getApplicationContext(),
					UCLogLevel.ERROR, UcSdkManager.debugMode, gpi,
					new InitCallback(this));
		} catch (UCCallbackListenerNullException e) {
		}
	}

	final void postMainTask() {
		mainHandler.post(new MainTask(this));

	}

	final void downloadApk(final String filePath) {
		// progressDialog must already be assigned, and both update listeners assign it before
		// calling this.
		progressDialog.show();
		new DownloadThread(this,filePath).start();
	}

	final void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the package installer for dbopUpgrade.apk at the external storage root, so the
		// download must be written to that path.
		intent.setDataAndType(Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "dbopUpgrade.apk")),
				"application/vnd.android.package-archive");

		startActivity(intent);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		
		Boolean debug = false;
		// debug is fixed at false, so the paths are always set and PathConfig ends up disabled.
		// The paths must be set before ServerConfig.loadConfig reads set.cfg from the resources
		// directory.
		if (!debug) {
			//获取内存卡路径
			PathConfig.setBaseDir(UcSdkManager.getSdCardPath());
			//设置游戏路径
			PathConfig.setGameDir("DBOP");
			//设置资源文件夹路径
			PathConfig.setResourcesDir("Resources");
		}
		//开启关键路径
		PathConfig.setEnabled(debug);
		//加载服务端配置
		ServerConfig.loadConfig(this);

		// 检查网络是否打开
		this.networkHandler = new NoNetworkHandler(this);
		int netType = UcSdkManager.getNetworkType(this);
		// The handler delivers the message after onCreate returns, so the version check below
		// still runs while there is no network.
		if (netType == 0) {// 无网络
			System.out.println("!!!!!.NO_NETWORK");
			Message msg = new Message();
			msg.what = 10001;
			this.networkHandler.sendMessage(msg);
		}

		if (checkServerVersion()) {
			System.out.println("downUrl: " + downloadUrl);
			if (!downloadUrl.equals("")) {
				// 如果强制更新
				if (mustUpdate != 0) {
					String currentVersion = AppVersionHelper
							.getVersionName(this);
					StringBuffer sb = new StringBuffer();
					sb.append("当前版本:");
					sb.append(currentVersion);
					sb.append(", 发现新版本:");
					sb.append(serverVersion);
					sb.append(", 是否更新?");
					// The dialog is non-cancelable and has only an update button, so the game
					// cannot be reached from here without updating.
					new AlertDialog.Builder(this)
							.setTitle("软件更新")
							.setMessage(sb.toString())
							// 更新
							.setPositiveButton("更新",
									new ForceUpdateListener(this))
							.setCancelable(false).create().show();
				} else {
					String currentVersion = AppVersionHelper
							.getVersionName(this);
					StringBuffer sb = new StringBuffer();
					sb.append("当前版本:");
					sb.append(currentVersion);
					sb.append(", 发现新版本:");
					sb.append(serverVersion);
					sb.append(", 是否更新?");
					// Same text as the forced dialog, plus a skip button that enters the game
					// without downloading.
					new AlertDialog.Builder(this)
							.setTitle("软件更新")
							.setMessage(sb.toString())
							// 更新
							.setPositiveButton("更新",
									new UpdateConfirmListener(this))
							// 稍后更新
							.setNegativeButton("暂不更新",
									new SkipUpdateListener(this))
							.setCancelable(false).create().show();

				}
			} else {
				System.out.println("无需更新，进入游戏");
				// No update is offered, so the SDK is initialised and its callback opens the game.
				initUcSdk();
			}
		} else {
			System.out.println("getServerVerCode false");
			// A failed version check is treated the same as having no update.
			initUcSdk();

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back opens a confirmation dialog whose buttons are handled by ExitConfirmListener
			// and ExitCancelListener.
			AlertDialog.Builder bu = new AlertDialog.Builder(this);
			bu.setTitle("提示");
			bu.setMessage("确定要退出吗?");
			bu.setPositiveButton("确认", new ExitConfirmListener(this));

			bu.setNegativeButton("取消", new ExitCancelListener(this));

			bu.create().show();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
