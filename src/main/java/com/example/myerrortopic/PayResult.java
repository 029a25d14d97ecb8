/*
 * Copies the resultStatus and result entries out of a raw result map. Both fields stay empty
 * strings when the map is null or lacks the key, and other keys are ignored.
 */
package com.example.myerrortopic;

import java.util.Map;

// 支付宝支付结果
public class PayResult {
	private String resultStatus = "";
	private String result = "";

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String key : rawResult.keySet()) {
			if (key.equals("resultStatus")) {
				resultStatus = rawResult.get(key);
			} else if (key.equals("result")) {
				result = rawResult.get(key);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
