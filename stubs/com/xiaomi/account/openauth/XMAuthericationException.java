// Stand-in for the Xiaomi account SDK (com.xiaomi.account.openauth): see XiaomiOAuthorize.
package com.xiaomi.account.openauth;

public class XMAuthericationException extends Exception {
}
