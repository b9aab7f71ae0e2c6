/*
 * Receives the game SDK's init result inside UpdateActivity. The loading dialog shown by initUcSdk
 * is dismissed for every status code. On code 0 the game activity OP starts and the update screen
 * finishes; any other code leaves the user on the update screen.
 */
package db.op.uc;

import android.content.Intent;

import cn.uc.gamesdk.UCCallbackListener;

final class InitCallback implements UCCallbackListener {

	final UpdateActivity activity;

	InitCallback(final UpdateActivity updateActivity) {
		this.activity = updateActivity;
	}

	@Override
	public final void callback(final int statuscode, final Object data) {
		String msg = (String) data;
		activity.loadingDialog.dismiss();
		System.out.println("msg:" + msg);
		switch (statuscode) {
		case 0:
			System.out.println("无需更新，进入游戏");
			Intent intent = new Intent();
			intent.setClass(activity, OP.class);
			activity.startActivity(intent);
			activity.finish();
			break;
		default:
			break;
		}
	}

}
