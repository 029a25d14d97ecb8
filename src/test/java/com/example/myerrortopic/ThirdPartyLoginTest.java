/*
 * Presses the sign-in screen's QQ, 小米 and 微信 buttons against the SDK stubs and the local server. A
 * QQ or Xiaomi answer must open main, finish both sign-in screens and leave the account in the
 * app, the prefs and the server. An expired account must be offered renewal. Cancelled or refused
 * sign-ins must leave the user on the sign-in screen with no new server account. The stubs keep
 * their answers in static fields, so resetStandIns clears them after every test; otherwise one
 * test's answer would leak into the next.
 */
package com.example.myerrortopic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;
import com.example.myerrortopic.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.xiaomi.account.openauth.XiaomiOAuthorize;
import java.time.LocalDate;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import server.StubServer;

/** Signing in through QQ, WeChat or Xiaomi, from the sign-in screen. */
public class ThirdPartyLoginTest extends AppTest {

	@After
	public void resetStandIns() {
		Tencent.setAnswer(null, null, null, null);
		Tencent.lastCall = null;
		XiaomiOAuthorize.setAnswer(null, null, null, null);
		XiaomiOAuthorize.sent.clear();
		WXAPIFactory.installed = false;
		WXAPIFactory.lastReq = null;
	}

	@Test
	public void qqSignsInToTheHubWithTheOpenidAsUserName() {
		// The server names a new account after the openid, which is why byName finds it by openid
		// and the app's user name equals it.
		Tencent.setAnswer("qq-openid-1", "qq-token", "小明 同学", "北京");
		login a = startLogin();
		click(a, "QQ");
		qqlogin q = next(a, qqlogin.class);
		started(q, main.class);
		// lastCall is "login " plus the scope, so this check fixes the scope the app asks QQ for.
		assertEquals("login get_user_info", Tencent.lastCall);
		assertEquals("qq-openid-1", app.getuname());
		assertEquals("qq-openid-1", prefs().getString("user_wanname", ""));
		assertEquals(server.byName("qq-openid-1").code, app.getucode());
		assertEquals("小明 同学", server.byName("qq-openid-1").nick);
		assertTrue(q.isFinishing() && a.isFinishing());
	}

	@Test
	public void xiaomiSignsInToTheHubWithItsProfile() {
		// Arguments are token, nickname, userId and openId. Unlike QQ, the nickname becomes the
		// app's user name, while the openid is what is stored as user_wanname.
		XiaomiOAuthorize.setAnswer("mi-token", "米粉&朋友", "8001", "mi-openid-1");
		login a = startLogin();
		click(a, "小米");
		milogin m = next(a, milogin.class);
		started(m, main.class);
		// The app must call both open APIs: the profile for the nickname and openidV2 for the
		// openid.
		assertTrue(XiaomiOAuthorize.sent.containsAll(Arrays.asList("/user/profile", "/user/openidV2")));
		assertEquals("mi-openid-1", prefs().getString("user_wanname", ""));
		assertEquals("米粉&朋友", app.getuname());
		assertEquals(server.byName("mi-openid-1").code, app.getucode());
		assertEquals("米粉&朋友", server.byName("mi-openid-1").nick);
		assertTrue(m.isFinishing() && a.isFinishing());
	}

	@Test
	public void anExpiredAccountThroughXiaomiIsOfferedRenewal() {
		// The account already exists with yesterday's expiry, so paid() is false and sign-in
		// reports musttopay.
		StubServer.Account old = account("mi-openid-2");
		old.expiry = LocalDate.now().minusDays(1).toString();
		XiaomiOAuthorize.setAnswer("mi-token", "米粉", "8002", "mi-openid-2");
		login a = startLogin();
		click(a, "小米");
		// Builds main from the intent that milogin started, so that main's renewal dialog actually
		// appears.
		Robolectric.buildActivity(main.class, started(next(a, milogin.class), main.class)).setup();
		assertEquals("账号已过期(" + old.expiry + "),是否续费？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay_tishinr)).getText().toString());
	}

	@Test
	public void cancelledOrRefusedSignInsEndOnTheSignInScreen() {
		// Account count before any sign-in, so the last check can prove none of the refusals below
		// registered an account.
		int accounts = server.accounts.size();
		login a = startLogin();
		click(a, "QQ");
		qqlogin q = next(a, qqlogin.class);
		// With no setAnswer, the QQ stub returns an intent with neither key_response nor
		// key_error_code, so handleResultData calls onCancel.
		waitFor(q::isFinishing);
		assertTrue(toastShown("取消登录"));

		click(a, "小米");
		milogin m = next(a, milogin.class);
		// The Xiaomi stub has no token, so getResult throws OperationCanceledException before any
		// open API is called.
		waitFor(m::isFinishing);
		assertTrue(toastShown("登录失败!!!"));
		assertTrue(XiaomiOAuthorize.sent.isEmpty());

		// without WeChat nothing is sent; with it, WeChat gets the request and its refusal closes its screen
		click(a, "微信");
		assertNull(WXAPIFactory.lastReq);
		WXAPIFactory.installed = true;
		click(a, "微信");
		assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.lastReq).scope);
		// The refusal is packed as WeChat sends it: toBundle writes the type and ERR_USER_CANCEL
		// (-2), and handleIntent turns these back into a SendAuth.Resp for WXEntryActivity.
		SendAuth.Resp refused = new SendAuth.Resp();
		refused.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		Bundle b = new Bundle();
		refused.toBundle(b);
		Intent answer = new Intent(app, WXEntryActivity.class).putExtras(b);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
		// The app must have registered a receiver for WeChat's refresh broadcast; idling the main
		// looper runs that receiver before the final checks.
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		assertTrue(shadowOf(app).hasReceiverForIntent(refresh));
		app.sendBroadcast(refresh);
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(a.isFinishing());
		// No activity at all was started from the sign-in screen by the refusals.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(accounts, server.accounts.size());
	}
}
