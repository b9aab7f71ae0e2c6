/*
 * A WebBridge activity that either refreshes the UI resource package and then closes, or opens the
 * web or native UI for login, payment or user center. onCreate reads the work type from the intent
 * extras. Type 1 runs the resource check behind a spinner and finishes when it calls back. Every
 * other type goes through enterSdkUI, which onNewIntent also uses. For web pages the entry key is
 * resolved to a URL through UiResourceController, after resource updates are checked on first
 * entry. The native type is handed to NativePageManager. finish reports to the listener for the
 * recorded business, resets listeners and monitoring, and clears the global flags.
 */
package cn.uc.gamesdk.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.common.Callback;
import cn.uc.gamesdk.common.GlobalData;
import cn.uc.gamesdk.common.ListenerDispatcher;
import cn.uc.gamesdk.common.UiUtils;
import cn.uc.gamesdk.login.PayService;
import cn.uc.gamesdk.login.resource.FileUtils;
import cn.uc.gamesdk.login.resource.UiResourceController;
import cn.uc.gamesdk.monitor.SdkMonitor;
import cn.uc.gamesdk.network.ApiResponse;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.service.CommonService;

import org.json.JSONObject;

/**
 * sdk web activity 该activity包含两个功能： <br/>
 * 1.更新以及初始化UI资源包(workType = 1) <br/>
 * 2.打开SDK Web UI(workType = 2) <br/>
 */
public class SdkWebActivity extends WebBridge {

	/**
	 * 界面种类 - 固定字段
	 */
	public static final String ACTIVITY_WORK_TYPE = "activity_work_type";
	/**
	 * 1.更新以及初始化UI资源包 - 固定字段
	 */
	public static final int ACTIVITY_WORK_TYPE_REX_UPDATE = 1;
	/**
	 * 2.打开SDK Web UI - 固定字段
	 */
	public static final int ACTIVITY_WORK_TYPE_WEBVIEW = 2;
	/**
	 * 3.使用WEB UI和SDK相关接口界面的特殊标识（暂时废弃） - 固定字段
	 */
	public static final int ACTIVITY_WORK_TYPE_WEBVIEW_WAP_PAY = 3;
	/**
	 * 4.使用 原生交互 UI - 固定字段
	 */
	public static final int ACTIVITY_WORK_TYPE_NATIVE_UI = 4;

	/**
	 * 更新UI动作 - 固定字段
	 */
	public static final String SDK_REX_ACTION = "rex_action";
	/**
	 * 界面资源包初始化 - 固定字段
	 * 
	 * @see SdkWebActivity#SDK_REX_ACTION
	 */
	public static final int SDK_REX_ACTION_INIT = 1;
	/**
	 * 更新界面资源包 - 固定字段
	 * 
	 * @see SdkWebActivity#SDK_REX_ACTION
	 */
	public static final int SDK_REX_ACTION_UPDATE = 2;

	public static final String STRING_UPDATING = "正在更新";
	public static final String STRING_LOADING = "正在加载";

	/**
	 * Bundle.getInt gives 0 when the key is missing. The value is read again on every new intent,
	 * and isToWapPay checks it.
	 */
	private int workType;

	private BackButton backHistoryButton;
	private BackButton backGameButton = null;
	private TextView titleView = null;
	private View topBarView = null;

	/**
	 * Once true, web history changes no longer switch the back button on or off.
	 */
	private boolean backHistoryPersist = false;

	// 当前需要进入的界面入口key
	private String h5EntryKey;
	// 业务类型：pay，userCenter，login
	private String uiBusiness;

	private static final String TAG = "SdkWebActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SdkMonitor.log(TAG, "onCreate", "soucepageinfo = " + CommonService.currentNativeSourcePageInfo);
		// 初始化全局数据
		if (savedInstanceState != null) {
			// Global data is restored before anything below reads it.
			GlobalData.restore(savedInstanceState);
		}
		// 全局Context初始化
		GlobalData.appContext = getApplicationContext();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (null == bundle)
			bundle = new Bundle();

		// Without extras the bundle is empty, so workType is 0 and control goes to enterSdkUI.
		workType = bundle.getInt(ACTIVITY_WORK_TYPE);

		if (workType == ACTIVITY_WORK_TYPE_REX_UPDATE) {// 处理更新相关逻辑
			rexFrontUpdateUI(bundle);
		} else {// 处理登陆、支付、用户中心相关逻辑
			// false means first entry, so a web page is loaded only after the resource checks.
			enterSdkUI(intent, false);
		}
	}

	/**
	 * 进入游戏中心SDK的登陆、支付和用户中心界面
	 * 
	 * @param intent
	 *            原始的Intent
	 * @param isNewIntent
	 *            是否是onNewIntent调用，true-是
	 */
	private void enterSdkUI(Intent intent, boolean isNewIntent) {
		Bundle bundle = intent.getExtras();
		// With no extras nothing is loaded, and the cleared business means finish reports no
		// result.
		if (bundle == null) {
			h5EntryKey = null;
			uiBusiness = null;
			return;
		}
		// Set before the UI loads; finish sets it back to false.
		GlobalData.inSdkUi = true;
		workType = bundle.getInt(ACTIVITY_WORK_TYPE);

		h5EntryKey = bundle.getString("h5EntryKey");
		uiBusiness = bundle.getString("uiBusiness");

		// Closes any native page left from an earlier intent before the new UI is shown.
		NativePageManager.dismiss();

		if (workType == ACTIVITY_WORK_TYPE_WEBVIEW) {
			if (isNewIntent) {
				// On a repeated entry the URL is loaded at once and without a bundle, so the wap
				// pay path cannot be taken.
				loadUrlByH5EntryKey(h5EntryKey, null);
			} else {
				loadUrlByH5EntryKeyAfterCheckRex(bundle);
			}
		} else if (workType == ACTIVITY_WORK_TYPE_NATIVE_UI) {
			clearWebview();
			// A missing id reads as 0, which NativePageManager ignores, so no page is shown.
			int nativePageId = bundle.getInt("nativePageId");
			NativePageManager.show(nativePageId, this);
		} else {
			// Other work types are only logged, and the activity stays open with nothing loaded.
			SdkMonitor.log(TAG, "onCreate", "soucepageinfo = " + CommonService.currentNativeSourcePageInfo);
		}
	}

	/**
	 * 界面资源更新和初始化相关
	 */
	@SuppressWarnings("unused")
	public void rexFrontUpdateUI(Bundle bundle) {
		// Only SDK_REX_ACTION_INIT (1) asks for initialization. Any other value, including a
		// missing one read as 0, passes false.
		int sdkOperType = bundle.getInt(SDK_REX_ACTION);
		spinnerStart(STRING_UPDATING, 1);
		// 检测升级等相关事项
		UiResourceController.checkInitializedAsync(sdkOperType == SDK_REX_ACTION_INIT, UiResourceController.isRexDisabled(), new Callback<String>() {

			@Override
			public void onResult(String result) {
				// The spinner stops and the activity closes whatever result string comes back.
				spinnerStop();
				finish();
			}
		});
	}

	@SuppressWarnings("unused")
	private void loadUrlByH5EntryKeyAfterCheckRex(Bundle bundle) {
		SdkMonitor.log(TAG, "loadUIHtmlByEntryKey",
				"是否正在下载：" + UiResourceController.isRexBusy() + ", 下载使用的更新频率：" + UiResourceController.updateFrequency);
		// If a download is already running and the update frequency is 0, this waits for that
		// download instead of starting the full update check.
		if (UiResourceController.isRexBusy() && UiResourceController.updateFrequency == 0) {
			loadUrlByH5EntryKeyAfterWaitForRexDownUnzip(bundle);
		} else {// 完整流程
			loadUrlByH5EntryKeyAfterCheckRexUpdate(bundle);
		}
	}

	/**
	 * 检测ui包升级后进入ui
	 * 
	 * @param bundle
	 */
	private void loadUrlByH5EntryKeyAfterCheckRexUpdate(Bundle bundle) {
		final Bundle finalBundle = bundle;
		// The key is copied now, so the page loaded in the callback is the one asked for at this
		// moment, even if a later intent changes the field.
		final String finalH5EntryKey = h5EntryKey;
		final SdkWebActivity activity = this;

		initWebUI();
		Message msg = Message.obtain(mHandler, 0, Integer.valueOf(20));
		msg.sendToTarget();
		// 进入H5游戏中心界面资源前检查 UI资源是否需要更新
		UiResourceController.updateResourcesAsync(UiResourceController.isRexDisabled(), new Callback<String>() {

			@Override
			public void onResult(String result) {
				// The page loads on any callback result, including a failed update.
				activity.loadUrlByH5EntryKey(finalH5EntryKey, finalBundle);
			}
		});
	}

	/**
	 * 等待更新文件下载完成后进入ui
	 * 
	 * @param bundle
	 */
	private void loadUrlByH5EntryKeyAfterWaitForRexDownUnzip(Bundle bundle) {
		spinnerStart(STRING_UPDATING, 1);
		final Bundle finalBundle = bundle;
		final String finalH5EntryKey = h5EntryKey;
		final SdkWebActivity activity = this;

		// 目标页面入口，检测资源是否正在下载：
		UiResourceController.checkFileSizeIntegrity(new Callback<Boolean>() {

			public void onResult(Boolean isDownSuccess) {
				// Resources are reset only when the download reports success but files then fail
				// the integrity check. Otherwise the page loads as it is.
				if (isDownSuccess && !FileUtils.checkIntegrity(UiResourceController.isRexDisabled())) {
					// 如果完整性检测后文件有缺失，重置资源
					UiResourceController.resetResources(UiResourceController.isRexDisabled());
					UiResourceController.initUiEntryConfig();
				}
				activity.spinnerStop();
				activity.loadUrlByH5EntryKey(finalH5EntryKey, finalBundle);
			}
		});
	}

	/**
	 * 根据h5key进入页面
	 * 
	 * @param h5EntryKey
	 * @param bundle
	 */
	private void loadUrlByH5EntryKey(String h5EntryKey, Bundle bundle) {
		String url = UiResourceController.getUiHtmlEntry(h5EntryKey);
		SdkMonitor.log(TAG, "onCreate", "进入界面，界面入口key=" + h5EntryKey + "，界面url=" + url);

		// The wap pay path needs a bundle, so only first entries can take it.
		if (isToWapPay(url) && bundle != null) {
			toLoadWapPay(bundle);
		} else {
			loadUrl(url);
		}
	}

	// 允许再次进入游戏中心WebView
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		enterSdkUI(intent, true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the GlobalData.restore calls in onCreate and onRestoreInstanceState.
		GlobalData.save(outState);
	}

	@Override
	public void onDestroy() {
		spinnerStop();
		WebViewCacheCleaner.clear();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Monitoring data is flushed on Back; the key is then handled by the base class as
			// usual.
			SdkMonitor.flush();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// 初始化全局数据
		GlobalData.restore(savedInstanceState);
		GlobalData.appContext = getApplicationContext();

		// 关闭恢复的界面
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void finish() {
		super.finish();
		// 关闭原生界面
		NativePageManager.dismiss();
		// uiBusiness holds one value, so at most one of these three results is sent. A null value
		// sends none.
		if ("login".equals(uiBusiness)) {
			ListenerDispatcher.dispatchLoginResult(-600, "登录退出");
		}
		if ("pay".equals(uiBusiness)) {
			ListenerDispatcher.dispatchPayResult(-500, (OrderInfo) null);
		}
		if ("userCenter".equals(uiBusiness)) {
			ListenerDispatcher.dispatchUserCenterResult(0, "");
		}
		// Listeners are reset only after the result has been sent to them.
		ListenerDispatcher.reset();

		// 监控相关
		SdkMonitor.flush();
		SdkMonitor.clear();
		CommonService.currentNativeSourcePageInfo = null;
		GlobalData.inSdkUi = false;
		h5EntryKey = null;
	}

	/**
	 * Needs topBar() to have built the views. Keys that are absent leave the current look
	 * unchanged. Color.parseColor throws IllegalArgumentException for a color string it cannot
	 * read.
	 */
	public void setUIStyle(JSONObject styleJson) {
		if (styleJson.has("topBar")) {
			JSONObject topBarConfig = styleJson.optJSONObject("topBar");
			if (topBarConfig.has("visible")) {
				boolean topBarVisibile = topBarConfig.optBoolean("visible");
				if (topBarVisibile) {
					topBarView.setVisibility(View.VISIBLE);
				} else {
					topBarView.setVisibility(View.GONE);
				}
			}
			if (topBarConfig.has("text")) {
				String topBarTitle = topBarConfig.optString("text", "");
				titleView.setText(topBarTitle);
			}
			if (topBarConfig.has("backgroundColor")) {
				String topBarbackGroundColor = topBarConfig.optString("backgroundColor", "");
				topBarView.setBackgroundColor(Color.parseColor(topBarbackGroundColor));
			}
		}

		if (styleJson.has("topBarBtnBackPage")) {
			JSONObject backPageStyle = styleJson.optJSONObject("topBarBtnBackPage");
			backHistoryButton.applyStyle(backPageStyle);
			if (backPageStyle.has("visible")) {
				// The back button's enabled state after applyStyle decides whether the bridge
				// allows going back in history.
				boolean flag = backHistoryButton.isEnabled();
				super.setBackHistroyEnable(flag);
				if (backPageStyle.has("visiblePersist")) {
					super.setKeyboardBackExitEnable(flag);
					// With visiblePersist true, onUpdateWebviewHistory stops overriding the button
					// state set here.
					backHistoryPersist = backPageStyle.optBoolean("visiblePersist");
				}
			}
		}

		if (styleJson.has("topBarBtnBackGame")) {
			JSONObject backGameStyle = styleJson.optJSONObject("topBarBtnBackGame");
			backGameButton.applyStyle(backGameStyle);
		}

	}

	@Override
	public void onPageFinished(String url) {
		// The base onPageFinished runs only for a non-null URL while the entry key is forget_pwd.
		if (url != null && "forget_pwd".equals(h5EntryKey)) {
			// 清除找回密码历史记录
			if (url.startsWith("http:") && url.indexOf("findPasswd.html") >= 0 && url.indexOf("#") < 0) {
				clearBridgeHistory();
			}
			super.onPageFinished(url);
		}
	}

	@Override
	protected View topBar() {
		final int TOP_BAR_BACKGROUND_COLOR = Color.parseColor("#2C2C2C");
		final int BACK_BUTTON_HEIGHT = UiUtils.dip2px(28);

		final RelativeLayout topBarLayout = new RelativeLayout(this);
		topBarLayout.setBackgroundColor(TOP_BAR_BACKGROUND_COLOR);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		// Build.VERSION.SDK is the API level as a string. Above level 3 the button is centred
		// vertically; otherwise it gets a fixed 9 px top margin.
		if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > 3) {
			layoutParams.setMargins(13, 0, 0, 0);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		} else {
			layoutParams.setMargins(13, 9, 0, 0);
		}

		backHistoryButton = new BackButton(this);
		backHistoryButton.setText("后退");
		backHistoryButton.setHeight(BACK_BUTTON_HEIGHT);
		// Starts disabled; onUpdateWebviewHistory enables it once there is history to go back to.
		backHistoryButton.setEnabled(false);
		// The icon is 10 px smaller than the button height.
		backHistoryButton.setIconSize(BACK_BUTTON_HEIGHT - 10);
		backHistoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SdkMonitor.flush();
				backHistory();
			}
		});

		// 扩大后退按钮的点击范围
		topBarLayout.post(new Runnable() {

			@Override
			public void run() {
				Rect extendArea = new Rect(0, 0, UiUtils.dip2px(100), UiUtils.dip2px(35));
				// Taps in a 100 by 35 dip area at the bar's top-left are passed to the back
				// button, so its touch area is larger than the button.
				topBarLayout.setTouchDelegate(new TouchDelegate(extendArea, backHistoryButton));
			}
		});

		topBarLayout.addView(backHistoryButton, layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		if (Integer.parseInt(android.os.Build.VERSION.SDK) > 3) {
			layoutParams.setMargins(0, 0, 13, 0);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		} else {
			layoutParams.setMargins(0, 5, 13, 0);
		}

		/********************************* 返回游戏按钮 ******************************************/
		backGameButton = new BackButton(this);
		backGameButton.setText("返回游戏");
		JSONObject cnsp = CommonService.currentNativeSourcePageInfo;
		if (cnsp != null) {
			// optString gives an empty string when pageTitle is missing, which leaves only the
			// prefix.
			backGameButton.setText("返回" + cnsp.optString("pageTitle"));
		}
		backGameButton.setHeight(BACK_BUTTON_HEIGHT);
		topBarLayout.addView(backGameButton, layoutParams);

		/************************************* 返回游戏按钮事件监听 ******************************/
		backGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SdkMonitor.flush();
				// When BackGameHandler does not handle the click, the activity closes.
				if (!BackGameHandler.handle()) {
					SdkWebActivity.this.finish();
				}
			}
		});

		/************************************* title文字 *******************************************/
		final int TOP_BAR_TEXT_PADDING = UiUtils.dip2px(3);
		titleView = new TextView(this);
		titleView.setGravity(android.view.Gravity.CENTER_VERTICAL);
		titleView.setText("UC游戏");
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
		titleView.setPadding(0, TOP_BAR_TEXT_PADDING, 0, TOP_BAR_TEXT_PADDING);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (Integer.parseInt(android.os.Build.VERSION.SDK) > 3) {
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		} else {
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			layoutParams.setMargins(0, 5, 0, 0);
		}
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		topBarLayout.addView(titleView, layoutParams);

		// Kept so setUIStyle can change the bar's visibility and color later.
		topBarView = topBarLayout;
		return topBarView;
	}

	@Override
	public synchronized void onUpdateWebviewHistory() {
		// Nothing happens before the top bar exists or while the back state is kept fixed. The
		// button is updated on the UI thread because this may be called from another thread.
		if (backHistoryButton != null && !backHistoryPersist) {
			final SdkWebActivity activity = this;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					boolean hasBackHistory = hasBackHistory();
					// Keeps the bridge's back setting and the button's enabled state the same.
					activity.setBackHistroyEnable(hasBackHistory);
					if (hasBackHistory) {
						backHistoryButton.setEnabled(true);
					} else {
						backHistoryButton.setEnabled(false);
					}
				}
			});
		}
	}

	/**
	 * 是否需要进行wapsdk支付
	 * 
	 * @param url
	 * @return
	 */
	@Deprecated
	public boolean isToWapPay(String url) {
		if (url == null) {
			return false;
		}
		// Wap pay needs the pay business, an http or https URL, a payment with a positive amount
		// and work type 3. Any other case returns false.
		if ("pay".equals(uiBusiness) && (url.startsWith("http:") || url.startsWith("https:"))) {// 需要进入支付
			PaymentInfo paymentInfo = GlobalData.paymentInfo;
			if (paymentInfo != null && paymentInfo.getAmount() > 0) {
				if (workType == ACTIVITY_WORK_TYPE_WEBVIEW_WAP_PAY) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 进入WAP SDK支付
	 * 
	 * @param bundle
	 */
	@Deprecated
	public void toLoadWapPay(Bundle bundle) {
		spinnerStart(STRING_LOADING, 1);
		final SdkWebActivity activity = this;
		// 获取支付链接并打开
		Thread payUrlReceiverThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String errorMessage = null;
				// 获取支付信息
				ApiResponse res = PayService.requestPayInfo(GlobalData.paymentInfo.getAmount());
				if (res.isSuccess()) {
					JSONObject payInfo = (JSONObject) res.getData();
					String payUrl = payInfo.optString("payUrl", null);
					if (payUrl != null) {
						activity.loadUrl(payUrl);
						return;
					}
				}
				// 获取支付信息失败则关闭当前Activity
				activity.spinnerStop();
				activity.finish();
				errorMessage = res.getErrorMessage();
				if (errorMessage == null) {
					errorMessage = "支付失败";
				}
				UiUtils.showToast(errorMessage);
			}
		});
		payUrlReceiverThread.start();
	}
}
