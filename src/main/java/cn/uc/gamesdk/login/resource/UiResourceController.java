/*
 * Keeps a local store of UI resource projects and decides at startup whether to reuse, rebuild,
 * update or download them. checkInitialized looks up the valid project in the database. If the
 * bundled pack time changed, it re-copies the assets; otherwise it checks the project folder size
 * against the size stored in LoginStats. It then applies a pending update project, schedules a
 * download by update frequency, or opens a foreground download activity. With no valid project, it
 * loads the entry config, notifies the caller and hands asset copying (with a server-download
 * fallback) to resourceInitHandler. Shared static state includes the enable switches, the caller's
 * listener and the RexDownloadManager flag and listener, the latter two guarded by its lock.
 */
package cn.uc.gamesdk.login.resource;

import android.content.Intent;

import cn.uc.gamesdk.base.Callback;
import cn.uc.gamesdk.base.DebugLog;
import cn.uc.gamesdk.base.SdkGlobalConfig;
import cn.uc.gamesdk.base.ValueCallback;
import cn.uc.gamesdk.db.DaoFactory;
import cn.uc.gamesdk.db.dao.RexFileDao;
import cn.uc.gamesdk.db.dao.RexNodeDao;
import cn.uc.gamesdk.db.dao.RexNodeTaskDao;
import cn.uc.gamesdk.db.dao.RexProjDao;
import cn.uc.gamesdk.entity.rex.RexFile;
import cn.uc.gamesdk.entity.rex.RexNode;
import cn.uc.gamesdk.entity.rex.RexProject;
import cn.uc.gamesdk.log.SdkLogger;
import cn.uc.gamesdk.net.ApiResponse;
import cn.uc.gamesdk.net.UpdateFreqListener;
import cn.uc.gamesdk.storage.LoginStats;
import cn.uc.gamesdk.util.AssetsCopier;
import cn.uc.gamesdk.util.FileCollector;
import cn.uc.gamesdk.util.FileUtils;
import cn.uc.gamesdk.util.StringUtils;
import cn.uc.gamesdk.view.SdkWebActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 资源管理器
 */
public class UiResourceController {

	/**
	 * Tag passed to SdkLogger by most methods here; a few calls repeat the same text as a literal.
	 */
	public static final String LOG_TAG = "UIRexCtrl";

	public static final int RETRY_LIMIT = 4;

	/**
	 * 用户配置的资源打包方案
	 */
	public static final String DEFAULT_OPTION = "";

	public static final String DEV_ENV = "dev";

	public static final String TEST_ENV = "test";

	public static final String BETA_ENV = "beta";

	public static final String UI_URL_KEY = "ui_url_key";

	/**
	 * Converts the hour-based update frequency in isUpdateDue to milliseconds (3,600,000); the L
	 * suffix makes the product long.
	 */
	private static final long MILLIS_PER_HOUR = 60 * 60 * 1000L;

	/**
	 * Replaced by applyConfigJson when the config carries "initRexConfigOption".
	 */
	public static String initConfigOption = DEFAULT_OPTION;

	/**
	 * 获取启动的ui入口资源回调监听
	 */
	public static Callback<String> uiRexCtrlListener = null;
	/**
	 * 资源更新状态 -1 ： 无更新资源
	 * 1：存在更新资源
	 */
	public static int updateStatus = -1;

	/**
	 * 资源初始化开关，默认打开 true
	 */
	public static boolean initEnabled = true;

	/**
	 * 资源更新开关，默认打开 true
	 */
	public static boolean updateEnabled = true;



	/**
	 * Started by checkInitialized only when no valid project exists; its isRunning check there
	 * keeps a second start from overlapping one in progress.
	 */
	private static final ValueCallback<Boolean> resourceInitHandler = new ValueCallback<Boolean>() {
		
		// Copies or downloads the resources first, and registers the update-frequency listener
		// only after that returns.
		@Override
		public void doWork(Boolean beUsingSDCard) {
			initializeResources(beUsingSDCard);
			if(SdkGlobalConfig.debugMode){
				DebugLog.show("调试模式提示：资源初始化执行完毕");
			}
		
			registerUpdateFreqListener(beUsingSDCard);
			
		}
		
	};

	public static boolean isRexDisabled() {
		return false;
	}

	/**
	 * initilized项目包号（对不同资源包的一个区分）
	 */
	public static void applyConfigOption(String configOption) {
		// 初始化前，配置当前项目包号
		RexProjectConfig.setConfigOption(configOption);
	}

	/**
	 * True only when the argument equals DEFAULT_OPTION by StringUtils.isEqual.
	 */
	public static boolean hasConfigOption(String configOption) {
		return StringUtils.isEqual(configOption, DEFAULT_OPTION);
	}

	/**
	 * 资源下载完成回调
	 * 
	 * @param listener
	 */
	public static synchronized void setRexDownloadListener(
			final Callback<Boolean> listener) {
		// Checking isDownloading and storing the listener under RexDownloadManager.lock keeps this
		// step atomic with the timeout thread below. When nothing is downloading, the listener is
		// answered at once with false.
		synchronized (RexDownloadManager.lock) {
			if (RexDownloadManager.isDownloading) {
				RexDownloadManager.downloadListener = listener;
			} else {
				// not need to wait download completed
				RexDownloadManager.downloadListener = null;
				listener.onCallback(false);
			}
		}

		// Timeout thread: after 60,000 ms, a listener still stored (not yet consumed and cleared)
		// gets false and is removed. When the listener was already answered above, the field is
		// normally null here and nothing fires.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000 * 60 * 1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				synchronized (RexDownloadManager.lock) {
					if (null != RexDownloadManager.downloadListener) {
						SdkLogger.debug("UIRexCtrl", "setRexDownloadListener", "下载回调超时");
						RexDownloadManager.downloadListener.onCallback(false);
					}
					RexDownloadManager.downloadListener = null;
				}
			}
		}).start();
	}

	/**
	 * Reads the flag without taking RexDownloadManager.lock.
	 */
	public static boolean isRexBusy() {
		return RexDownloadManager.isDownloading;
	}

	/**
	 * 初始化ui入口html配置
	 */
	public static void initUiEntryConfig() {
		SdkLogger.trace(LOG_TAG, "initUIHtmlEntryConf", "enter", "");

		RexProjectConfig.initEntryConfig();
		SdkLogger.trace(LOG_TAG, "initUIHtmlEntryConf", "cost", "");
	}

	/**
	 * Opens SdkWebActivity with activity_work_type=1 and rex_action=1. FLAG_ACTIVITY_NEW_TASK lets
	 * a non-activity context start it, and CLEAR_TOP, REORDER_TO_FRONT and SINGLE_TOP bring back
	 * an existing instance rather than stacking a new one.
	 */
	public static void startFrontDownload(int sdkOperType){
		SdkLogger.debug("UIRexCtrl", "frontDownloadAndUnzip", "前台下载与更新");
		Intent i = new Intent(SdkGlobalConfig.context, SdkWebActivity.class);
		i.putExtra("activity_work_type", 1);
		i.putExtra("rex_action", 1);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		SdkGlobalConfig.context.startActivity(i);
	}

	/**
	 * Wipes the resource folders for both storage locations plus their database tables, then
	 * rebuilds the entry config; it does not copy assets again.
	 */
	public static void resetRexData() {
		
		
			SdkLogger.info(LOG_TAG, "checkInitialized",
					"检查初始化－初始化和更新被屏蔽isInitUpdateVailable＝false，资源被重置");
			// Both flags are needed because clearResourceData deletes only the root folder for the
			// flag it is given.
			clearResourceData(true);
			clearResourceData(false);
			
			
			RexProjDao rexProjDao = DaoFactory.getRexProjDao();
			RexNodeDao rexNodeDao = DaoFactory.getRexNodeDao();
			RexFileDao rexFileDao = DaoFactory.getRexFileDao();
			
			rexProjDao.clear();
			rexNodeDao.clear();
			rexFileDao.clear();
	
			
				RexProjectConfig.initEntryConfig();

			
		
	}

	/**
	 * 标准完整的资源流程（初始化－检查资源完整性－检查更新－下载更新－更新）<br/>
	 * 作用：完成所有资源的初始化，或者下载工作。
	 * 
	 * @return 始终返回 true
	 */
	public static boolean checkInitialized(final boolean beUsingSDCard, final int initUpdateFreq,
			Callback<String> uiInitListener) {

		// Stored statically so updateResourcesAsync(isInit, ...) can also notify this caller
		// later.
		uiRexCtrlListener = uiInitListener;
		/*
		 * reset download switch
		 */
		RexDownloadManager.isDownloading = false;
		// Resetting the flag and clearing the stored listener means a timeout thread from an
		// earlier setRexDownloadListener finds null and does nothing.
		RexDownloadManager.downloadListener = null;

		
		/*
		 * 检查资源是否可用
		 */
		SdkLogger.info(LOG_TAG, "checkInitialized", "检查初始化开始");
		RexProjDao rexProjDao = DaoFactory.getRexProjDao();
		RexProject curRexProj = rexProjDao.getValidProject(beUsingSDCard);

		if (curRexProj != null) {
			SdkLogger.info(LOG_TAG, "checkInitialized", "检查初始化－有效资源项目："
					+ curRexProj.getName());
			
			// Compares the pack time of the bundled initial project with the stored one;
			// initializeFromAssets records the pack time through LoginStats.setPackTime. A
			// difference clears the internal-storage data and copies the assets again.
			String currentPackTime = RexProjectConfig.getInitialProject().getPackTime();
			String lastPackTime = LoginStats.getLastPackTime();
			if (!currentPackTime.equals(lastPackTime)) {
				SdkLogger.info(LOG_TAG, "checkInitialized", "检查初始化－默认资源打包时间不一致，执行初始化"
						+ "，当前打包时间：" + currentPackTime + "上次打包时间:"
						+ lastPackTime);
				clearResourceData(false);
				initializeResources(beUsingSDCard);
			} else {
				// The pending update project is read before the integrity checks, which may reset
				// the data.
				RexProject upProj = rexProjDao.getUpdateProject();
				try{
					// Its return value is not used; only its logging matters here, and an
					// exception from it is caught so the size check still runs.
					checkFileModifiedIntegrity(curRexProj);
				}catch(Exception e){
					SdkLogger.error("UIRexCtrl", "checkInitialized", "SDK INNER API call error", "", e);
				}
				// Only the folder-size comparison decides whether the resources are reset from the
				// assets.
				boolean isRexProjIntegrity = checkFileSizeIntegrity(curRexProj);

				if (!isRexProjIntegrity) {
					SdkLogger.info(LOG_TAG, "checkInitialized", "检查初始化－完整性校验失败");
					resetResources(beUsingSDCard);
				} else {
					SdkLogger.info(LOG_TAG, "checkInitialized", "检查初始化－完整性校验成功");
					// 检测有没有更新的资源项目需要更新
					if (null != upProj) {
						SdkLogger.info(LOG_TAG, "checkInitialized", "检查初始化－需要更新的资源项目："
								+ upProj);
						// Applies the pending update project; on failure the resources are rebuilt
						// from the bundled assets.
						boolean isUpdateSucc = RexUpdater.update(upProj);
						if (isUpdateSucc) {
							SdkLogger.info(LOG_TAG, "checkInitialized", "检查初始化－更新成功");
						} else {
							SdkLogger.info(LOG_TAG, "checkInitialized", "检查初始化－更新失败");
							resetResources(beUsingSDCard);
						}
					} else {
						// A nonzero frequency, or skipFrontUpdate, leads to a background,
						// frequency-gated download. With frequency 0 and no skip, the foreground
						// activity starts and the method returns early, skipping the entry-config,
						// listener and frequency-listener steps below.
						if(SdkGlobalConfig.skipFrontUpdate || initUpdateFreq != 0){
							checkAndDownload(initUpdateFreq, beUsingSDCard);
						}else{
							// 没有更新的资源，判断是否是前台更新
							SdkLogger.info(LOG_TAG, "checkInitialized", "检查初始化－前台更新");
							startFrontDownload(1);
							return true;
						}
					}
				}
			}
			// Shared tail for every valid-project branch that does not return early: load entry
			// URLs, notify the caller with "", and watch update-frequency values.
			initUiEntryConfig();
			if (uiRexCtrlListener != null) {
				uiRexCtrlListener.onCallback("");
			}
			registerUpdateFreqListener(beUsingSDCard);
		}// end if rex verify
		else {
			// With no valid project, the caller is notified before any resources are copied;
			// initialization continues through resourceInitHandler.
			initUiEntryConfig();
			if (uiRexCtrlListener != null) {
				uiRexCtrlListener.onCallback("");
			}
			if (!resourceInitHandler.isRunning()) {
				resourceInitHandler.start(beUsingSDCard);
			} else if (SdkGlobalConfig.debugMode) {
				DebugLog.show("调试模式提示：资源初始化逻辑已经在运行");
			}
		}
		
		return true;
	}

	private static void registerUpdateFreqListener(final boolean beUsingSDCard) {
		ApiResponse.setUpdateFreqListener(new UpdateFreqListener(){

			@Override
			public void onUpdateFreq(int updateFreq) {
				// Each registration replaces the listener held by ApiResponse, capturing
				// beUsingSDCard. A frequency value starts checkAndDownload only when no download
				// is running and no update project is pending.
				if (RexDownloadManager.isDownloading || hasPendingUpdate(beUsingSDCard)) {
					// 即使资源没有下载，但是有资源更新，也不触发下载
					SdkLogger.info("UIRexCtrl", "handle", "更新频率监听－资源已在下载或者已有更新，对此更新频率不做任何操作");
				} else {
					checkAndDownload(updateFreq, beUsingSDCard);
				}
			}
			
		});
	}

	/**
	 * Tries the bundled assets first. On failure it clears the records, downloads a full set (no
	 * current project is passed) and applies it with RexUpdater; a failed download or update only
	 * leaves log lines.
	 */
	private static void initializeResources(boolean beUsingSDCard) {
		SdkLogger.info(LOG_TAG, "checkInitialized", "检查初始化－未初始化,执行初始化");
		if (!initializeFromAssets(beUsingSDCard)) {
			// 初始化异常，清除本地资源数据记录。
			SdkLogger.info(LOG_TAG, "checkInitialized",
					"检查初始化－执行初始化失败，请求服务器实时执行下载更新");
			// Clearing first removes folders and records left by a partly failed copy before the
			// download writes new ones.
			clearResourceData(beUsingSDCard);
			// 首次启动下载不检查最新的频率，立即启动下载最新资源
			boolean isDownloadSucc = RexDownloadManager.download(beUsingSDCard, null);
			if (isDownloadSucc) {
				SdkLogger.info(LOG_TAG, "checkInitialized", "检查初始化－执行初始化失败，请求服务器实时执行下载成功");
				boolean ipcRslt = RexUpdater.update(beUsingSDCard);
				if (ipcRslt) {
					SdkLogger.info(LOG_TAG, "checkInitialized",
							"检查初始化－执行初始化失败，请求服务器实时执行更新成功");
				
				} else {
					SdkLogger.error(LOG_TAG, "checkInitialized",
							"resource manager error",
							"检查初始化－没有资源项目，请求下载也失败，你这是坑爹啊～～");
					
					
				}
			}
		}
	}
	
	/**
	 * On a new thread: check for and apply an update, then call listener (which must be non-null),
	 * then the stored startup listener when isInit is true, and finally register the frequency
	 * listener.
	 */
	public static void updateResourcesAsync(final boolean isInit,final boolean beUsingSDCard,
			final Callback<String> listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				UiResourceController.syncCheckUpdate(beUsingSDCard);
				listener.onCallback("");
				if(isInit && uiRexCtrlListener != null){
					uiRexCtrlListener.onCallback("");
				}
				registerUpdateFreqListener(beUsingSDCard);
			}
		}).start();
	}
	/**
	 * 资源更新
	 * 
	 * @param beUsingSDCard
	 * @return true:更新成功，需要更新ui版本号
	 */
	public static boolean syncCheckUpdate(boolean beUsingSDCard) {

		// Only a failed RexUpdater.update sets the result to false; the early return for disabled
		// updates also gives false.
		boolean isUdateSucc = true;
		// 更新未启用时直接跳过资源更新
		if (!updateEnabled) {
			RexProjectConfig.initEntryConfig();
			SdkLogger.info(LOG_TAG, "syncCheckUpdate", "更新评率为零-没有启用更新机制");
			return false;
		}
		RexProjDao rexProjDao = new RexProjDao();
		RexProject curValidProj = rexProjDao.getValidProject(beUsingSDCard);

		SdkLogger.info(LOG_TAG, "downloadUpdateRightNow", "更新评率为零－立即下载更新");

		// Downloads relative to the current valid project, which may be null.
		boolean isDownloadSucc = RexDownloadManager.download(beUsingSDCard, curValidProj);
		if (isDownloadSucc) {
			SdkLogger.info(LOG_TAG, "downloadUpdateRightNow",
					"更新评率为零－立即下载更新， 下载成功");
			boolean isJarUpdateSucc = true;
			boolean ipcResult = RexUpdater.update(beUsingSDCard);
			if (ipcResult) {
				SdkLogger.info(LOG_TAG, "downloadUpdateRightNow", "更新评率为零－解压");
			} else {
				// A failed update falls back to a rebuild from the bundled assets.
				resetResources(beUsingSDCard);
				isJarUpdateSucc = false;
			}

			if (isJarUpdateSucc) {
				isUdateSucc = true;
			} else {
				isUdateSucc = false;
			}
		}


		// The entry config is reloaded on every path after the enable check, so the entry URLs
		// match what is on disk now.
		RexProjectConfig.initEntryConfig();

		return isUdateSucc;
	}

	/**
	 * Clears, then copies the assets; a failed copy is cleared again, so no half-written records
	 * remain and no project is left valid.
	 */
	public static void resetResources(boolean beUsingSDCard) {
		SdkLogger.info(LOG_TAG, "checkInitialized", "资源重置开始");
		clearResourceData(beUsingSDCard);
		if (!initializeFromAssets(beUsingSDCard)) {
			clearResourceData(beUsingSDCard);
		}
		SdkLogger.info(LOG_TAG, "checkInitialized", "资源重置结束");
	}

	/**
	 * True when the database holds an update project; the storage flag does not take part in the
	 * lookup.
	 */
	public static boolean hasPendingUpdate(final boolean beUsingSDCard) {

		RexProjDao rexProjDao = new RexProjDao();
		return null != rexProjDao.getUpdateProject();
	}

	/**
	 * Applies an already downloaded update without downloading; the parameter shadows the static
	 * uiRexCtrlListener and must be non-null.
	 */
	public static void updateResourcesAsync(final boolean beUsingSDCard,
			final Callback<String> uiRexCtrlListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RexUpdater.update(beUsingSDCard);
				uiRexCtrlListener.onCallback("");
			}
		}).start();
	}

	/**
	 * Due when the clock reads earlier than the last update time, or when more than updateFreq
	 * hours have passed. Example: freq 24 gives 86,400,000 ms; 10 h elapsed (36,000,000 ms) is not
	 * due, 25 h is. With freq 0, any positive elapsed time is due.
	 */
	private static boolean isUpdateDue(int updateFreq) {
		long rexLastUpdateTime = LoginStats.getLastUpdateTime();

		long currentTimeMills = System.currentTimeMillis();

		SdkLogger.info(LOG_TAG, "checkDownload", "检查下载－上次更新时间："
				+ rexLastUpdateTime + ",当前更新频率：" + updateFreq
				+ "(小时), 当前系统时间：" + currentTimeMills);

		return  ((currentTimeMills - rexLastUpdateTime < 0)
				|| (currentTimeMills - rexLastUpdateTime > (updateFreq * MILLIS_PER_HOUR)));
	}

	/**
	 * Does nothing when updates are disabled or the interval has not passed. Otherwise a new
	 * thread downloads against the current valid project, and a success is only logged.
	 */
	public static void checkAndDownload(final int updateFreq, final boolean beUsingSDCard) {
		
		if (!updateEnabled) {
			return;
		}
		SdkLogger.info(LOG_TAG, "checkDownload", "检查下载－开始执行");
		if (isUpdateDue(updateFreq)) {
			// 异步下载
			SdkLogger.info(LOG_TAG, "checkDownload", "更新频率满足下载条件");
			new Thread(new Runnable() {
				public void run() {
					RexProjDao rexProjDao = DaoFactory.getRexProjDao();

					RexProject currValidProj = rexProjDao
							.getValidProject(beUsingSDCard);

					if (null == currValidProj) {
						SdkLogger.error(LOG_TAG, "checkDownload", "SDK INNER API call error", "当前不存在有效项目资源，资源模块代码逻辑有问题，请开发review排查");
					} else {
						boolean isDownloadSucc = RexDownloadManager
								.download(beUsingSDCard, currValidProj, updateFreq);
						if (isDownloadSucc) {
							SdkLogger
									.info(LOG_TAG, "checkDownload", "检查下载－下载成功, 检查对应的有效资源项目："
											+ (null != currValidProj ? currValidProj
													.getName() : ""));
						}
					}
				}
			}).start();
		} else {
			SdkLogger.info(LOG_TAG, "checkDownload", "检查下载－更新频率未满足下载更新条件");
		}
	}

	/**
	 * 获取不同ui的资源的入口url前缀
	 * 
	 * @return
	 */
	public static String getUiHtmlEntry(String uiHtmlEntryKey) {

		// Looks up the entry URL prefix for the key in RexProjectConfig.
		return RexProjectConfig.getUiHtmlEntry(uiHtmlEntryKey);
	}

	/**
	 * Deletes only the root folder for the given storage flag, but clears all four resource tables
	 * whatever the flag is.
	 */
	public static void clearResourceData(boolean beUsingSDCard) {
		SdkLogger.trace(LOG_TAG, "clearRexData", "enter", "");
		SdkLogger.info(LOG_TAG, "clearRexData", "清理资源数据库-清理条件，sd卡是否可用＝"
				+ beUsingSDCard);
		RexProjDao rexProjDao = DaoFactory.getRexProjDao();
		RexNodeDao rexNodeDao = DaoFactory.getRexNodeDao();
		RexFileDao rexFileDao = DaoFactory.getRexFileDao();
		RexNodeTaskDao rexNodeTaskDao = DaoFactory.getRexNodeTaskDao();

		FileUtils.deleteDir(RexProjectConfig.getRexRootPath(beUsingSDCard));
		rexProjDao.clear();
		rexNodeDao.clear();
		rexFileDao.clear();
		rexNodeTaskDao.clear();
		SdkLogger.trace(LOG_TAG, "clearRexData", "cost", "");
	}

	/**
	 * Measures the project folder at the internal-storage path. The first call stores the size and
	 * passes; later calls fail only when the size differs and the stored size is nonzero. Example:
	 * stored 1,048,576 with current 1,040,000 fails, while stored 0 always passes.
	 */
	private static boolean checkFileSizeIntegrity(RexProject rexProj) {
		boolean isCheckSuccess = true;
		// 验证资源项目File大小完整性

		long rexProjDirSize = FileUtils.getDirSize(RexProjectConfig
				.getProjectPath(rexProj.getProjNbr(), false));

		if (!LoginStats.hasRexProjSize()) {
			LoginStats.setRexProjSize(rexProjDirSize);
		} else {
			long lastRexProjFileSize = LoginStats.getRexProjSize();

			SdkLogger.info(LOG_TAG, "rexProjIntegrityCheckByFileSize", "资源完整性校验，资源项目文件夹大小比较: old="
					+ lastRexProjFileSize + ", new =" + rexProjDirSize);

			if (rexProjDirSize != lastRexProjFileSize
					&& lastRexProjFileSize != 0) {
				SdkLogger.info(LOG_TAG, "rexProjIntegrityCheckByFileSize",
						"资源完整性校验，资源项目文件夹大小不一致: old=" + lastRexProjFileSize
								+ ", new =" + rexProjDirSize);
				SdkLogger.error(LOG_TAG, "rexProjIntegrityCheckByFileSize",
						"resource manager error",  "资源完整性校验，资源项目文件夹大小不一致: old=" + lastRexProjFileSize
								+ ", new =" + rexProjDirSize);
				isCheckSuccess = false;
			}
		}

		return isCheckSuccess;
	}

	/**
	 * 验证资源文件完整性，比较数据库记录与文件的修改时间
	 * 
	 * @param rexProj
	 * @return true 完整性校验成功
	 */
	@Deprecated
	private static boolean checkFileModifiedIntegrity(RexProject rexProj) {
		// Gathers the file records of every node of the project and compares each stored
		// modification time with the one on disk, logging the first mismatch and then stopping;
		// the folder size is computed only for the debug log.
		RexNodeDao rexNodeDao = DaoFactory.getRexNodeDao();
		RexFileDao rexFileDao = DaoFactory.getRexFileDao();
		ArrayList<RexNode> nodeList = rexNodeDao.getNodes(rexProj);
		ArrayList<RexFile> rexFileList = new ArrayList<RexFile>();
		for (int i = 0, len = nodeList.size(); i < len; i++) {
			RexNode rexNode = nodeList.get(i);
			rexFileList.addAll(rexFileDao.getFiles(rexNode));
		}

		long rexProjDirSize = FileUtils.getDirSize(RexProjectConfig
				.getProjectPath(rexProj.getProjNbr(), false));

		SdkLogger.debug(LOG_TAG, "rexProjIntegrityCheck", "完整性校验时资源项目文件大小＝"
				+ rexProjDirSize);

		boolean integrityCheckSucc = true;
		for (RexFile rexFile : rexFileList) {
			long dbLastMofified = rexFile.getLastModified();
			long fileLastModified = FileUtils.getLastModified(rexFile.getPath());
			if (fileLastModified != dbLastMofified) {
				if (SdkGlobalConfig.debugMode) {
					DebugLog.show("调试模式提示：完整性校验失败，请保留日志");
				}
				SdkLogger.info(LOG_TAG, "rexProjIntegrityCheck",
						"资源完整性校验，数据库记录的时间与文件修改时间不一致: path" + rexFile.getPath() + "," + " 文件名="
								+ rexFile.getName() + ",修改时间:" + dbLastMofified
								+ "(数据库) vs " + fileLastModified + "(文件)");
				break;
			}
		}

		return integrityCheckSucc;
	}

	/**
	 * The pack time is stored before copying, so it is recorded even when the copy fails. Each
	 * node folder <asset folder>/<nodeNbr> is copied to <project path>/<nodeNbr>, and the loop
	 * stops at the first node that fails.
	 */
	protected static boolean initializeFromAssets(boolean beUsingSDCard) {
		SdkLogger.trace(LOG_TAG, "initializeHtml", "enter", "");
		RexProject initialRexProj = RexProjectConfig.getInitialProject();
		LoginStats.setPackTime(initialRexProj.getPackTime());
		String initialRexProjNbr = initialRexProj.getProjNbr();

		String assetProjFolderName = RexProjectConfig
				.getAssetFolderName(initialRexProjNbr);
		String dstRexProjAbsPath = RexProjectConfig.getProjectPath(initialRexProjNbr,
				beUsingSDCard);

		SdkLogger.info(LOG_TAG, "initializeHtml",
				"检查初始化－执行初始化，拷贝文件，资源项目asset目录源路径：" + assetProjFolderName
						+ "，目的路径：" + dstRexProjAbsPath);

		long startTime, endTime;
		startTime = endTime = 0;

		boolean isCopySucc = false;

		startTime = System.currentTimeMillis();
		endTime = System.currentTimeMillis();
		ArrayList<RexNode> rexNodeList = initialRexProj.getNodeList();
		HashMap<String, ArrayList<File>> nodeNbrFileMap = new HashMap<String, ArrayList<File>>(
				4);
		for (int i = 0, len = rexNodeList.size(); i < len; i++) {
			String rexNodeNbr = rexNodeList.get(i).getNodeNbr();

			String assetNodeFolderName = assetProjFolderName + File.separator
					+ rexNodeNbr;
			String dstRexNodeAbsPath = dstRexProjAbsPath + File.separator
					+ rexNodeNbr;
			final ArrayList<File> fileList = new ArrayList<File>();

			// The collector receives each copied file, building that node's list for the file
			// records written later.
			isCopySucc = AssetsCopier.copyAssets(SdkGlobalConfig.context.getAssets(),
					assetNodeFolderName, dstRexNodeAbsPath, new FileCollector<File>() {

						@Override
						public void collect(File obj) {
							fileList.add(obj);
						}
					});
			// A list is stored even for a failing node; the map is read only after every node
			// copied.
			nodeNbrFileMap.put(rexNodeNbr, fileList);
			if (!isCopySucc) {
				SdkLogger.info(LOG_TAG, "initializeHtml",
						"检查初始化－执行初始化失败，文件操作异常");
				break;
			}
		}// end for rexNodeList
		endTime = System.currentTimeMillis();
		SdkLogger.info(LOG_TAG, "initializeHtml", "检查初始化－执行初始化，拷贝文件耗时="
				+ ((endTime - startTime) / 1000f) + "s");

		/*
		 * 拷贝assets资源文件成功后：
		 * 
		 * 1、保存资源项目数据库记录
		 * 
		 * 2、保存资源节点数据库记录
		 * 
		 * 3、保存资源文件数据库记录
		 * 
		 * 4、保存资源项目文件夹大小
		 */
		if (isCopySucc) {
			SdkLogger.info(LOG_TAG, "initializeHtml",
					"检查初始化－执行初始化成功，保存资源项目及资源节点数据库记录");

			HashMap<String, Long> nodeNbrIdMap = new HashMap<String, Long>(4);

			
				// 1 保存资源项目
				RexProjDao rexProjDao = DaoFactory.getRexProjDao();
				startTime = System.currentTimeMillis();
				SdkLogger.info(LOG_TAG, "initializeHtml",
						"检查初始化－执行初始化成功，保存数据库记录， 资源项目绝对路径：" + dstRexProjAbsPath);
				// The project is saved valid with status 1 before the nodes, because each node
				// record takes its project id from initialRexProj.getId().
				initialRexProj.setUsingSDCard(beUsingSDCard);

				initialRexProj.setValid(true);
				initialRexProj.setStatus(1);
				initialRexProj.setLastModified(FileUtils.getLastModified(dstRexProjAbsPath));
				rexProjDao.save(initialRexProj);

				// 2 保存资源节点
				Iterator<RexNode> it = rexNodeList.iterator();
				RexNodeDao rexNodeDao = DaoFactory.getRexNodeDao();
				while (it.hasNext()) {
					RexNode node = it.next();
					node.setProjId(initialRexProj.getId().longValue());
					node.setValid(true);
					node.setLastModified(FileUtils.getLastModified(dstRexProjAbsPath + File.separator
							+ node.getNodeNbr()));// 更新为修改时间
					long nodeId = rexNodeDao.insert(node);
					// An insert result of -1 aborts with false; the project record and any nodes
					// already inserted stay in the database.
					if (nodeId == -1) {
						SdkLogger.trace(LOG_TAG, "initializeHtml", "cost",
								"保存失败");
						return false;
					}
					nodeNbrIdMap.put(node.getNodeNbr(), nodeId);
				}

				// 3 保存资源文件
				Iterator<String> iter = nodeNbrIdMap.keySet().iterator();
				RexFileDao rexFileDao = DaoFactory.getRexFileDao();
				while (iter.hasNext()) {
					String nodeNbr = iter.next();
					long nodeId = nodeNbrIdMap.get(nodeNbr);
					Iterator<File> fileIt = nodeNbrFileMap.get(nodeNbr)
							.iterator();
					ArrayList<RexFile> rexFileList = new ArrayList<RexFile>();
					while (fileIt.hasNext()) {
						File f = fileIt.next();
						RexFile rexFile = new RexFile();
						rexFile.setLastModified(f.lastModified());// 取修改时间
						rexFile.setPath(f.getAbsolutePath());
						rexFile.setValid(true);
						rexFile.setNodeId(nodeId);
						rexFile.setName(f.getName());
						rexFileList.add(rexFile);
					}
					rexFileDao.insertAll(rexFileList);
				}

				endTime = System.currentTimeMillis();
				// Measured at the internal-storage path, as checkFileSizeIntegrity does, so the
				// stored size and later checks refer to the same folder.
				long rexProjDirSize = FileUtils.getDirSize(RexProjectConfig
						.getProjectPath(initialRexProjNbr, false));
				SdkLogger.debug(LOG_TAG, "initializeHtml",
						"检查初始化－执行初始化后的资源项目文件大小＝" + rexProjDirSize);
				LoginStats.setRexProjSize(rexProjDirSize);
				SdkLogger.info(LOG_TAG, "initializeHtml",
						"检查初始化－执行初始化成功，保存数据库耗时＝"
								+ ((endTime - startTime) / 1000f) + "s");
				SdkLogger.trace(LOG_TAG, "initializeHtml", "cost", "");
				return true;
			
		} else {
			SdkLogger.trace(LOG_TAG, "initializeHtml", "cost", "拷贝失败");
			return false;
		}
	}

	/**
	 * Only keys present in the JSON change a setting, and a null object changes nothing.
	 * optBoolean falls back to true when a value cannot be read as a boolean. For example,
	 * {"rexUpdateEnable":false} turns off both syncCheckUpdate and checkAndDownload.
	 */
	public static void applyConfigJson(JSONObject configJson) {
		if (null != configJson) {
			if (configJson.has("rexInitEnable")) {
				initEnabled = configJson.optBoolean("rexInitEnable", true);
			}
			
			if (configJson.has("rexUpdateEnable")) {
				updateEnabled = configJson.optBoolean("rexUpdateEnable", true);
			}

			if (configJson.has("initRexConfigOption")) {
				initConfigOption = configJson.optString("initRexConfigOption",
						DEFAULT_OPTION);
			}
		}

	}
}
