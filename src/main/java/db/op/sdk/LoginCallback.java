/*
 * Receives the game SDK's login result and records it on the UcSdkManager whose login() created
 * this callback.
 */
package db.op.sdk;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;

final class LoginCallback implements UCCallbackListener {
	final UcSdkManager sdk;

	LoginCallback(UcSdkManager sdk) {
		this.sdk = sdk;
	}

	@Override
	public final void callback(int code, Object data) {
		// Code 0 stores the session id and marks the manager logged in. Code -600 clears the
		// shared busy flag only after an earlier successful login. Other codes change nothing.
		if (code == 0) {
			// 登录成功则保存sid
			System.out.println(UCGameSDK.defaultSDK().getSid());
			sdk.sid = UCGameSDK.defaultSDK().getSid();
			System.out.println(sdk.sid);
			sdk.loggedIn = true;
		} else if (code == -600) {
			if (sdk.loggedIn) {
				sdk.busy = false;
			}
		}
	}

}
