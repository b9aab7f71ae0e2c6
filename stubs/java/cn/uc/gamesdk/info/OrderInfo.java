/* Stand-in for the game platform SDK's order of a payment (see cn.uc.gamesdk.UCGameSDK). */
package cn.uc.gamesdk.info;

public class OrderInfo {
	private final String orderId;

	public OrderInfo(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}
}
