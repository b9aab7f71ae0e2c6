/*
 * Maps the SDK's user-center result codes to log messages. -10 only logs, -11 starts a fresh login
 * through the owning manager, and 0 clears the shared busy flag. Unrecognised codes print null.
 */
package db.op.sdk;

import cn.uc.gamesdk.UCCallbackListener;

final class UserCenterCallback implements UCCallbackListener {
	final UcSdkManager sdk;

	UserCenterCallback(UcSdkManager sdk) {
		this.sdk = sdk;
	}

	@Override
	public final void callback(int code, Object data) {
		String msg = null;
		switch (code) {
		case -10:
			msg = "调用个人中心失败，SDK没有初始化成功";
			break;
		case -11:
			msg = "调用个人中心失败，没有登录";
			sdk.login();
			break;
		case 0:
			msg = "个人中心退出" + "code=" + code;
			sdk.busy = false;
			break;
		default:
			// 未识别的回调返回
		}
		System.out.println(msg);
	}
}
