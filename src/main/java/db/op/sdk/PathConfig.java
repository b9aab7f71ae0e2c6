/*
 * Holds the base, game and resource directory paths as static fields shared by the whole process.
 * Each path is built from the one set before it, so callers must call setBaseDir, then setGameDir,
 * then setResourcesDir. UpdateActivity makes these calls at startup, and ServerConfig and OP read
 * the results.
 */
package db.op.sdk;

import java.io.File;

public final class PathConfig {

	/**
	 * 关键路径, 底层目录
	 */
	public static String baseDir = "";

	/**
	 * 关键路径,游戏路径
	 */
	public static String gameDir = "";

	/**
	 * 关键路径,游戏资源文件夹路径
	 */
	public static String resourcesDir = "";

	/**
	 * 是否开启关键路径
	 */
	public static Boolean enabled = true;

	public static String getGameDir() {
		return gameDir;
	}

	/**
	 * 设置是否启用
	 * 
	 * @param enabled
	 */
	public static void setEnabled(Boolean enabled) {
		PathConfig.enabled = enabled;
	}

	/**
	 * 设置基础路径
	 * 
	 * @param baseDir
	 */
	public static void setBaseDir(String baseDir) {
		PathConfig.baseDir = baseDir;
	}

	public static String getResourcesDir() {
		return resourcesDir;
	}

	/**
	 * 设置游戏路径
	 * 
	 * @param gameName
	 */
	public static void setGameDir(String gameName) {
		// Example: base /mnt/sdcard and name DBOP give /mnt/sdcard/DBOP/, with the trailing
		// separator that setResourcesDir relies on.
		String p = baseDir;
		p += File.separatorChar;
		p += gameName;
		p += File.separatorChar;
		gameDir = p;
	}

	public static Boolean isEnabled() {
		return enabled;
	}

	/**
	 * 设置游戏资源路径
	 */
	public static void setResourcesDir(String resDirName) {
		// No separator is added here because gameDir already ends with one, so Resources gives
		// /mnt/sdcard/DBOP/Resources/.
		String p = gameDir;
		p += resDirName;
		p += File.separatorChar;
		resourcesDir = p;
	}

}
