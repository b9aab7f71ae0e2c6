/*
 * Dialog button handler that opens the system's wireless settings and then kills the app's own
 * process. The app therefore does not carry on behind the settings screen.
 */
package db.op.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class NetworkSettingsListener implements DialogInterface.OnClickListener {
	final Context context;

	NetworkSettingsListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent;
		// 3.0及以上版本直接打开无线设置
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		} else {
			intent = new Intent("android.intent.action.VIEW");
			intent.setComponent(new ComponentName("com.android.settings",
					"com.android.settings.WirelessSettings"));
		}
		context.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
