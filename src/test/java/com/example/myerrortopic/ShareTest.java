package com.example.myerrortopic;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import com.example.myerrortopic.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import server.StubServer;

/** Sharing the app to WeChat or QQ from the hub, with the server's points for the day's first good share. */
public class ShareTest extends AppTest {

	@After
	public void resetStandIns() {
		WXAPIFactory.installed = false;
		WXAPIFactory.lastReq = null;
		Tencent.shareAnswer = "cancel";
		Tencent.lastCall = null;
		Tencent.lastShare = null;
	}

	/** The hub's help page, its button 分享给朋友. */
	private sharetofriend share(main m) {
		// ll_down leads to the help page that holds the share button; opened from the hub, the
		// started intent carries closeno.
		m.findViewById(R.id.ll_down).performClick();
		click(m, "分享给朋友");
		Intent i = started(m, sharetofriend.class);
		assertEquals("closeno", i.getStringExtra("sfclose"));
		return Robolectric.buildActivity(sharetofriend.class, i).setup().get();
	}

	/** The title and text of the result dialog that the action leads to. */
	private static String[] result(Runnable action) {
		// The dialog from before lets a new one be told apart; the wait needs it to be both new
		// and showing.
		Dialog before = ShadowDialog.getLatestDialog();
		action.run();
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		return new String[] { ((TextView) d.findViewById(R.id.tv_shareresult_title)).getText().toString(),
				((TextView) d.findViewById(R.id.tv_shareresult_nr)).getText().toString() };
	}

	/** WeChat answers the share it was given by opening the app's WXEntryActivity. */
	private String[] wechatAnswers(int errCode) {
		SendMessageToWX.Resp r = new SendMessageToWX.Resp();
		r.errCode = errCode;
		Bundle b = new Bundle();
		r.toBundle(b);
		// The response travels as intent extras, the way WeChat delivers it.
		return result(() -> Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class).putExtras(b)).setup());
	}

	private StubServer.Share lastShare() {
		return server.shares.get(server.shares.size() - 1);
	}

	@Test
	public void firstWechatShareAnsweredOkShowsThePoints() {
		StubServer.Account account = account("share-ok");
		WXAPIFactory.installed = true;
		sharetofriend s = share(hub("share-ok"));
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		// With WeChat installed, the share screen sends a timeline request and finishes at once,
		// and the result comes later through WXEntryActivity.
		assertTrue(s.isFinishing());
		assertArrayEquals(new String[] { "感谢您的分享！", "您的芝麻积分:" + server.sharePoints }, wechatAnswers(BaseResp.ErrCode.ERR_OK));
		// The server logs the share as pyq shareok and credits sharePoints.
		assertEquals(account.code + " pyq shareok", lastShare().usercode + " " + lastShare().type + " " + lastShare().result);
		assertEquals(server.sharePoints, account.points);
	}

	@Test
	public void qqSharesCarryTheServersTitleAndEarnOncePerDay() {
		StubServer.Account account = account("share-qq");
		main m = hub("share-qq");
		sharetofriend s = share(m);
		assertTrue(toastShown("您还未安装微信客户端"));
		// The share title arrives from the server after the screen opens, so the wait reads it
		// from the field before sharing.
		waitFor(() -> server.shareTitle.equals(field(s, "sharetitle")));
		Tencent.shareAnswer = "complete";
		assertArrayEquals(new String[] { "感谢您的分享！", "您的芝麻积分:" + server.sharePoints },
				result(() -> s.findViewById(R.id.img_sharetoqqhy).performClick()));
		assertEquals("shareToQQ", Tencent.lastCall);
		assertEquals(server.shareTitle, Tencent.lastShare.getString("title"));
		assertTrue(Tencent.lastShare.getString("imageUrl").endsWith("/" + server.shareIco));
		assertEquals("QQhy shareok", lastShare().type + " " + lastShare().result);

		// A second good share on the same day is logged but earns nothing, so the points stay at
		// one sharePoints.
		assertArrayEquals(new String[] { "感谢您的分享！", "每天只能获取一次积分,谢谢!" }, result(() -> s.findViewById(R.id.img_sharetoqqkj).performClick()));
		assertEquals("shareToQzone", Tencent.lastCall);
		assertEquals("QQkj shareok", lastShare().type + " " + lastShare().result);
		assertEquals(server.sharePoints, account.points);
	}

	@Test
	public void withoutWechatOrCancelledNothingIsEarned() {
		StubServer.Account account = account("share-no");
		main m = hub("share-no");
		// the exit dialog opens the share screen, which on the first run tries WeChat at once
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok).performClick();
		Intent i = started(m, sharetofriend.class);
		// closeok marks the screen opened from the exit dialog; on that first run it tries WeChat
		// at once, and without WeChat it shows the toast and stays open.
		assertEquals("closeok", i.getStringExtra("sfclose"));
		sharetofriend first = Robolectric.buildActivity(sharetofriend.class, i).setup().get();
		assertTrue(toastShown("您还未安装微信客户端"));
		assertNull(WXAPIFactory.lastReq);
		assertFalse(first.isFinishing());
		// Cancelling gives the dialog encouraging a share for points, and nothing is earned.
		assertArrayEquals(new String[] { "感谢您的关注！", "分享可以赚积分哦！" }, result(() -> click(first, "取消")));

		// opened from the hub, its cancel dialog closes only the screen
		main again = Robolectric.buildActivity(main.class, new Intent(app, main.class)).setup().get();
		sharetofriend closing = share(again);
		assertFalse(closing.isFinishing());
		result(() -> click(closing, "取消"));
		// The dialog's OK finishes the share screen opened from the hub.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_shareresult_ok).performClick();
		assertTrue(closing.isFinishing());

		// QQ cancelled (as without QQ) or failing, WeChat cancelled
		sharetofriend s = share(again);
		// With the default answer, cancel, QQ friends logs sharecancel, and an error answer logs
		// shareerror.
		assertArrayEquals(new String[] { "感谢您的关注！", "分享可以赚积分哦！" }, result(() -> s.findViewById(R.id.img_sharetoqqhy).performClick()));
		assertEquals("QQhy sharecancel", lastShare().type + " " + lastShare().result);
		Tencent.shareAnswer = "error";
		result(() -> s.findViewById(R.id.img_sharetoqqkj).performClick());
		assertEquals("QQkj shareerror", lastShare().type + " " + lastShare().result);
		WXAPIFactory.installed = true;
		// WeChat friends sends a session request rather than a timeline one.
		s.findViewById(R.id.img_sharetowxhy).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);
		assertTrue(s.isFinishing());
		assertArrayEquals(new String[] { "太遗憾了！", "使用中有任何疑问请联系客服QQ:100000001" }, wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL));
		assertEquals("wxhy sharecancel", lastShare().type + " " + lastShare().result);
		// No share was answered as good, so no points were credited.
		assertEquals(0, account.points);
	}
}
