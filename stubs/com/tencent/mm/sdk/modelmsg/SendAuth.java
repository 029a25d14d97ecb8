// Stand-in for the WeChat SDK (com.tencent.mm.sdk): see WXAPIFactory.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
	/**
	 * No argument check here, unlike the SDK's Req, which validates scope and state.
	 */
	public static class Req extends BaseReq {
		public String scope;
		public String state;
		public int getType() { return 1; }
	}

	public static class Resp extends BaseResp {
		public String code;
		public int getType() { return 1; }

		public void toBundle(Bundle b) {
			super.toBundle(b);
			b.putString("_wxapi_sendauth_resp_token", code);
		}

		public void fromBundle(Bundle b) {
			super.fromBundle(b);
			code = b.getString("_wxapi_sendauth_resp_token");
		}
	}
}
