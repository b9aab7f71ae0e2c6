/*
 * Hosts the Cocos2d-x game view and forwards the game's SDK requests to a UcSdkManager. The native
 * libraries load when the class initialises. onCreate makes sure the game folder from PathConfig
 * exists and takes a screen-bright wake lock, and mBackgroundHandler turns message codes into
 * login, payment or user-center calls. The lock is released when the screen is left unless an SDK
 * screen is in front, and it is taken again on resume.
 */
package db.op.uc;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import db.op.sdk.PathConfig;
import db.op.sdk.UcSdkManager;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class OP extends Cocos2dxActivity {

	private PowerManager.WakeLock wakeLock;
	private Cocos2dxGLSurfaceView glView;
	UcSdkManager sdkManager;

	/**
	 * 游戏的请求(DBUtility): 1 登录, 2 支付(msg.obj为订单信息), 3 个人中心
	 */
	public Handler mBackgroundHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				sdkManager.login();
				break;
			case 2:
				sdkManager.pay((String) msg.obj);
				break;
			case 3:
				sdkManager.enterUserCenter();
				break;
			default:
				break;
			}
		}
	};

	static {
		// Loaded once when the class initialises, before onCreate runs.
		System.loadLibrary("cocosdenshion");
		System.loadLibrary("lua");
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		super.setPackageName(getApplication().getPackageName());
		sdkManager = new UcSdkManager(this);
		// 创建游戏文件夹
		File f = new File(PathConfig.getGameDir());
		// mkdir creates only the last level, so the base directory must already exist. A failure
		// is only logged.
		if (!f.exists() && !f.mkdir()) {
			System.out.println("Error: 创建失败 -- " + PathConfig.getGameDir());
		}
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"XYTEST");
		wakeLock.acquire();
		setContentView(R.layout.game_demo);
		this.glView = (Cocos2dxGLSurfaceView) findViewById(R.id.test_demo_gl_surfaceview);
		this.glView.setTextField((Cocos2dxEditText) findViewById(R.id.textField));
		System.out.println(Build.MODEL);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// onPause may already have released the lock
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While an SDK request is busy, the GL view is not paused and the lock is kept, so the
		// game stays running behind the SDK screen.
		if (!UcSdkManager.busy) {
			glView.onPause();
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
		// The lock is recreated only when onPause released it, which avoids a second acquire.
		if (wakeLock == null) {
			final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
					"XYTEST");
			wakeLock.acquire();
		}
	}

}
