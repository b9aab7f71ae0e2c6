/*
 * Handles UC account login, legacy game-account login, registration, password change and session
 * refresh against the SDK server. Results go into the static fields of SdkGlobalConfig and into
 * local login-history tables. login picks a path by login type, and each successful path stores
 * the session through setSid, writes history and may notify the game through
 * GameSdk.notifyLoginResult. register only parks the server's answer in this class's static
 * fields, so loginAfterRegister has to follow a successful register. setSid starts a Timer that
 * checks every minute whether the session is close to expiry and, if so, calls refreshLogin, which
 * can fall back to a fresh loginWithUcid using the cached LoginVo.
 */
package cn.uc.gamesdk.login;

import android.content.Context;

import cn.uc.gamesdk.GameUserLoginResult;
import cn.uc.gamesdk.core.GameSdk;
import cn.uc.gamesdk.core.SdkGlobalConfig;
import cn.uc.gamesdk.db.DaoFactory;
import cn.uc.gamesdk.db.dao.GameUserHistoryDao;
import cn.uc.gamesdk.db.dao.UcidHistoryDao;
import cn.uc.gamesdk.db.legacy.OldUcidDao;
import cn.uc.gamesdk.entity.GameUserHistory;
import cn.uc.gamesdk.entity.OldUcidHistory;
import cn.uc.gamesdk.entity.UcidHistory;
import cn.uc.gamesdk.log.SdkLogger;
import cn.uc.gamesdk.login.vo.LoginVo;
import cn.uc.gamesdk.login.vo.RegisterVo;
import cn.uc.gamesdk.net.ApiClient;
import cn.uc.gamesdk.net.ApiResponse;
import cn.uc.gamesdk.net.OpenTestStatus;
import cn.uc.gamesdk.net.request.BindVerifyRequest;
import cn.uc.gamesdk.net.request.ChangePasswordRequest;
import cn.uc.gamesdk.net.request.LoginRequest;
import cn.uc.gamesdk.net.request.RefreshLoginRequest;
import cn.uc.gamesdk.net.request.RegisterRequest;
import cn.uc.gamesdk.net.request.UcidHistoryRequest;
import cn.uc.gamesdk.net.request.VerifyAlphaRequest;
import cn.uc.gamesdk.stat.LoginStats;
import cn.uc.gamesdk.util.JsonUtils;
import cn.uc.gamesdk.util.StringUtils;
import cn.uc.gamesdk.util.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginCtrl {
	public static final String TAG = "LoginCtrl";

	/**
	 * The next six fields hold a successful register answer until loginAfterRegister copies them
	 * into SdkGlobalConfig; a second register before that overwrites them.
	 */
	private static int ucid;
	private static String gameName;
	private static String sid;
	private static int timeout;
	private static int isAlpha;
	private static String registeredPassword;

	/**
	 * Wall-clock time when the current sid was stored or last refreshed; needRefreshLogin measures
	 * the sid's age from it on the timer thread.
	 */
	private static long lastSidTime = 0;
	/**
	 * At most one refresh timer is live, because setSid cancels the old one before scheduling a
	 * new one.
	 */
	private static Timer refreshTimer = null;
	/**
	 * Set the first time a refresh fails without a sid-invalid answer; nothing in this class
	 * resets it, so that error is logged once per process.
	 */
	private static boolean refreshFailReported = false;

	/**
	 * Type 0 takes the UC account path and type 1 the legacy game-account path; any other type
	 * makes no server call and returns null.
	 */
	public static ApiResponse login(LoginVo loginVo) {
		ApiResponse apiResp = null;

		SdkLogger.debug(TAG, "login", "开始登录");
		if (loginVo.getLoginType() == 0) {
			// ucid登录
			apiResp = loginWithUcid(loginVo);
		} else if (loginVo.getLoginType() == 1) {
			// 游戏老账号登录
			apiResp = gameLogin(loginVo);
		} else {
			SdkLogger.debug(TAG, "login", "结束登录");
		}

		return apiResp;
	}

	/**
	 * Calls ucid.user.login and, on success, fills SdkGlobalConfig, starts the session timer and
	 * records the account in the ucid history table; the raw server response is returned either
	 * way.
	 */
	private static ApiResponse loginWithUcid(LoginVo loginVo) {

		LoginRequest loginData = new LoginRequest();
		loginData.setAccount(loginVo.getAccount());
		loginData.setPassword(loginVo.getPassword());

		ApiResponse response = ApiClient.call("ucid.user.login", loginData);
		if (response.isSuccess()) {

			JSONObject jsonObj = (JSONObject) response.getData();
			try {
				// getInt and getString throw JSONException on a missing key, so fields assigned
				// before the throw stay set while later steps such as the history write are
				// skipped.
				SdkGlobalConfig.ucid = jsonObj.getInt("ucid");
				SdkGlobalConfig.gameName = jsonObj.getString("gameName");
				SdkGlobalConfig.nickName = jsonObj.optString("nickName");

				// setSid ignores an empty sid, in which case no refresh timer is started.
				setSid(jsonObj.getString("sid"),
						jsonObj.getInt("timeout"));
				SdkGlobalConfig.lastLoginVo = loginVo;

				// This local shadows the static isAlpha, which only register writes.
				int isAlpha = jsonObj.getInt("isAlpha");

				UcidHistory ucidHistory = new UcidHistory();

				String account = loginVo.getAccount();
				ucidHistory.setAccount(account);
				// The password is stored only when the user opted to save it, otherwise an empty
				// string is stored.
				if (loginVo.isSavePassword()) {
					ucidHistory.setPassword(loginVo.getPassword());
				} else {
					ucidHistory.setPassword("");
				}
				ucidHistory.setLoginTime(System.currentTimeMillis());

				// The existing row is read before saving so its random-password flag can be
				// carried over or dropped.
				UcidHistory curUcidHistory = getUcidHistory(account);
				if (curUcidHistory != null) {
					SdkGlobalConfig.isRandomPassword = curUcidHistory.isRandomPassword();
					SdkGlobalConfig.randomPassword = curUcidHistory.getPassword();

					// Example: the stored row holds "abc" flagged random; typing "abc" keeps the
					// flag, typing "xyz" clears it and empties the global random password.
					if (loginVo.getPassword().equals(curUcidHistory.getPassword())) {
						// 使用了本地保存的密码
						ucidHistory.setRandomPassword(curUcidHistory.isRandomPassword());
					} else {
						ucidHistory.setRandomPassword(false);
						SdkGlobalConfig.isRandomPassword = false;
						SdkGlobalConfig.randomPassword = "";
					}
				} else {
					SdkGlobalConfig.isRandomPassword = false;
					SdkGlobalConfig.randomPassword = "";
					ucidHistory.setRandomPassword(false);
				}

				// An existing row is updated, otherwise a new one is inserted.
				if (curUcidHistory != null) {
					saveUcidHistory(ucidHistory, true);
				} else {
					saveUcidHistory(ucidHistory, false);
				}

				SdkGlobalConfig.isLoggedIn = true;

				// The game is notified here only when isAlpha is 0 and the open-test status allows
				// login; otherwise notifying is left to the caller.
				if ((isAlpha == 0)
						&& parseOpenTestGame(response).allowLogin) {
					GameSdk.notifyLoginResult(0, response.getMessage());
				}
			} catch (JSONException e) {
				SdkLogger.error(TAG, "ucLogin", "SDK INNER API call error",
						"解析响应json数据出错");
			}
		} else {
			// For code 101 the stored row loses its random-password flag, if it had one.
			if (response.getCode() == 101) {
				// 如果用户使用了保存的密码，但是服务器返回的登录失败
				// 则认为本地保存的密码是错误的，清除其随机密码标记
				UcidHistory ucidHistory = getUcidHistory(loginVo.getAccount());
				if (ucidHistory != null) {
					if (ucidHistory.isRandomPassword()) {
						ucidHistory.setRandomPassword(false);
						saveUcidHistory(ucidHistory, true);
					}
				}
			}
		}
		SdkLogger.debug(TAG, "ucLogin", "执行ucid登录" + "，用户名：" + loginVo.getAccount() + ","
				+ "登录结果：" + response.getCode() + "," + "登录响应码：" + response.getCode());
		return response;
	}
	
	/**
	 * A status of "A" after trimming allows login; any other status, including a missing one,
	 * which optString gives as "", refuses it. When the openTestGame object is absent, login is
	 * allowed with an empty message.
	 */
	public static OpenTestStatus parseOpenTestGame(ApiResponse response) {
		JSONObject jsonObj = (JSONObject) response.getData();
		OpenTestStatus otStatus = new OpenTestStatus();
		JSONObject jObjectOpenTestGame = jsonObj.optJSONObject("openTestGame");
		if (jObjectOpenTestGame != null) {
			String status = jObjectOpenTestGame.optString("status");
			String message = jObjectOpenTestGame.optString("message");
			if (status.trim().equals("A")) {
				otStatus.allowLogin = true;
			} else {
				otStatus.allowLogin = false;
			}
			otStatus.message = message;
		} else {
			// json data doesn't contain information of open test, set allow
			// login as default
			otStatus.allowLogin = true;
			otStatus.message = "";
		}
		return otStatus;
	}

	/**
	 * Writes the legacy login table, updating when an account matches case-insensitively and
	 * inserting otherwise; savePassword is stored as 1 or 0.
	 */
	private static boolean saveOldUcidRecord(LoginVo loginVo) {

		SdkLogger.debug(TAG, "saveUcidRecord", "更新1.x的ucid登录历史");
		OldUcidHistory oldUcidHistory = new OldUcidHistory();
		oldUcidHistory.setAccount(loginVo.getAccount());
		oldUcidHistory.setPassword(loginVo.getPassword());
		oldUcidHistory.setLoginTime(System.currentTimeMillis());
		if (loginVo.isSavePassword()) {
			oldUcidHistory.setSavePassword(1);
		} else {
			oldUcidHistory.setSavePassword(0);
		}

		OldUcidDao ucidHisDao = DaoFactory.getOldUcidDao();

		boolean hasSaved = false;

		ArrayList<OldUcidHistory> oldUcidLoginHistories = ucidHisDao.getAll();
		if (!hasUcidHistory(loginVo.getAccount(), oldUcidLoginHistories)) {
			hasSaved = ucidHisDao.insert(oldUcidHistory);
		} else {
			hasSaved = ucidHisDao.update(oldUcidHistory);
		}

		return hasSaved;
	}

	private static UcidHistory getUcidHistory(String account) {
		UcidHistoryDao ucidDao = DaoFactory.getUcidHistoryDao();
		UcidHistory ucidHistory = ucidDao.findByAccount(account);
		return ucidHistory;
	}

	/**
	 * Every call marks the login statistics as type 0, including calls from password change and
	 * remote sync. Returns the insert result, or true when the update touched at least one row.
	 */
	private static boolean saveUcidHistory(UcidHistory ucidHistory,
			boolean existedUcid) {

		boolean hasSaved = false;
		// 经过手机客户端登录
		LoginStats.setLoginType(0);

		SdkLogger.debug(TAG, "saveUcidRecord", "更新ucid登录历史");
		UcidHistoryDao ucidHisDao = DaoFactory.getUcidHistoryDao();
		if (!existedUcid) {
			hasSaved = ucidHisDao.insert(ucidHistory);
		} else {
			int updateCount = ucidHisDao.update(ucidHistory);
			if (updateCount > 0) {
				hasSaved = true;
			}
		}
		return hasSaved;
	}

	/**
	 * Returns the first row whose account matches ignoring case, or null; account must not be
	 * null.
	 */
	private static UcidHistory findUcidHistory(String account,
			ArrayList<UcidHistory> ucidLoginHistories) {

		UcidHistory ucidLoginHistory = null;
		for (int idx = 0; idx < ucidLoginHistories.size(); idx++) {
			if (account.equalsIgnoreCase(ucidLoginHistories.get(idx).getAccount())) {
				ucidLoginHistory = ucidLoginHistories.get(idx);
				break;
			}
		}

		return ucidLoginHistory;
	}

	/**
	 * Same case-insensitive match as findUcidHistory, over legacy rows.
	 */
	private static boolean hasUcidHistory(String account,
			ArrayList<OldUcidHistory> ucidLoginHistories) {

		boolean found = false;
		for (int idx = 0; idx < ucidLoginHistories.size(); idx++) {
			if (account.equalsIgnoreCase(ucidLoginHistories.get(idx).getAccount())) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * Delegates the credential check to the game's registered login handler, then exchanges the
	 * game's sid for an SDK session through ucid.bind.verify. Handler codes -201, -202 and any
	 * unknown code become error -5 with a message. Code 0 with an empty sid, a failed verify or a
	 * JSON error ends in createFailure("").
	 */
	private static ApiResponse gameLogin(LoginVo loginVo) {
		ApiResponse apiResponse = null;
		// With no handler registered, the result is error -5 and no server call is made.
		if (GameSdk.getGameUserLogin() == null) {
			SdkLogger.error(TAG, "gameLogin", "SDK INNER API call error",
					"游戏没有实现游戏老账号登录接口，请开发人员检查");

			apiResponse = ApiResponse.createError(-5,
					"游戏没有实现游戏老账号登录接口，请开发人员检查");
		} else {
			GameUserLoginResult loginResult = GameSdk.getGameUserLogin().process(
					loginVo.getAccount(), loginVo.getPassword());
			SdkLogger.debug(TAG, "gameLogin", "使用游戏老账号进行登录"
					+ "，游戏老账号登录结果是："
					+ (loginResult != null ? String.valueOf(loginResult.getLoginResult()) : "null"));

			if (loginResult != null) {

				String gameSid = loginResult.getSid();

				switch (loginResult.getLoginResult()) {
				case 0:
					if (gameSid != null && gameSid.length() > 0) {
						// 登录成功
						// 用此sid去校验sid接口
						BindVerifyRequest data = new BindVerifyRequest();
						data.setGameSid(gameSid);

						ApiResponse response = ApiClient.call(
								"ucid.bind.verify", data);
						if (response.isSuccess()) {

							JSONObject jsonObj = (JSONObject) response.getData();
							try {
								String sid = jsonObj.getString("sid");
								int timeout = jsonObj.getInt("timeout");
								String gameName = jsonObj
										.getString("gameName");
								int ucid = jsonObj.getInt("ucid");
								String randomPassword = jsonObj
										.getString("password");

								// The nickname is the account the user typed, not a server value.
								setSid(sid, timeout);
								SdkGlobalConfig.nickName = loginVo.getAccount();// 昵称直接取用户输入的账号
								SdkGlobalConfig.ucid = ucid;
								SdkGlobalConfig.gameName = gameName;
								// A non-empty password from the server marks the account as having
								// a random password that the SDK keeps.
								boolean isRandomPassword = !StringUtils
										.isEmpty(randomPassword);
								if (isRandomPassword) {
									SdkGlobalConfig.isRandomPassword = true;
									SdkGlobalConfig.randomPassword = randomPassword;
								} else {
									SdkGlobalConfig.isRandomPassword = false;
									SdkGlobalConfig.randomPassword = "";
								}

								SdkGlobalConfig.lastLoginVo = loginVo;
								saveGameUserRecord(loginVo, ucid,
										randomPassword, isRandomPassword);
								
								LoginStats.setLoginType(1);
								SdkGlobalConfig.isLoggedIn = true;
								// Unlike the UC path, there is no isAlpha check here; only the
								// open-test status decides the notification.
								if (parseOpenTestGame(response).allowLogin) {
									GameSdk.notifyLoginResult(0,
											response.getMessage());
								}

								SdkLogger.debug(TAG, "gameLogin", "校验sid状态成功！");
								// A successful verify returns here; the rest of the method only
								// runs for failures.
								return response;
							} catch (JSONException e) {
								SdkLogger.error(TAG, "gameLogin",
										"SDK INNER API call error", "解析json出错");
							}
						}
						// Also reached after a JSON parse error, where the logged code is the
						// successful response's code.
						SdkLogger.debug(TAG, "gameLogin", "校验sid状态请求失败，响应吗："
								+ response.getCode());
					}
					break;
				case -201:
					apiResponse = ApiResponse.createError(
							-5, "账号或密码错误，请重新输入");
					break;
				case -202:
					apiResponse = ApiResponse.createError(
							-5, "网络错误，请稍后再试");
					break;
				default:
					apiResponse = ApiResponse.createError(
							-5, "网络没有响应，请稍后再试");
				}
			}
			if (apiResponse == null) {
				SdkLogger.debug(TAG, "gameLogin",
						"游戏账号登录失败，loginResult为空或者校验sid失败");
				apiResponse = ApiResponse.createFailure("");
			}
		}

		return apiResponse;
	}

	/**
	 * Writes two tables. The ucid history row is keyed by the ucid as text and matched ignoring
	 * case. The game-user row is keyed by the typed account and matched exactly. Example: ucid 123
	 * and account "Tom" update the row "123" and the game-user row "Tom".
	 */
	private static void saveGameUserRecord(LoginVo loginVo, int ucid,
			String password, boolean isRandomPassword) {
		SdkLogger.debug(TAG, "saveGameUserRecord", "保存绑定游戏账号的ucid登录历史记录");
		UcidHistoryDao ucidHisDao = DaoFactory.getUcidHistoryDao();
		UcidHistory dbHistory = findUcidHistory(String.valueOf(ucid),
				ucidHisDao.getAll());
		if (dbHistory != null) {
			dbHistory.setAccount(String.valueOf(ucid));
			dbHistory.setLoginTime(System.currentTimeMillis());
			// Without a random password, an existing row keeps its stored password and only loses
			// the random flag.
			if (isRandomPassword) {
				dbHistory.setPassword(password);
				dbHistory.setRandomPassword(isRandomPassword);
			} else {
				if (dbHistory.isRandomPassword()) {
					dbHistory.setRandomPassword(false);
				}
			}
			ucidHisDao.update(dbHistory);
		} else {
			UcidHistory ucidHistory = new UcidHistory();
			ucidHistory.setAccount(String.valueOf(ucid));
			ucidHistory.setLoginTime(System.currentTimeMillis());
			if (isRandomPassword) {
				ucidHistory.setPassword(password);
				ucidHistory.setRandomPassword(isRandomPassword);
			} else {
				ucidHistory.setRandomPassword(false);
			}
			ucidHisDao.save(ucidHistory);
		}
		SdkLogger.debug(TAG, "saveGameUserRecord", "保存游戏老账号登录历史记录");
		GameUserHistoryDao gameUserDao = DaoFactory.getGameUserHistoryDao();

		GameUserHistory gameUserhistory = new GameUserHistory();
		gameUserhistory.setAccount(loginVo.getAccount());
		if (loginVo.isSavePassword()) {
			gameUserhistory.setPassword(loginVo.getPassword());
		} else {
			gameUserhistory.setPassword("");
		}
		gameUserhistory.setUcid(String.valueOf(ucid));
		gameUserhistory.setLoginTime(System.currentTimeMillis());

		boolean existedGameUser = false;
		ArrayList<GameUserHistory> gameUserLoginHistories = gameUserDao
				.getAll();
		if (hasGameUserHistory(loginVo.getAccount(), gameUserLoginHistories)) {
			existedGameUser = true;
		}

		if (existedGameUser) {
			gameUserDao.update(gameUserhistory);
		} else {
			gameUserDao.insert(gameUserhistory);
		}

		// 经过手机客户端登录
		LoginStats.setLoginType(1);
	}

	/**
	 * Exact, case-sensitive match, unlike the ucid history lookups.
	 */
	private static boolean hasGameUserHistory(String account,
			ArrayList<GameUserHistory> gameUserLoginHistories) {

		boolean found = false;
		for (int idx = 0; idx < gameUserLoginHistories.size(); idx++) {
			if (account.equals(gameUserLoginHistories.get(idx).getAccount())) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * Sends the registration and, on success, only holds the sid, ucid and password in static
	 * fields; nothing is logged in until loginAfterRegister. A JSON error leaves any fields
	 * already assigned in place.
	 */
	public static ApiResponse register(Context ctx, RegisterVo registerVo) {

		RegisterRequest registerData = buildRegisterData(registerVo);
		ApiResponse response = ApiClient.call("ucid.user.register",
				registerData);
		if (response.isSuccess()) {

			JSONObject jsonObj = (JSONObject) response.getData();
			try {
				String sid = jsonObj.getString("sid");
				int timeout = jsonObj.getInt("timeout");
				int ucid = jsonObj.getInt("ucid");
				String gameName = jsonObj.getString("gameName");
				int isAlpha = jsonObj.getInt("isAlpha");

				LoginCtrl.gameName = gameName;
				LoginCtrl.sid = sid;
				LoginCtrl.ucid = ucid;
				LoginCtrl.timeout = timeout;
				LoginCtrl.isAlpha = isAlpha;
				LoginCtrl.registeredPassword = registerData.getPassword();

			} catch (JSONException e) {
				SdkLogger.error(TAG, "register", "SDK INNER API call error",
						"解析响应json数据出错");
			}
		}
		return response;
	}

	/**
	 * Applies the values held by register: the account saved is the ucid as text, with the
	 * password sent at registration. Success is always notified. The return value is whether the
	 * history insert worked. Before any register, sid is null and setSid does nothing.
	 */
	public static boolean loginAfterRegister(Context ctx) {

		SdkGlobalConfig.ucid = ucid;
		SdkGlobalConfig.gameName = gameName;
		setSid(sid, timeout);

		SdkGlobalConfig.isLoggedIn = true;

		UcidHistory ucidHistory = new UcidHistory();
		ucidHistory.setAccount(String.valueOf(ucid));
		ucidHistory.setPassword(registeredPassword);
		ucidHistory.setRandomPassword(false);
		ucidHistory.setLoginTime(System.currentTimeMillis());

		GameSdk.notifyLoginResult(0, "登录成功");
		return saveUcidHistory(ucidHistory, false);
	}

	private static RegisterRequest buildRegisterData(RegisterVo registerVo) {
		RegisterRequest registerData = new RegisterRequest();
		registerData.setAccount(registerVo.getAccount());
		registerData.setPassword(registerVo.getPassword());
		registerData.setNickName(registerVo.getNickName());
		registerData.setEmail(registerVo.getEmail());
		registerData.setMobile(registerVo.getMobile());

		return registerData;
	}

	/**
	 * Synchronized so the main thread and the timer thread replace the timer one at a time. Each
	 * call restarts the schedule: the first check runs 60 s later, then every 60 s, with timeout
	 * captured for that timer.
	 */
	public static synchronized void setSid(final String sid, final int timeout) {

		if (sid == null || sid.length() <= 0) {
			return;
		}

		SdkGlobalConfig.sid = sid;
		lastSidTime = System.currentTimeMillis();

		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}

		// 定时器启动，60秒后开始执行，此后每隔60秒执行一次
		refreshTimer = new Timer();
		refreshTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {

				// A successful refreshLogin has already called setSid, which cancelled this timer
				// and scheduled a new one; this line stamps the time again.
				if (needRefreshLogin(timeout)) {
					boolean isRefreshLoginSucc = refreshLogin();
					if (isRefreshLoginSucc) {
						lastSidTime = System.currentTimeMillis();
					}
				}
			}
		}, new Date(System.currentTimeMillis()
				+ 60000L),
				60000L);

	}

	/**
	 * Refreshes when the sid is older than timeout minus 15 minutes and the network is up.
	 * Example: timeout 3600 s gives 3600*1000-900000 = 2,700,000 ms, so refresh starts after 45
	 * minutes. A timeout of 900 s or less makes every check due.
	 */
	private static boolean needRefreshLogin(int timeout) {

		boolean needRefresh = false;

		long curUseTime = System.currentTimeMillis() - lastSidTime;
		// A negative age means the clock moved backwards; refresh is then requested without
		// checking the network.
		if (curUseTime < 0) {
			// 时间差小于0，可能由于更改了系统时间，需要执行刷新sid操作
			needRefresh = true;
			SdkLogger.debug(TAG, "needRefreshLogin",
					"时间差小于0，可能由于更改了系统时间，需要执行刷新sid操作");
		} else {
			// 距离sid过期不足15分钟时刷新
			if (curUseTime > timeout * 1000 - 900000) {
				if (NetworkUtils.isNetworkAvailable(SdkGlobalConfig.appContext)) {
					needRefresh = true;
					SdkLogger.debug(TAG, "needRefreshLogin", "达到预定时间，执行刷新sid操作");
				} else {
					needRefresh = false;
					SdkLogger.debug(TAG, "needRefreshLogin", "网络不存在，达到刷新时间没有进行sid刷新操作");
					SdkLogger.warn(TAG, "needRefreshLogin", "网络不存在，达到刷新时间没有进行sid刷新操作");
				}
			}
		}
		return needRefresh;
	}

	/**
	 * Applies a sid from any successful response that carries a non-empty sid and a positive
	 * timeout; missing keys default to "" and 0 and are ignored.
	 */
	public static void handleSidResponse(ApiResponse response) {
		if (response != null) {
			if (response.isSuccess()) {
				JSONObject jsonObj = (JSONObject) response.getData();
				String sid = JsonUtils.optString(jsonObj, "sid", "");
				int timeout = JsonUtils.optInt(jsonObj, "timeout", 0);
				if (sid != null && sid.length() > 0 && timeout > 0) {
					setSid(sid, timeout);
				}
			}
		}
	}

	/**
	 * Sends the current sid to ucid.user.refreshLogin. The result is the success of the last
	 * response, which may be the one from a full re-login.
	 */
	private static boolean refreshLogin() {
		RefreshLoginRequest refreshLoginData = new RefreshLoginRequest();
		refreshLoginData.setSid(SdkGlobalConfig.sid);

		ApiResponse response = ApiClient.call("ucid.user.refreshLogin",
				refreshLoginData);

		boolean isSucc = response.isSuccess();
		if (isSucc) {

			JSONObject jsonObj = (JSONObject) response.getData();
			try {

				setSid(jsonObj.getString("sid"),
						jsonObj.getInt("timeout"));

			} catch (JSONException e) {
				SdkLogger.error(TAG, "refreshLogin", "SDK INNER API call error",
						"Json解析失败");
			}
		} else {

			if (response.isSidInvalid()) {
				SdkLogger.error(TAG, "refreshLogin", "SDK INNER API call error",
						"sid刷新失败，服务器返回sid失效");

				// Only UC account sessions (type 0) are re-established with the cached
				// credentials; game-account sessions are not retried here.
				if (SdkGlobalConfig.lastLoginVo != null
						&& SdkGlobalConfig.lastLoginVo.getLoginType() == 0) {
					SdkLogger.debug(TAG, "refreshLogin",
							"sid已失效，内存中有登录信息缓存。将登录信息");
					response = loginWithUcid(SdkGlobalConfig.lastLoginVo);
				}
			} else {
				// 非SDK Server协议响应导致的刷新失败只报告一次
				if (!refreshFailReported) {

					SdkLogger.error(TAG, "refreshLogin", "SDK INNER API call error",
							"sid刷新失败，不是SDK Server协议响应");
					refreshFailReported = true;
				}
			}
		}

		return response.isSuccess();
	}

	/**
	 * On success, adopts any new sid in the response, writes the new password to the ucid history
	 * and clears the random-password state. The row is found by the typed account for UC logins,
	 * otherwise by the ucid as text. This only updates an existing row and never inserts one.
	 */
	public static ApiResponse changePassword(Context ctx, String oldPassword,
			String newPassword) {

		ChangePasswordRequest changePasswordData = new ChangePasswordRequest();
		changePasswordData.setSid(SdkGlobalConfig.sid);
		changePasswordData.setOldPassword(oldPassword);
		changePasswordData.setNewPassword(newPassword);

		ApiResponse response = ApiClient.call(
				"ucid.user.changePassword", changePasswordData);
		if (response.isSuccess()) {
			handleSidResponse(response);

			SdkGlobalConfig.isLoggedIn = true;

			UcidHistory ucidHistory = new UcidHistory();

			if (SdkGlobalConfig.lastLoginVo != null
					&& SdkGlobalConfig.lastLoginVo.getLoginType() == 0) {
				ucidHistory.setAccount(SdkGlobalConfig.lastLoginVo.getAccount());
			} else {
				ucidHistory.setAccount(String.valueOf(SdkGlobalConfig.ucid));
			}

			ucidHistory.setPassword(newPassword);
			ucidHistory.setRandomPassword(false);
			ucidHistory.setLoginTime(System.currentTimeMillis());

			saveUcidHistory(ucidHistory, true);

			SdkGlobalConfig.isRandomPassword = false;
			SdkGlobalConfig.randomPassword = "";

		}

		return response;
	}

	/**
	 * Fetches the "uids" array from the server and inserts one history row per entry with a
	 * non-empty ucid. A row is flagged random exactly when its password is non-empty. Returns true
	 * on server success even when the array is missing.
	 */
	public static boolean syncUcidHistoryRemote(Context ctx) {

		UcidHistoryRequest data = new UcidHistoryRequest();
		ApiResponse response = ApiClient.call("ucid.user.ucidHistory", data);

		SdkLogger.debug(TAG, "syncUcidHistoryRemote", "从sdk服务器获取手机登录历史记录"
				+ "," + "结果：" + response.isSuccess() + ", " + "响应码：" + response.getCode());

		boolean result = false;

		if (response.isSuccess()) {
			result = true;

			JSONArray ucidsJArray = JsonUtils.optJSONArray(
					(JSONObject) response.getData(), "uids",
					(JSONArray) null);
			if (ucidsJArray != null) {
				for (int i = 0; i < ucidsJArray.length(); i++) {

					JSONObject jbUcid = null;
					try {
						jbUcid = ucidsJArray.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					String ucid = JsonUtils.optString(jbUcid, "ucid", "");
					String password = JsonUtils.optString(jbUcid, "password", "");

					if (ucid != null && ucid.length() > 0) {
						UcidHistory ucidHistory = new UcidHistory();
						ucidHistory.setAccount(ucid);
						ucidHistory.setPassword(password);

						ucidHistory.setLoginTime(System.currentTimeMillis());

						if (password != null && password.length() > 0) {
							ucidHistory.setRandomPassword(true);
						} else {
							ucidHistory.setRandomPassword(false);
						}

						// Always takes the insert path, without looking for an existing row for
						// this ucid.
						saveUcidHistory(ucidHistory, false);

					}
				}
			}
		}

		return result;
	}

	/**
	 * True only when the server accepts the code for the current sid; no local state changes.
	 */
	public static boolean verifyAlpha(String alphaCode) {
		VerifyAlphaRequest data = new VerifyAlphaRequest();
		data.setSid(SdkGlobalConfig.sid);
		data.setAlphaCode(alphaCode);

		ApiResponse apiResp = ApiClient.call("ucid.user.verifyAlpha", data);

		boolean result = false;

		if (apiResp.isSuccess()) {
			result = true;

		}
		return result;
	}
}
