// Stand-in for the Xiaomi account SDK (com.xiaomi.account.openauth). By default the user cancels the
// authorisation (getResult throws OperationCanceledException). A test sets the Mi account that signs in with
// setAnswer(accessToken, nickname, userId, openId); sent keeps the open API paths the app called.
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class XiaomiOAuthorize {
	public static String token, nickname, userId, openId;
	public static final List<String> sent = new ArrayList<String>();

	public static void setAnswer(String token, String nickname, String userId, String openId) {
		XiaomiOAuthorize.token = token;
		XiaomiOAuthorize.nickname = nickname;
		XiaomiOAuthorize.userId = userId;
		XiaomiOAuthorize.openId = openId;
	}

	private static String macKey(String token) {
		return Integer.toHexString(token.hashCode());
	}

	/**
	 * Both setters ignore their argument here.
	 */
	public XiaomiOAuthorize setAppId(long appId) {
		return this;
	}

	public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
		return this;
	}

	/**
	 * No Xiaomi sign-in screen opens. The future answers from the token set when this is called,
	 * and throws OperationCanceledException if none was set.
	 */
	public XiaomiOAuthFuture<XiaomiOAuthResults> startGetAccessToken(Activity activity) {
		final String t = token;
		return () -> {
			if (t == null) throw new OperationCanceledException();
			return new XiaomiOAuthResults(t, macKey(t), "HmacSHA1");
		};
	}

	/**
	 * Nothing goes over the network. The path is recorded at once, and the answer is built only
	 * when getResult runs, from the answer set at that moment.
	 */
	public XiaomiOAuthFuture<String> callOpenApi(Context context, long appId, final String path, final String accessToken, final String macKey, String macAlgorithm) {
		sent.add(path);
		return () -> {
			if (token == null || !token.equals(accessToken) || !macKey(token).equals(macKey))
				return "{\"result\":\"error\",\"code\":96008,\"description\":\"invalid token\"}";
			if (path.equals("/user/profile"))
				return "{\"result\":\"ok\",\"data\":{\"miliaoNick\":" + JSONObject.quote(nickname) + ",\"userId\":" + JSONObject.quote(userId) + "}}";
			if (path.equals("/user/openidV2"))
				return "{\"result\":\"ok\",\"data\":{\"openId\":" + JSONObject.quote(openId) + "}}";
			return "{\"result\":\"error\",\"code\":96009,\"description\":" + JSONObject.quote("no such api: " + path) + "}";
		};
	}
}
