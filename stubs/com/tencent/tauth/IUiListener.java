// Stand-in for the QQ SDK (com.tencent.tauth): see Tencent.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);
	void onError(UiError e);
	void onCancel();
}
