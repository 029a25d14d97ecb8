/*
 * Robolectric tests of the account flows: registration, password reset, school sign-in, grade
 * choice and phone binding. Each test drives the screens' buttons against a StubServer whose
 * accounts it creates and then inspects. Screens started for a result are built directly, and
 * their results are handed back with receiveResult rather than through real navigation. Steps that
 * reach the server run off the UI thread, so each is followed by waitFor on a toast or visible
 * view before asserting. Checks that fail locally assert their toast at once.
 */
package com.example.myerrortopic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import server.StubServer;

public class AccountsTest extends AppTest {

	/**
	 * Sets the EditText found by id directly, without simulating key input.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Presses a button of the sign-in screen and opens the screen it starts for a result. */
	private static <T extends Activity> T open(login l, String button, Class<T> screen) {
		// getNextStartedActivity takes the intent the button started off the queue, so it does not
		// disturb later checks of started screens.
		click(l, button);
		shadowOf(l).getNextStartedActivity();
		// The target screen is built and set up directly, standing in for the activity the button
		// started.
		return Robolectric.buildActivity(screen, forResult(l, screen)).setup().get();
	}

	/** Hands a finished screen's result back to the sign-in screen. */
	private static void back(login l, Activity done) {
		// Waiting until the screen is finishing ensures its result code and intent are final
		// before the sign-in screen's onActivityResult receives them.
		waitFor(done::isFinishing);
		shadowOf(l).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	@Test
	public void registersPicksTermAndGradeAndSignsIn() {
		login l = startLogin();
		userreg r = open(l, "注册", userreg.class);
		type(r, R.id.et_userreg_user, "李小龙");
		type(r, R.id.et_userreg_pwd, "pw1");
		click(r, "注册");
		// Registration has succeeded once the grade panel becomes visible; only then can the
		// account be looked up in the stub.
		waitFor(() -> r.findViewById(R.id.lay_userreg_grade).getVisibility() == View.VISIBLE);
		StubServer.Account a = server.byName("李小龙");
		assertEquals("pw1", a.pwd);
		// The term is picked before the grade, and the stored grade joins them, so 七年级 with 上学期
		// becomes 七年级上.
		click(r, "上学期");
		click(r, "七年级");
		back(l, r);
		assertEquals("七年级上", a.grade);
		// Once the result comes back, the sign-in screen fills in the new name and signs in by
		// itself, reaching the hub with the account's code and grade stored in the app.
		assertEquals("李小龙", text(l, R.id.et_userlogin_user));
		started(l, main.class);
		assertEquals(a.code, app.getucode());
		assertEquals("七年级上", app.getgrade());
	}

	@Test
	public void resetsThePasswordByPhoneAndSignsInWithThePhone() {
		StubServer.Account a = server.addAccount("wangfang", "old", "13900000011");
		login l = startLogin();
		resetpwd r = open(l, "忘记密码", resetpwd.class);
		type(r, R.id.et_repwd_phone, "13900000011");
		click(r, "获取验证码");
		// Waiting for the sent toast ensures the stub has generated the code read on the next
		// line.
		waitFor(() -> toastShown("短信验证码已发送，请注意接收！"));
		type(r, R.id.et_repwd_sms, server.codes.get("13900000011"));
		type(r, R.id.et_repwd_pwd, "new2");
		click(r, "重设密码");
		waitFor(() -> toastShown("密码已重新设置！"));
		back(l, r);
		assertEquals("new2", a.pwd);
		// After a reset, the phone number, not the user name, comes back into the sign-in field
		// and is used to sign in.
		assertEquals("13900000011", text(l, R.id.et_userlogin_user));
		started(l, main.class);
		assertEquals(a.code, app.getucode());
		assertEquals("wangfang", app.getuname());
	}

	@Test
	public void schoolSignInOpensTheHubAndIsRemembered() {
		StubServer.Account a = server.addAccount("赵同学", "s1", "");
		a.school = "实验中学";
		a.usertype = "edu_stu";
		login l = startLogin();
		edulogin e = open(l, "学校", edulogin.class);
		// Picks the student login type; the account's usertype must match it for the sign-in to
		// pass.
		e.findViewById(R.id.lay_edu_stu).performClick();
		type(e, R.id.et_edulogin_edu, "实验中学");
		type(e, R.id.et_edulogin_user, "赵同学");
		type(e, R.id.et_edulogin_pwd, "s1");
		click(e, "登录");
		started(e, main.class);
		// School sign-in goes straight to the hub and also finishes the sign-in screen beneath it.
		assertTrue(l.isFinishing());
		assertEquals(a.code, app.getucode());
		assertEquals("edu_stu", app.getLogintype());

		// A fresh school sign-in screen shows the school, name and login type of the last success,
		// which proves they were persisted.
		edulogin again = Robolectric.buildActivity(edulogin.class).setup().get();
		assertEquals("实验中学", text(again, R.id.et_edulogin_edu));
		assertEquals("赵同学", text(again, R.id.et_edulogin_user));
		assertEquals("edu_stu", field(again, "dltype"));
	}

	@Test
	public void theHubAsksForTheGradeAndKeepsIt() {
		server.addAccount("xinsheng", "pw", "");
		// An account created with no grade makes the hub start the grade screen, which the test
		// then builds.
		main hub = Robolectric.buildActivity(main.class, signIn("xinsheng", "pw")).setup().get();
		updategrade g = next(hub, updategrade.class);
		click(g, "下学期");
		click(g, "高二");
		// The toast joins grade and term, and the new value lands both in the app and in the stub
		// account.
		waitFor(() -> toastShown("年级已更新为:高二下"));
		assertTrue(g.isFinishing());
		assertEquals("高二下", app.getgrade());
		assertEquals("高二下", server.byName("xinsheng").grade);
	}

	@Test
	public void addsAPhoneFromTheAccountPage() {
		StubServer.Account a = server.addAccount("nophone", "pw", "");
		a.grade = "八年级上";
		main hub = Robolectric.buildActivity(main.class, signIn("nophone", "pw")).setup().get();
		click(hub, "会员中心");
		// The account page is built as if started for a result by the hub. Its phone row then
		// starts the bind-phone screen, also for a result.
		viphome v = Robolectric.buildActivity(viphome.class, forResult(hub, viphome.class)).setup().get();
		v.findViewById(R.id.tv_viphome_sms).performClick();
		Intent req = forResult(v, addphone.class);
		addphone p = Robolectric.buildActivity(addphone.class, req).setup().get();
		type(p, R.id.et_addphone_phone, "13700000021");
		click(p, "获取验证码");
		waitFor(() -> toastShown("短信验证码已发送，请注意接收！"));
		type(p, R.id.et_addphone_sms, server.codes.get("13700000021"));
		click(p, "绑定手机");
		waitFor(() -> toastShown("手机号码增加成功！"));
		assertTrue(p.isFinishing());
		assertEquals("13700000021", a.phone);
		assertEquals("13700000021", app.getphone());
		// Handing the bind screen's result back makes the account page redraw its phone line with
		// the new number.
		shadowOf(v).receiveResult(req, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("手机号:  13700000021", text(v, R.id.tv_viphome_sms));
	}

	@Test
	public void registrationRefusesBadNamesPhonesTakenNamesAndAGradeWithoutTerm() {
		// A first registration claims a name that the clash check further down relies on.
		userreg first = Robolectric.buildActivity(userreg.class).setup().get();
		type(first, R.id.et_userreg_user, "first");
		type(first, R.id.et_userreg_pwd, "pw");
		click(first, "注册");
		waitFor(() -> first.findViewById(R.id.lay_userreg_grade).getVisibility() == View.VISIBLE);
		userreg r = Robolectric.buildActivity(userreg.class).setup().get();
		type(r, R.id.et_userreg_pwd, "pw");
		// A one-letter name is rejected before any request, so the toast is asserted without
		// waiting.
		type(r, R.id.et_userreg_user, "a");
		click(r, "注册");
		assertTrue(toastShown("用户名错误!"));
		type(r, R.id.et_userreg_user, "ok_name");
		type(r, R.id.et_userreg_phone, "12345678901");
		click(r, "注册");
		assertTrue(toastShown("手机号错误!"));
		// The phone is cleared so the remaining attempts register without one. A taken name is
		// refused only by the server, hence the wait.
		type(r, R.id.et_userreg_phone, "");
		type(r, R.id.et_userreg_user, "first");
		click(r, "注册");
		waitFor(() -> toastShown("用户名已被注册!"));
		// a second account without a phone is no clash
		type(r, R.id.et_userreg_user, "second");
		click(r, "注册");
		waitFor(() -> r.findViewById(R.id.lay_userreg_grade).getVisibility() == View.VISIBLE);
		// A grade picked with no term is refused without finishing the screen, and the account
		// keeps its unset noselect grade.
		click(r, "一年级");
		assertTrue(toastShown("未选择学期!"));
		assertFalse(r.isFinishing());
		assertEquals("noselect", server.byName("second").grade);
	}

	@Test
	public void resetAndSchoolSignInRefuseUnknownPhonesAndAccounts() {
		resetpwd r = Robolectric.buildActivity(resetpwd.class).setup().get();
		type(r, R.id.et_repwd_phone, "13111111111");
		click(r, "获取验证码");
		waitFor(() -> toastShown("手机号码不正确！"));
		// A phone unknown to the server leaves the send-code button enabled for another try.
		assertTrue(r.findViewById(R.id.btn_repwd_sms).isEnabled());

		StubServer.Account t = server.addAccount("钱老师", "t1", "");
		t.school = "一中";
		t.usertype = "edu_tch";
		edulogin e = Robolectric.buildActivity(edulogin.class).setup().get();
		type(e, R.id.et_edulogin_edu, "一中");
		type(e, R.id.et_edulogin_user, "钱老师");
		click(e, "登录");
		// An empty password is caught locally before any request is sent.
		assertTrue(toastShown("用户名或密码为空！"));
		type(e, R.id.et_edulogin_pwd, "t2");
		click(e, "登录");
		waitFor(() -> toastShown("用户名或密码错误!"));
		// The teacher account is tried with the student type and the right password; the type
		// mismatch fails exactly like a wrong password.
		e.findViewById(R.id.lay_edu_stu).performClick();
		type(e, R.id.et_edulogin_pwd, "t1");
		// The same error toast is already showing, so the count is taken first, and a new toast
		// proves the second attempt was answered.
		int toasts = ShadowToast.shownToastCount();
		click(e, "登录");
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertTrue(toastShown("用户名或密码错误!"));
		// Neither failed attempt started the hub.
		assertNull(shadowOf(e).getNextStartedActivity());
	}

	@Test
	public void gradeAndPhoneRefuseMissingTermTakenPhoneWrongCodeAndNoPhone() {
		server.addAccount("grader", "pw", "13600000031");
		signIn("grader", "pw");
		updategrade g = Robolectric.buildActivity(updategrade.class).setup().get();
		click(g, "三年级");
		assertTrue(toastShown("未选择学期!"));
		assertFalse(g.isFinishing());

		addphone p = Robolectric.buildActivity(addphone.class).setup().get();
		click(p, "绑定手机");
		assertTrue(toastShown("手机号没填写！"));
		type(p, R.id.et_addphone_phone, "13600000031");
		click(p, "获取验证码");
		// The account's own number already belongs to it, so the server refuses to send a code for
		// it.
		waitFor(() -> toastShown("手机号码已被注册！"));
		type(p, R.id.et_addphone_phone, "13600000032");
		click(p, "获取验证码");
		waitFor(() -> toastShown("短信验证码已发送，请注意接收！"));
		type(p, R.id.et_addphone_sms, "12345");
		click(p, "绑定手机");
		// A wrong code is refused at once, and the stored phone stays the old one.
		assertTrue(toastShown("验证码不正确！"));
		assertEquals("13600000031", server.byName("grader").phone);
	}

	@Test
	public void schoolSignInTakesANameWithASpaceAndAPasswordWithSymbols() {
		// A space in the name and an ampersand in the password must survive form encoding to match
		// the stub account.
		StubServer.Account a = server.addAccount("Li Ming", "t&1", "");
		a.school = "No.1 Middle School";
		a.usertype = "edu_tch";
		login l = startLogin();
		edulogin e = open(l, "学校", edulogin.class);
		type(e, R.id.et_edulogin_edu, "No.1 Middle School");
		type(e, R.id.et_edulogin_user, "Li Ming");
		type(e, R.id.et_edulogin_pwd, "t&1");
		click(e, "登录");
		started(e, main.class);
		assertEquals(a.code, app.getucode());
	}

	@Test
	public void resetRefusesAWrongCodeAndAFailedSendCanBeAskedAgain() {
		StubServer.Account a = server.addAccount("forgot", "old", "13900000051");
		resetpwd r = Robolectric.buildActivity(resetpwd.class).setup().get();
		type(r, R.id.et_repwd_phone, "13900000051");
		click(r, "获取验证码");
		waitFor(() -> toastShown("短信验证码已发送，请注意接收！"));
		type(r, R.id.et_repwd_sms, "12345");
		type(r, R.id.et_repwd_pwd, "new");
		click(r, "重设密码");
		assertTrue(toastShown("验证码不正确！"));
		assertEquals("old", a.pwd);

		app.setappurl("127.0.0.1:1");	// no server answers
		r = Robolectric.buildActivity(resetpwd.class).setup().get();
		type(r, R.id.et_repwd_phone, "13900000051");
		click(r, "获取验证码");
		// The reset screen and the bind screen word the connection failure differently, and both
		// re-enable their send-code button afterwards.
		waitFor(() -> toastShown("连接到网络失败 !"));
		assertTrue(r.findViewById(R.id.btn_repwd_sms).isEnabled());
		addphone p = Robolectric.buildActivity(addphone.class).setup().get();
		type(p, R.id.et_addphone_phone, "13600000052");
		click(p, "获取验证码");
		waitFor(() -> toastShown("提交失败！！！"));
		assertTrue(p.findViewById(R.id.btn_addphone_sms).isEnabled());
	}

	@Test
	public void aPhoneTypedWithSpacesIsBound() {
		StubServer.Account a = server.addAccount("spaced", "pw", "");
		signIn("spaced", "pw");
		addphone p = Robolectric.buildActivity(addphone.class).setup().get();
		type(p, R.id.et_addphone_phone, "137 0000 0061");
		click(p, "获取验证码");
		waitFor(() -> toastShown("短信验证码已发送，请注意接收！"));
		// The code is stored under the phone exactly as typed, spaces included, and the bound
		// phone keeps the spaces too.
		type(p, R.id.et_addphone_sms, server.codes.get("137 0000 0061"));
		click(p, "绑定手机");
		waitFor(() -> toastShown("手机号码增加成功！"));
		assertEquals("137 0000 0061", a.phone);
	}
}
