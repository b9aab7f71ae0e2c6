package db.op.lib;

import android.content.Context;

import db.op.sdk.ServerConfig;

/**
 * The control server's address from set.cfg (the card's copy first, else the asset).
 */
public class SetCfg {
	/**
	 * Stays "" until initSetCfg finds an address.
	 */
	public static String mServerUrl = "";

	public static void initSetCfg(Context context) {
		PathConfig.init();
		try {
			String controlIp = ServerConfig.readControlIp(context, PathConfig.getGameResPath() + "set.cfg");
			// A null result or an exception keeps the earlier value.
			if (controlIp != null) {
				mServerUrl = controlIp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
