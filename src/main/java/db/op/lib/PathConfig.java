/*
 * Builds static SD-card directory paths for the game's documents and resources.
 */
package db.op.lib;

import java.io.File;

public class PathConfig {
	public static String sdPath = "";
	public static String gameDocPath = "";
	public static String gameResPath = "";
	public static Boolean ISBIG = true;

	/**
	 * Order matters: each setter appends to the previous path, so /mnt/sdcard yields
	 * /mnt/sdcard/DBOP/ and then /mnt/sdcard/DBOP/Resources/; without storage the base is empty
	 * and paths start at /DBOP/.
	 */
	public static void init() {
		ISBIG = false;
		if (!ISBIG) {
			setSDPath(DBUtility.getSDPath());
			setGameDocDirName("DBOP");
			setGameResDirName("Resources");
		}
	}

	public static void setSDPath(String path) {
		sdPath = path;
	}

	public static String getGameDocPath() {
		return gameDocPath;
	}

	public static void setGameDocDirName(String path) {
		gameDocPath = sdPath + File.separatorChar + path + File.separatorChar;
	}

	public static String getGameResPath() {
		return gameResPath;
	}

	public static void setGameResDirName(String path) {
		gameResPath = gameDocPath + path + File.separatorChar;
	}

	public static Boolean getISBIG() {
		return ISBIG;
	}

	public static void setISBIG(Boolean bool) {
		ISBIG = bool;
	}

}
