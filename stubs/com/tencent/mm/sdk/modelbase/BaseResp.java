// Stand-in for the WeChat SDK (com.tencent.mm.sdk): see WXAPIFactory.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}
	public static final String TYPE = "_wxapi_command_type";
	public int errCode;
	public abstract int getType();

	/**
	 * Only the type and errCode are bundled here; the WeChat SDK also bundles errStr and
	 * transaction.
	 */
	public void toBundle(Bundle b) {
		b.putInt(TYPE, getType());
		b.putInt("_wxapi_baseresp_errcode", errCode);
	}

	public void fromBundle(Bundle b) {
		errCode = b.getInt("_wxapi_baseresp_errcode");
	}
}
