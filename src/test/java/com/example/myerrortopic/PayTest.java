package com.example.myerrortopic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;
import com.alipay.sdk.app.PayTask;
import com.example.myerrortopic.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import server.StubServer;

public class PayTest extends AppTest {

	@After
	public void unpaid() {
		// PayTask's fields are static, so without this reset a test that set the succeeding status
		// would make the next purchase test pass on its first click.
		PayTask.status = "6001";
		PayTask.lastOrder = null;
	}

	/** A new account paid until expiry ("" never), signed in through the login screen, in its hub. */
	private main hub(String name, String expiry) {
		// The expiry is written to the stub server's account before signing in, so the app sees it
		// at login; the renewal test relies on this to reach the must-pay state.
		account(name).expiry = expiry;
		return hub(name);
	}

	/** WeChat answering a payment (type 5) by opening the app's wxapi activity: the text of the dialog it shows, or null. */
	private static String wxAnswers(int errCode) {
		BaseResp r = new BaseResp() { public int getType() { return 5; } };
		r.errCode = errCode;
		Bundle b = new Bundle();
		r.toBundle(b);
		// Keeping the latest dialog from before lets the end tell a new dialog from a leftover
		// one; an unchanged reference means the activity showed none.
		Dialog before = ShadowDialog.getLatestDialog();
		Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtras(b)).setup();
		AtomicBoolean done = new AtomicBoolean();
		// The serial executor runs tasks one at a time in order, so this marker completing means
		// earlier queued work is done; idling the main looper then delivers what that work posted,
		// such as the dialog.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));	// after the activity's own task
		waitFor(done::get);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		return d == before ? null : ((TextView) d.findViewById(R.id.tv_paydeal_content)).getText().toString();
	}

	@Test
	public void purchaseButtonToAlipayUnpaidThenPaid() {
		main hub = hub("goumai", "");
		click(hub, "购买");
		payapp p = next(hub, payapp.class);
		click(p, "支付宝付款（1年 199元）");
		alipay a = next(p, alipay.class);
		click(a, "支付宝支付");
		waitFor(() -> toastShown("支付失败"));
		assertEquals("", PayTask.lastOrder);	// the order host is not here
		// With the status switched, the same button gives the success toast, and the server's
		// expiry for the account is checked to be unchanged.
		PayTask.status = "9000";
		click(a, "支付宝支付");
		waitFor(() -> toastShown("支付成功"));
		assertEquals("", server.byName("goumai").expiry);
	}

	@Test
	public void renewalDialogAndAccountPageOpenThePurchaseScreen() {
		main hub = hub("guoqi", "2020-01-01");
		// An expiry in the past puts the app in the must-pay state at sign-in, and the dialog it
		// shows has the OK button that opens payapp.
		assertEquals("musttopay", app.getpaystatus());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay_ok).performClick();
		next(hub, payapp.class);
		click(hub, "会员中心");
		viphome v = next(hub, viphome.class);
		v.findViewById(R.id.tv_viphome_yxq).performClick();	// 续费, showing the expiry
		next(v, payapp.class);
	}

	@Test
	public void weChatPayFailedUnknownAndGood() {
		hub("weixin", "");
		StubServer.Account a = server.byName("weixin");
		assertEquals("付款失败，请检查后重新付款!", wxAnswers(-1));
		app.setWxpaybillno("wx1001");
		assertNull(wxAnswers(0));	// the server has no such payment
		assertEquals("", a.expiry);
		// Once the bill maps to the account code, a success answer extends the expiry by the
		// server's payDays from today, and the dialog shows the new date.
		server.bills.put("wx1001", a.code);	// WeChat told the server the bill is paid
		assertEquals("有效期已延至:" + LocalDate.now().plusDays(server.payDays), wxAnswers(0));
		assertEquals(LocalDate.now().plusDays(server.payDays).toString(), a.expiry);
		assertNull(wxAnswers(0));	// the same bill extends once
		assertEquals(LocalDate.now().plusDays(server.payDays).toString(), a.expiry);
	}

	@Test
	public void webPurchasePage() {
		main m = hub("wangshang", "");
		click(m, "网上购买");
		appbuy b = next(m, appbuy.class);
		assertEquals("在线购买", text(b, R.id.tv_help_hint));
		// The page is loaded from the stub server's port with the account code as usercode, so the
		// URL is built from the app's configured server address.
		assertEquals("http://127.0.0.1:" + server.port() + "/alipay/newsale/buy_app.asp?usercode=" + server.byName("wangshang").code,
				shadowOf((WebView) b.findViewById(R.id.web_help)).getLastLoadedUrl());
	}
}
