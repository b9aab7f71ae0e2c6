/*
 * Declares the login, payment, home and exit entry points an SDK bridge must provide.
 */
package db.op.api;

import org.json.JSONObject;

public interface DBSDKImpl {
	/* 登陆功能 */
	public void gotoLoginOP();
	public void setLoginMsgDB(JSONObject json);
	
	/* 支付功能 */
	public void gotoPayOP(String orderInfo);
	
	/* SDK状态回调 */
	public void gotoHomeOP();
	public void exitSDKOP();
}
