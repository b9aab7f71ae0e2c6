/*
 * Reads the installed package's versionName through the PackageManager. It returns an empty string
 * when the package cannot be found.
 */
package db.op.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 客户端版本
 */
public final class AppVersionHelper {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
