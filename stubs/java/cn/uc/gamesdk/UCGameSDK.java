/*
 * Stand-in for the game platform's SDK (a sign-in and billing service that no registry serves):
 * only the calls this program makes. It shows no screen and answers through the listener at once:
 * init 0; login 0 with a session id of its own; the user centre -11 while nobody is logged in,
 * else 0 as it closes; pay -500 (closed, unpaid) unless a test set a paid result.
 */
package cn.uc.gamesdk;

import android.content.Context;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.UUID;

public class UCGameSDK {

	private static final UCGameSDK sdk = new UCGameSDK();

	private String sid = "";
	private boolean paid = false;

	public static UCGameSDK defaultSDK() {
		return sdk;
	}

	public void setOrientation(UCOrientation orientation) {
	}

	public void setLoginUISwitch(UCLoginFaceType faceType) {
	}

	public void setUIStyle(UCUIStyle style) {
	}

	public void initSDK(Context context, UCLogLevel level, boolean debug, GameParamInfo info,
			UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		check(listener);
		listener.callback(0, "init ok");
	}

	public void login(Context context, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		sid = UUID.randomUUID().toString();
		listener.callback(0, "login ok");
	}

	public String getSid() {
		return sid;
	}

	public void pay(Context context, PaymentInfo info, UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		if (paid) {
			listener.callback(0, new OrderInfo(UUID.randomUUID().toString()));
		} else {
			listener.callback(-500, null);
		}
	}

	public void enterUserCenter(Context context, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		listener.callback(sid.equals("") ? -11 : 0, "");
	}

	/** For tests only: makes the following payments answer paid (0) with an order. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	private static void check(UCCallbackListener<?> listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException();
		}
	}
}
