// Stand-in for the QQ SDK (com.tencent.connect): see com.tencent.tauth.Tencent.
package com.tencent.connect.auth;

public class QQToken {
	private String openId, accessToken;

	public String getOpenId() { return openId; }
	public void setOpenId(String openId) { this.openId = openId; }
	public String getAccessToken() { return accessToken; }
	/**
	 * expiresIn is ignored here, unlike the QQ SDK, which keeps the expiry.
	 */
	public void setAccessToken(String accessToken, String expiresIn) { this.accessToken = accessToken; }
}
