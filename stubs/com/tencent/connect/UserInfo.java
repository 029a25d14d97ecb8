// Stand-in for the QQ SDK (com.tencent.connect): the profile of the QQ account that com.tencent.tauth.Tencent
// signs in (Tencent.setAnswer), given only for that account's openid and token.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * Answers at once on the caller's thread from the setAnswer account; the QQ SDK asks QQ's
	 * server and calls back later.
	 */
	public void getUserInfo(IUiListener listener) {
		try {
			if (Tencent.openid != null && Tencent.openid.equals(token.getOpenId()) && Tencent.token.equals(token.getAccessToken())) {
				listener.onComplete(new JSONObject().put("ret", 0).put("nickname", Tencent.nickname).put("city", Tencent.city));
			} else {
				listener.onComplete(new JSONObject().put("ret", 100016).put("msg", "access token check failed"));
			}
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.getMessage(), null));
		}
	}
}
