// Stand-in for the Xiaomi account SDK (com.xiaomi.account.openauth): see XiaomiOAuthorize.
package com.xiaomi.account.openauth;

public class XiaomiOAuthResults {
	private int errorCode;
	private String errorMessage;
	private final String accessToken, macKey, macAlgorithm;

	XiaomiOAuthResults(String accessToken, String macKey, String macAlgorithm) {
		this.accessToken = accessToken;
		this.macKey = macKey;
		this.macAlgorithm = macAlgorithm;
	}

	/**
	 * errorCode is never set in this stub, so hasError is always false; the Xiaomi SDK reports
	 * failures through it.
	 */
	public boolean hasError() { return errorCode != 0; }
	public int getErrorCode() { return errorCode; }
	public String getErrorMessage() { return errorMessage; }
	public String getAccessToken() { return accessToken; }
	public String getMacKey() { return macKey; }
	public String getMacAlgorithm() { return macAlgorithm; }
}
