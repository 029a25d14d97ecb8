// Stand-in for the WeChat SDK (com.tencent.mm.sdk). By default WeChat is not installed: nothing is sent.
// A test sets installed = true; sendReq then keeps the request in lastReq. WeChat answers by the app's
// wxapi activity being opened with a response's toBundle() extras, which handleIntent gives to onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	public static boolean installed = false;
	public static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * Both appId and checkSignature are ignored in this stub.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) { return installed; }
			public boolean isWXAppInstalled() { return installed; }
			// Only records the request; the WeChat SDK would open WeChat with it.
			public boolean sendReq(BaseReq req) {
				if (!installed) return false;
				lastReq = req;
				return true;
			}
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle b = intent == null ? null : intent.getExtras();
				if (b == null || !b.containsKey(BaseResp.TYPE)) return false;
				final int type = b.getInt(BaseResp.TYPE);
				BaseResp resp = type == 1 ? new SendAuth.Resp() : type == 2 ? new SendMessageToWX.Resp()
						: new BaseResp() { public int getType() { return type; } };
				resp.fromBundle(b);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
