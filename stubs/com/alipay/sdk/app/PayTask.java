// Stand-in for the Alipay SDK (com.alipay.sdk.app). By default the payer cancels: resultStatus 6001.
// A test sets what the payer does with PayTask.status ("9000" paid); lastOrder keeps the order the app sent.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	public static String status = "6001";
	public static String lastOrder;

	public PayTask(Activity activity) {
	}

	/**
	 * Returns at once with the status a test set and ignores isShowPayLoading; Alipay's SDK opens
	 * its payment page and waits for the payer.
	 */
	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		lastOrder = orderInfo;
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", status);
		result.put("memo", status.equals("9000") ? "处理成功" : status.equals("6001") ? "用户中途取消" : "订单支付失败");
		result.put("result", "");
		return result;
	}
}
