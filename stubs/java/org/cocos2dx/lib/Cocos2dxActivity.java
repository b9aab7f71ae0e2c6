/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here): an Activity that
 * keeps the package name the game screen gives it.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	private String packageName;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
