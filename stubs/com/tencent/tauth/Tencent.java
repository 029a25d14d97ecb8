// Stand-in for the QQ SDK (com.tencent.tauth). By default QQ sign-in and share are cancelled. A test sets the
// QQ account that signs in with setAnswer(openid, token, nickname, city), and a share's outcome with
// shareAnswer ("complete", "cancel" or "error"); lastCall and lastShare keep what the app asked for.
// Like QQ, the answer comes back through the activity's onActivityResult and handleResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	public static String openid, token, nickname, city;
	public static String shareAnswer = "cancel";
	public static String lastCall;
	public static Bundle lastShare;
	private final QQToken qqToken;

	public static void setAnswer(String openid, String token, String nickname, String city) {
		Tencent.openid = openid;
		Tencent.token = token;
		Tencent.nickname = nickname;
		Tencent.city = city;
	}

	private Tencent(String appId) {
		qqToken = new QQToken();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * No QQ screen opens. The listener is ignored, and an onActivityResult call is posted to the
	 * activity on the main looper. That call carries key_response JSON only when setAnswer gave an
	 * openid, and the listener hears the result only through handleResultData.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		lastCall = "login " + scope;
		Intent data = new Intent();
		if (openid != null) {
			try {
				data.putExtra("key_response", new JSONObject().put("ret", 0).put("openid", openid)
						.put("access_token", token).put("expires_in", 7776000).toString());
			} catch (JSONException e) {}
		}
		answer(activity, 10100, 11101, data);
		return 0;
	}

	public int reAuth(Activity activity, String scope, IUiListener listener) {
		return login(activity, scope, listener);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, 10103, "shareToQQ", params);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, 10104, "shareToQzone", params);
	}

	/**
	 * Shares open nothing either. The result always comes back as RESULT_OK, with the outcome
	 * chosen by shareAnswer in its extras.
	 */
	private void share(Activity activity, int request, String call, Bundle params) {
		lastCall = call;
		lastShare = params;
		Intent data = new Intent();
		if (shareAnswer.equals("complete")) data.putExtra("key_response", "{\"ret\":0}");
		if (shareAnswer.equals("error")) data.putExtra("key_error_code", -6).putExtra("key_error_msg", "share failed");
		answer(activity, request, Activity.RESULT_OK, data);
	}

	// QQ's screen closes: the activity gets its result on the main thread
	private static void answer(final Activity activity, final int request, final int result, final Intent data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, request, result, data);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return handleResultData(data, listener);
	}

	public static boolean handleResultData(Intent data, IUiListener listener) {
		if (listener == null) return false;
		String response = data == null ? null : data.getStringExtra("key_response");
		if (response != null) {
			try {
				listener.onComplete(new JSONObject(response));
			} catch (JSONException e) {
				listener.onError(new UiError(-4, e.getMessage(), response));
			}
		} else if (data != null && data.hasExtra("key_error_code")) {
			listener.onError(new UiError(data.getIntExtra("key_error_code", -1), data.getStringExtra("key_error_msg"), null));
		} else {
			listener.onCancel();
		}
		return true;
	}

	public void setOpenId(String openId) {
		qqToken.setOpenId(openId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		qqToken.setAccessToken(accessToken, expiresIn);
	}

	public QQToken getQQToken() {
		return qqToken;
	}
}
