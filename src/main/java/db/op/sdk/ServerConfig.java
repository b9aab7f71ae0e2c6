/*
 * Gathers the values the version check needs and assembles its URL. loadConfig fills appVersion
 * and model, reads the control server address from set.cfg through readControlIp, and then asks
 * that server for the check URL. buildUrl joins the static fields as they are at call time, so
 * loadConfig must run before UpdateActivity requests the URL.
 */
package db.op.sdk;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端配置.版本检查地址格式:<br>
 * 
 * {checkapp_url}?app_v={apk版本号}&res_v={资源版本号}&mobile={手机型号}&platform=android
 */
public final class ServerConfig {

	/**
	 * 服务端平台
	 */
	public static String platform = "android";

	/**
	 * 版本号
	 */
	public static String resVersion;

	/**
	 * 客户端版本号
	 */
	public static String appVersion;

	/**
	 * 格式化Url
	 */
	public static String checkAppUrl;
	public static String controlIp;

	public static String model;

	/**
	 * 拼接地址
	 * 
	 * @return
	 */
	public static String buildUrl() {
		String url = new StringBuilder().append(checkAppUrl).append("?")
				.append("app_v").append("=").append(appVersion).append("&")
				.append("res_v").append("=").append(resVersion).append("&")
				.append("mobile").append("=").append(model).append("&")
				.append("platform").append("=").append(platform).toString();
		return url;
	}

	/**
	 * control_ip of set.cfg, from that file where it exists, else from the assets, with http://
	 * in front when it names no scheme; null when the file is empty.
	 */
	public static String readControlIp(Context context, String settingfile)
			throws IOException, JSONException {
		StringBuilder buffer = new StringBuilder();
		BufferedReader bufferedReader = null;
		File file = new File(settingfile);
		// A set.cfg in the resources directory overrides the one bundled in the app's assets.
		if (file.exists()) {
			bufferedReader = new BufferedReader(new FileReader(file));
		} else {
			InputStream in = context.getAssets().open("set.cfg");
			bufferedReader = new BufferedReader(new InputStreamReader(in,
					"UTF-8"), 8192);
		}
		String read = null;
		while ((read = bufferedReader.readLine()) != null) {
			buffer.append(read + "\n");
		}
		bufferedReader.close();
		if (buffer.length() == 0) {
			return null;
		}
		// The content must be a JSON object with a control_ip string, otherwise a JSONException
		// reaches loadConfig.
		String ip = new JSONObject(buffer.toString()).getString("control_ip");
		if (ip.indexOf("://") == -1) {
			ip = "http://" + ip;
		}
		return ip;
	}

	public static void loadConfig(Context context) {

		appVersion = AppVersionHelper.getVersionName(context);
		// All whitespace is stripped because the model is sent as the mobile query value, e.g. "GT
		// I9300" becomes "GTI9300".
		model = Build.MODEL.replaceAll("\\s*", "");
		try {
			String controlIpUrl = "";
			// PathConfig must already be set up, since the override file is looked for in its
			// resources directory.
			String settingfile = PathConfig.getResourcesDir() + "set.cfg";
			controlIp = readControlIp(context, settingfile);
			if (controlIp != null) {
				controlIpUrl = controlIp
						+ "/RxhzwControl/servlet/GetUrlServlet?passport=uc_0&op=checkapp_url";
				// Removes any whitespace in the combined URL, including whitespace carried over
				// from the address in set.cfg.
				controlIpUrl = controlIpUrl.replaceAll("\\s*", "");
				String checkUrl = HttpUtil.request(controlIpUrl);
				JSONObject jsonObject = new JSONObject(checkUrl);
				checkAppUrl = jsonObject.getString("checkapp_url");
				if (checkAppUrl.indexOf("://") == -1) {
					checkAppUrl = "http://" + checkAppUrl;
				}

			}
		} catch (IOException e) {
			// Failures are only logged, so checkAppUrl keeps its previous value, which is null if
			// it was never set, and buildUrl uses that.
			System.out.println("io error");
			e.printStackTrace();
		} catch (JSONException e) {
			System.out.println("json error");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
