package db.op.lib;

import java.io.IOException;

/**
 * Copies an asset of the current activity into the card's DBOP folder.
 */
public class AssetCopy2SD {

	/**
	 * Config.curActivity must already be set; a failed read or write is only logged and the caller
	 * is not told.
	 */
	public void copyFile(String fileName) {
		// getGameDocPath is read right after init, so the path is ready on the first call.
		PathConfig.init();
		try {
			FileTools.writeFile(Config.curActivity.getAssets().open(fileName),
					PathConfig.getGameDocPath() + fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
