/*
 * Handles the game SDK's payment result for UcSdkManager.pay. Code 0 logs the order id when order
 * data came back, -500 clears the shared busy flag, and any other code is ignored.
 */
package db.op.sdk;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.info.OrderInfo;

final class PayCallback implements UCCallbackListener {
	final UcSdkManager sdk;

	PayCallback(UcSdkManager sdk) {
		this.sdk = sdk;
	}

	@Override
	public final void callback(int paycode, Object data) {
		OrderInfo orderInfo = (OrderInfo) data;
		if (paycode == 0) {
			if (orderInfo != null) {
				String sOrderId = orderInfo.getOrderId();
				System.out.println("订单号：" + sOrderId);
			}
		} else if (paycode == -500) {
			sdk.busy = false;
		}

	}
}
