// Stand-in for the Xiaomi account SDK (com.xiaomi.account.openauth): see XiaomiOAuthorize.
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;

public interface XiaomiOAuthFuture<V> {
	V getResult() throws OperationCanceledException, IOException, XMAuthericationException;
}
