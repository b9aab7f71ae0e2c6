/*
 * Keeps at most one native page in a static slot. showPage builds, records and shows the
 * controller for a known page id, and ignores other ids. dismiss closes the recorded page and
 * empties the slot.
 */
package cn.uc.gamesdk.view;

import android.content.Context;

import cn.uc.gamesdk.view.nativeui.NativeUIController;
import cn.uc.gamesdk.view.nativeui.NativeUILayoutController;

import org.json.JSONObject;

public class NativePageManager {

	public static final int PAGE_UL_VIEW = 1;

	private static NativeUIController currentPage = null;

	public static void show(int pageId, Context ctx) {
		showPage(pageId, ctx, null);
	}
	
	public static void showPage(int pageId, Context ctx, JSONObject pageParams) {
		switch (pageId) {
		case PAGE_UL_VIEW:
			NativeUIController ulvCtrl = new NativeUILayoutController(ctx);
			// Any earlier page is replaced without being dismissed, so callers call dismiss first.
			currentPage = ulvCtrl;
			ulvCtrl.show();
			break;
		default:
			break;
		}
	}

	public static void dismiss() {
		if (currentPage != null) {
			currentPage.dismiss();
			currentPage = null;
		}
	}
}
