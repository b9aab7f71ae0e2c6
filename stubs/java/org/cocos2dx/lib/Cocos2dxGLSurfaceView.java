/*
 * Stand-in for the Cocos2d-x engine's GL view (the engine and its renderer are not rebuilt here):
 * a plain view that shows one solid colour and runs no GL thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {

	private Cocos2dxEditText textField;

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFF1E5A32);
	}

	public void setTextField(Cocos2dxEditText textField) {
		this.textField = textField;
	}

	/**
	 * Empty here, unlike the engine's view, which passes the pause to its renderer.
	 */
	public void onPause() {
	}

	public void onResume() {
	}
}
