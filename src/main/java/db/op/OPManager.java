package db.op;

/**
 * Platform settings filled by the launcher (UCSDKInitActivity.initPlatform) and read back when the
 * SDK starts and when the game asks for its login action.
 */
public class OPManager {
	/**
	 * Created eagerly with the class, so every caller shares this one instance and getOPManager
	 * never returns null.
	 */
	private static OPManager opManager = new OPManager();

	/**
	 * Fields start as "" rather than null, so a read before the launcher fills them gets an empty
	 * string.
	 */
	private String name = "";
	private String appID = "";
	private String cpID = "";
	private String serverID = "";
	private String login_url = "";
	private boolean needBackKey = false;

	public static OPManager getOPManager() {
		return opManager;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getCpID() {
		return cpID;
	}

	public void setCpID(String cpID) {
		this.cpID = cpID;
	}

	public String getServerID() {
		return serverID;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public String getLogin_url() {
		return login_url;
	}

	public void setLogin_url(String login_url) {
		this.login_url = login_url;
	}

	public void setNeedBackKey(boolean needBackKey) {
		this.needBackKey = needBackKey;
	}
}
