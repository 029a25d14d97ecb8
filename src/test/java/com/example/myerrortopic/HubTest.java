/*
 * Hub tests sign accounts in through the stub server, build main with the intent login sends, and
 * follow the screens it opens. They cover question counts and tabs, renewal of an expired account,
 * photo mode, the back key, the account page, logout, reminders, support messages, help, version
 * update, PDF download, and passwords with symbols. The open helper keeps the request code of each
 * startActivityForResult so tests can check it. account gives every account a phone of its own
 * because some tests sign in by phone. After each test the server's version goes back to 1 and
 * "1.0", so the update dialog appears only where a test asks for it.
 */
package com.example.myerrortopic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.xiaomi.account.openauth.XiaomiOAuthorize;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.StubServer;

public class HubTest extends AppTest {
	/**
	 * Static, so the counter keeps rising across all tests in the JVM and no two accounts share a
	 * phone. For example, the eighth account gets "1391000" + "0007" = "13910000007".
	 */
	private static int phones = 0;
	/**
	 * Request code of the screen most recently opened by open, checked against 5555 for the
	 * account page.
	 */
	private int request;

	@After
	public void resetServer() {
		// The server is shared, so the newer-version test's values would otherwise make every
		// later login offer an update.
		server.ver = 1;
		server.verTitle = "1.0";
	}

	@Override
	protected StubServer.Account account(String name) {	// each with a phone of its own
		StubServer.Account a = super.account(name);
		a.phone = "1391000" + String.format("%04d", phones++);
		return a;
	}

	/** Clicks the view showing text and starts the screen it asks for with that intent. */
	private <T extends Activity> T open(Activity a, String text, Class<T> screen) {
		click(a, text);
		// This consumes the queued request. A screen started with plain startActivity leaves it
		// null and the next line throws.
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(text, screen.getName(), r.intent.getComponent().getClassName());
		request = r.requestCode;
		return Robolectric.buildActivity(screen, r.intent).setup().get();
	}

	@Test
	public void hubCountsTheQuestionsByPeriodMarksNewMessagesAndSwitchesTabs() {
		StubServer.Account a = account("xiaoli");
		for (int i = 0; i < 3; i++) {	// two of today, one sorted, one reviewed; one of last year
			StubServer.Question q = new StubServer.Question();
			q.usercode = a.code;
			q.date = LocalDate.now().minusDays(i == 2 ? 400 : 0).toString();
			q.point = i == 1 ? "" : "函数";
			q.reviewed = i == 1;
			server.questions.add(q);
		}
		StubServer.Msg msg = new StubServer.Msg();
		msg.to = a.code;
		server.messages.add(msg);
		main m = hub("xiaoli");
		// The counts arrive from the server asynchronously. Trace: i=0 is today with a point, i=1
		// is today with no point and reviewed, i=2 is 400 days back. That gives week, month and
		// term 2 each (i=0 and i=1), unreviewed 2 (i=0 and i=2) and unsorted 1 (i=1).
		waitFor(() -> text(m, R.id.tv_ctsl_week).equals("本周(2)题"));
		assertEquals("本月(2)题", text(m, R.id.tv_ctsl_month));
		assertEquals("本学期(2)题", text(m, R.id.tv_ctsl_grade));
		assertEquals("未复习(2)题", text(m, R.id.tv_ctsl_wfx));
		assertEquals("未整理(1)题", text(m, R.id.tv_ctsl_wzl));
		assertEquals(View.VISIBLE, m.findViewById(R.id.home_newmessage).getVisibility());
		click(m, "新消息");
		WebView mail = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.web_todayct);
		assertTrue(shadowOf(mail).getLastLoadedUrl().contains("/wap/newmail.php?usercode=" + a.code));
		// Opening the mail dialog hides the new-message marker.
		assertEquals(View.INVISIBLE, m.findViewById(R.id.home_newmessage).getVisibility());
		int[] tabs = { R.id.ll_ctcx, R.id.ll_down, R.id.ll_setup, R.id.ll_home };
		int[] icons = { R.id.iv_address, R.id.iv_friend, R.id.iv_setting, R.id.iv_home };
		int[] focus = { R.drawable.ico_homepage_focus, R.drawable.ico_share_focus, R.drawable.ico_viptx_focus, R.drawable.ico_photo_focus };
		// Clicking tab t shows page (t+1)%4: ll_ctcx→1, ll_down→2, ll_setup→3, ll_home→0. Of the
		// four icons, only tab t's shows its focus drawable.
		for (int t = 0; t < 4; t++) {
			m.findViewById(tabs[t]).performClick();
			assertEquals((t + 1) % 4, ((ViewPager) m.findViewById(R.id.vp_content)).getCurrentItem());
			for (int i = 0; i < 4; i++)
				assertEquals(i == t, shadowOf(((ImageView) m.findViewById(icons[i])).getDrawable()).getCreatedFromResId() == focus[i]);
		}
	}

	@Test
	public void onlyAnExpiredAccountIsOfferedRenewal() {
		StubServer.Account old = account("xiaoguo");
		// Yesterday's date makes the account expired when the hub opens.
		old.expiry = LocalDate.now().minusDays(1).toString();
		main m = hub("xiaoguo");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("账号已过期(" + old.expiry + "),是否续费？", ((TextView) d.findViewById(R.id.tv_pay_tishinr)).getText().toString());
		d.findViewById(R.id.btn_pay_ok).performClick();
		started(m, payapp.class);
		server.markPaid(old, 30);
		// Clearing old dialogs means getLatestDialog below can only be one the second hub shows.
		ShadowDialog.reset();
		hub("xiaoguo");
		// A dialog still appears for the paid account, but it is not the renewal prompt, because
		// it lacks the prompt's text view.
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay_tishinr));
	}

	@Test
	public void photoModeDialogSwitchesTheMode() {
		account("xiaopai");
		main m = hub("xiaopai");
		click(m, "拍题模式");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_homephotolx_phone).performClick();
		// The 兼容模式 button stores "1" and the other button stores "0".
		assertEquals("1", app.getphotojr());
		assertTrue(toastShown("拍题模式改为 兼容模式!"));
		click(m, "拍题模式");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_homephotolx_tj).performClick();
		assertEquals("0", app.getphotojr());
	}

	@Test
	public void backKeyHandsOnToSharingOnTheFirstRunElseCountsDownToClose() {
		account("xiaotui");
		Intent hubIntent = signIn("xiaotui", "pw");
		main m = Robolectric.buildActivity(main.class, hubIntent).setup().get();
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok).performClick();
		Intent share = started(m, sharetofriend.class);
		// On the first run, confirming exit opens sharetofriend and finishes the hub.
		assertTrue(m.isFinishing());
		Robolectric.buildActivity(sharetofriend.class, share).setup();	// the share page marks the first run done
		main again = Robolectric.buildActivity(main.class, hubIntent).setup().get();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok).performClick();
		// After the first run, confirming exit starts no screen and shows a countdown instead.
		assertNull(shadowOf(again).getNextStartedActivity());
		TextView count = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_applog_djs);
		// Idling without advancing time runs what is due now, which shows "2秒"; one more second of
		// looper time then shows "1秒".
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2秒", count.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("1秒", count.getText().toString());	// at 0 it ends the JVM by System.exit: the test stops before
	}

	@Test
	public void accountPageShowsTheUserAndOpensItsScreens() {
		StubServer.Account a = account("xiaozhang");
		a.points = 15;
		server.markPaid(a, 30);
		main m = hub("xiaozhang");
		viphome v = open(m, "会员中心", viphome.class);
		// The account page is opened for a result with request code 5555.
		assertEquals(5555, request);
		assertEquals(a.code, text(v, R.id.tv_viphome_wanname));
		assertEquals("年级：   七年级上", text(v, R.id.tv_viphome_grade));
		assertEquals("芝麻积分 :    15    个", text(v, R.id.tv_viphome_freemoney));
		String[] buttons = { "修改年级", "手机号:  " + a.phone, "复习提醒", "客服留言", "使用帮助", "账号有效期:   " + a.expiry,
				"修改密码", "推荐给朋友" };
		Class<?>[] screens = { updategrade.class, addphone.class, smstx.class, uly.class, apphelp.class, payapp.class,
				resetpwd.class, sharetofriend.class };
		for (int i = 0; i < buttons.length; i++) {	// shown texts: phone and expiry
			// getNextStartedActivity consumes each intent, so every click is checked against only
			// the screen it opened; the button text is the failure message.
			click(v, buttons[i]);
			assertEquals(buttons[i], screens[i].getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
		}
		// the hub's fourth page: the same facts and buttons, handled by the hub
		m.findViewById(R.id.ll_setup).performClick();
		assertEquals("xiaozhang", text(m, R.id.tv_viphome_wanname));
		assertEquals("七年级上", text(m, R.id.tv_viphome_grade));
		assertEquals(a.expiry, text(m, R.id.tv_viphome_yxq));
		// On the hub's page, the phone and expiry buttons show just "手机号" and the bare expiry
		// date.
		buttons[1] = "手机号";
		buttons[5] = a.expiry;
		for (int i = 0; i < buttons.length; i++) {
			click(m, buttons[i]);
			assertEquals(buttons[i], screens[i].getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		}
		// a guest can change neither phone nor password
		v = open(hub("游客"), "会员中心", viphome.class);
		assertFalse(v.findViewById(R.id.tv_viphome_sms).isEnabled());
		assertFalse(v.findViewById(R.id.tv_viphome_pwd).isEnabled());
		assertTrue(v.findViewById(R.id.tv_viphome_yxq).isEnabled());
	}

	@Test
	public void logOutForgetsTheSignInAndTheNextStartShowsAnEmptyForm() {
		account("xiaozhou");
		main m = hub("xiaozhou");
		// Concatenation checks both keys at once: "xiaozhou" + "pw".
		assertEquals("xiaozhoupw", prefs().getString("user_wanname", "") + prefs().getString("user_pwd", ""));
		viphome v = open(m, "会员中心", viphome.class);
		click(v, "注销登录");
		// With "?" as the default, an empty result proves both keys are still stored and hold "";
		// a removed key would give "?".
		assertEquals("", prefs().getString("user_wanname", "?") + prefs().getString("user_pwd", "?"));
		// the hub takes this result for its request 5555 and ends the app by System.exit: not delivered here
		assertEquals(5555, request);
		// The result is RESULT_OK and the page is finishing, which is what the hub would act on.
		assertTrue(v.isFinishing() && shadowOf(v).getResultCode() == Activity.RESULT_OK);
		main hub = hub("xiaozhou");
		hub.findViewById(R.id.ll_setup).performClick();
		click(hub, "注销登录");
		// "true" means both keys hold "" and the hub is finishing after logging out from its own
		// page.
		assertEquals("true", prefs().getString("user_wanname", "?") + prefs().getString("user_pwd", "?") + hub.isFinishing());
		login next = startLogin();
		// Three seconds of looper time give an automatic sign-in the chance to start; the form
		// must stay empty and nothing may start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("", text(next, R.id.et_userlogin_user) + text(next, R.id.et_userlogin_pwd));
		assertNull(shadowOf(next).getNextStartedActivity());
	}

	/**
	 * Walks hub → account page → reminders; the hidden progress bar marks the end of loading.
	 */
	private smstx reminders(String name) {
		smstx s = open(open(hub(name), "会员中心", viphome.class), "复习提醒", smstx.class);
		waitFor(() -> s.findViewById(R.id.pgb_smstx).getVisibility() == View.INVISIBLE);
		return s;
	}

	private void days(Activity a, int d1, int d2, String first, String second) {
		((EditText) a.findViewById(d1)).setText(first);
		((EditText) a.findViewById(d2)).setText(second);
		// Cleared so toastShown sees only the toast of this submit.
		ShadowToast.reset();
		click(a, "提交");
	}

	@Test
	public void remindersLoadAndSaveTheTimeAndDays() {
		StubServer.Account a = account("xiaotx");
		smstx s = reminders("xiaotx");
		Spinner time = (Spinner) s.findViewById(R.id.sp_smstx_time);
		assertEquals(33, time.getCount());
		assertEquals("20:00", time.getSelectedItem());
		assertEquals("1 7", text(s, R.id.et_smstx_rq1) + " " + text(s, R.id.et_smstx_rq2));
		// Entry 5 of the 33 times is "08:30", which the server stores below.
		time.setSelection(5);
		days(s, R.id.et_smstx_rq1, R.id.et_smstx_rq2, "3", "10");
		waitFor(() -> toastShown("更新成功"));
		assertEquals("08:30 3 10", a.time + " " + a.day1 + " " + a.day2);
	}

	@Test
	public void reminderDaysMustBeGivenInOrderAndUnderSixty() {
		StubServer.Account a = account("xiaorq");
		smstx s = reminders("xiaorq");
		// Refused: either day empty, first after second, both equal, or second at 60. The pair 5
		// and 59 below is accepted.
		String[][] bad = { { "", "7" }, { "3", "" }, { "5", "3" }, { "5", "5" }, { "5", "60" } };
		for (String[] b : bad) {
			days(s, R.id.et_smstx_rq1, R.id.et_smstx_rq2, b[0], b[1]);
			assertTrue(b[0] + "," + b[1], toastShown("内容填写错误！"));
		}
		days(s, R.id.et_smstx_rq1, R.id.et_smstx_rq2, "5", "59");
		waitFor(() -> toastShown("更新成功"));
		assertEquals("5 59", a.day1 + " " + a.day2);
		// vipsetup (no screen opens it) reads the same with the expiry and phone, and checks the same
		vipsetup v = Robolectric.buildActivity(vipsetup.class).setup().get();
		waitFor(() -> text(v, R.id.et_tx_phone).equals(a.phone));
		// "未开通" shows because this account was never paid.
		assertEquals("账户有效期至：未开通 5 59", text(v, R.id.tv_vipyxq) + " " + text(v, R.id.et_tx_rq1) + " " + text(v, R.id.et_tx_rq2));
		days(v, R.id.et_tx_rq1, R.id.et_tx_rq2, "9", "8");
		assertTrue(toastShown("内容填写错误！"));
		days(v, R.id.et_tx_rq1, R.id.et_tx_rq2, "2", "8");
		waitFor(() -> toastShown("更新成功"));
		assertEquals("2 8", a.day1 + " " + a.day2);
	}

	@Test
	public void messageToSupportIsStored() {
		StubServer.Account a = account("xiaoly");
		uly u = open(open(hub("xiaoly"), "会员中心", viphome.class), "客服留言", uly.class);
		((EditText) u.findViewById(R.id.et_viply)).setText("第3题答案不对");
		click(u, "提交");
		waitFor(() -> text(u, R.id.tv_ly_tx).equals("您的留言已成功提交！谢谢您对我们的关心支持！"));
		StubServer.Msg last = server.messages.get(server.messages.size() - 1);
		assertEquals(a.code + " 第3题答案不对", last.usercode + " " + last.text);
		// The submit button is hidden once the message is stored.
		assertEquals(View.INVISIBLE, u.findViewById(R.id.btn_uly_tj).getVisibility());
		// from vipsetup, which names the user; an empty message is not stored
		uly fromSetup = open(Robolectric.buildActivity(vipsetup.class).setup().get(), "留言", uly.class);
		assertEquals("xiaoly", text(fromSetup, R.id.tv_ly_wanname));
		click(fromSetup, "提交");
		waitFor(() -> text(fromSetup, R.id.tv_ly_tx).equals("提交失败！再试一次"));
		// assertSame shows the failed submit added nothing after the first message.
		assertSame(last, server.messages.get(server.messages.size() - 1));
	}

	@Test
	public void helpPageShowsFromTheHubAndTheAccountPage() {
		account("xiaohelp");
		main m = hub("xiaohelp");
		// Built from the signed-in user's code; startsWith allows further query parameters.
		String help = "http://127.0.0.1:" + server.port() + "/wap/help_wap.php?usercode=" + app.getucode();
		m.findViewById(R.id.ll_down).performClick();
		assertTrue(shadowOf((WebView) m.findViewById(R.id.web_help)).getLastLoadedUrl().startsWith(help));
		m.findViewById(R.id.ll_setup).performClick();
		apphelp h = open(m, "使用帮助", apphelp.class);
		assertTrue(shadowOf((WebView) h.findViewById(R.id.web_help)).getLastLoadedUrl().startsWith(help));
		h = open(open(m, "会员中心", viphome.class), "使用帮助", apphelp.class);
		// Opened from the account page, the help screen shows its hint text.
		assertEquals("使用帮助", text(h, R.id.tv_help_hint));
	}

	@Test
	public void newerVersionIsOfferedLaterKeepsTheFormAndUpdateDownloadsAndOpensIt() throws Exception {
		server.ver = 2;
		server.verTitle = "2.0 错题导出PDF";
		// Run 0 declines the offer and run 1 accepts it, each on a new login screen.
		for (int run = 0; run < 2; run++) {
			login l = Robolectric.buildActivity(login.class).setup().get();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The message ends with a newline and the server's version title.
			assertTrue(shadowOf(d).getMessage().toString().endsWith("\n2.0 错题导出PDF"));
			d.getButton(run == 0 ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(d.isShowing());
			if (run == 0) {
				assertTrue(l.findViewById(R.id.btn_userlogin_login).isEnabled() && l.findViewById(R.id.et_userlogin_user).isShown());
				// Cleared so the next run's waitFor sees that run's dialog, not this one.
				ShadowAlertDialog.reset();
				continue;
			}
			// Accepting shows a progress dialog; it is found by its bar.
			ProgressBar bar = (ProgressBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.update_progress);
			Intent[] install = new Intent[1];
			waitFor(() -> (install[0] = shadowOf(l).getNextStartedActivity()) != null);
			assertEquals(100, bar.getProgress());
			File apk = new File(Environment.getExternalStoragePublicDirectory("mytopic"), "mybook.apk");
			assertEquals(Uri.fromFile(apk) + " application/vnd.android.package-archive", install[0].getData() + " " + install[0].getType());
			// The file saved as mytopic/mybook.apk holds exactly the bytes the server served.
			assertArrayEquals(server.apk, Files.readAllBytes(apk.toPath()));
		}
	}

	@Test
	public void questionPdfIsDownloadedIntoTheAppFolderAndOffered() throws Exception {
		account("xiaopdf");
		byte[] pdf = "%PDF-1.4 错题".getBytes("UTF-8");
		server.pdfs.put("ct7.pdf", pdf);
		main m = hub("xiaopdf");
		m.findViewById(R.id.ll_ctcx).performClick();
		// Calls the page's JavaScript interface directly, as the web page's script would.
		main.JavaScriptInterface page = (main.JavaScriptInterface) shadowOf((WebView) m.findViewById(R.id.web_index))
				.getJavascriptInterface("JSInterface");
		page.downctpdf("http://127.0.0.1:" + server.port() + "/pdf/ct7.pdf");
		Dialog d = ShadowDialog.getLatestDialog();
		TextView done = (TextView) d.findViewById(R.id.tv_pdf_down);
		waitFor(() -> done.getText().toString().startsWith("下载完成: errbook"));
		assertEquals(100, ((ProgressBar) d.findViewById(R.id.pgb_pdf_update)).getProgress());
		// substring(6) drops "下载完成: " (four characters, a colon and a space), leaving the file
		// name that starts with "errbook".
		File f = new File(Environment.getExternalStoragePublicDirectory("mytopic"), done.getText().toString().substring(6));
		assertArrayEquals(pdf, Files.readAllBytes(f.toPath()));
		d.findViewById(R.id.btn_downpdf_open).performClick();
		Intent open = shadowOf(m).getNextStartedActivity();
		assertEquals(Uri.fromFile(f) + " application/pdf", open.getData() + " " + open.getType());
		d.findViewById(R.id.btn_downpdf_sent).performClick();
		// The started intent carries the send intent in EXTRA_INTENT, and the file goes in that
		// intent's EXTRA_STREAM.
		Intent send = (Intent) shadowOf(m).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(f), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// A PDF the server does not have ends in the failure toast.
		page.downctpdf("http://127.0.0.1:" + server.port() + "/pdf/none.pdf");
		waitFor(() -> toastShown("下载失败!"));
	}

	@Test
	public void remindersOpenWithoutTheServerAndRefuseAnOverlongDay() {
		account("xiaowang");
		viphome v = open(hub("xiaowang"), "会员中心", viphome.class);
		app.setappurl("127.0.0.1:1");	// no server answers
		smstx s = open(v, "复习提醒", smstx.class);
		waitFor(() -> s.findViewById(R.id.pgb_smstx).getVisibility() == View.INVISIBLE);
		// The second day is larger than Integer.MAX_VALUE (2147483647); both screens must refuse
		// it with the usual toast even though the server never answered.
		days(s, R.id.et_smstx_rq1, R.id.et_smstx_rq2, "5", "99999999999");
		assertTrue(toastShown("内容填写错误！"));
		vipsetup t = Robolectric.buildActivity(vipsetup.class).setup().get();
		days(t, R.id.et_tx_rq1, R.id.et_tx_rq2, "5", "99999999999");
		assertTrue(toastShown("内容填写错误！"));
	}

	@Test
	public void messageFromANameWithASpaceIsStored() {
		StubServer.Account a = account("xiao ly");
		// Signs in by the account's phone, and the stored message still carries the name with its
		// space.
		uly u = open(open(hub(a.phone), "会员中心", viphome.class), "客服留言", uly.class);
		((EditText) u.findViewById(R.id.et_viply)).setText("谢谢");
		click(u, "提交");
		waitFor(() -> text(u, R.id.tv_ly_tx).equals("您的留言已成功提交！谢谢您对我们的关心支持！"));
		assertEquals("xiao ly", server.messages.get(server.messages.size() - 1).wanname);
	}

	@Test
	public void anAccountWithoutAPasswordOpensTheWebVersion() {
		account("xiaokong").pwd = "";
		main m = Robolectric.buildActivity(main.class, signIn("xiaokong", "")).setup().get();
		click(m, "网页版");
		// With an empty password, the web version's userpwd parameter carries the name "xiaokong".
		assertEquals("xiaokong", shadowOf(m).getNextStartedActivity().getData().getQueryParameter("userpwd"));
	}

	@Test
	public void aPasswordWithSpacesAndAmpersandsReachesTheWebPagesWhole() {
		// The account name is the openid the sign-in answer returns, so that button signs into
		// this account.
		account("mi-openid-9").pwd = "a&b c";
		XiaomiOAuthorize.setAnswer("mi-token", "米粉", "8009", "mi-openid-9");
		login l = startLogin();
		click(l, "小米");
		// Follows login → milogin → main, building each screen from the previous one's intent.
		main m = Robolectric.buildActivity(main.class, started(next(l, milogin.class), main.class)).setup().get();
		// Cleared so later tests do not sign in with this answer.
		XiaomiOAuthorize.setAnswer(null, null, null, null);
		m.findViewById(R.id.ll_ctcx).performClick();
		// getQueryParameter decodes the value, so the check passes only if "&" and the space were
		// encoded and arrive whole.
		assertEquals("a&b c", Uri.parse(shadowOf((WebView) m.findViewById(R.id.web_index)).getLastLoadedUrl()).getQueryParameter("userpwd"));
		click(m, "网页版");
		assertEquals("a&b c", shadowOf(m).getNextStartedActivity().getData().getQueryParameter("userpwd"));
		home h = Robolectric.buildActivity(home.class).setup().get();	// the home screen (nothing opens it) has the same button
		click(h, "网页版");
		assertEquals("a&b c", shadowOf(h).getNextStartedActivity().getData().getQueryParameter("userpwd"));
	}
}
