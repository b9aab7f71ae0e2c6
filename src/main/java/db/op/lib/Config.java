package db.op.lib;

import android.app.Activity;
import android.content.Context;

import db.op.sdk.AppVersionHelper;

/**
 * App-wide settings and the activity whose preferences the shared helpers use.
 */
public class Config {
	public static final boolean IS_DEBUG = false;
	public static final String PLATFORM = "android";
	// set by EnterActivity; DBUtility.getAvailaleSize reads its preferences
	public static Activity curActivity;

	/**
	 * Gives "" when the package cannot be found.
	 */
	public static String getVerName(Context context) {
		return AppVersionHelper.getVersionName(context);
	}
}
