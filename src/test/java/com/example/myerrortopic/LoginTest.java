package com.example.myerrortopic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends AppTest {

	private login startLogin() {
		ActivityController<login> c = Robolectric.buildActivity(login.class).setup();
		login a = c.get();
		waitFor(() -> "1".equals(field(a, "netstatus")));
		return a;
	}

	private void type(login a, String user, String pwd) {
		((EditText) a.findViewById(R.id.et_userlogin_user)).setText(user);
		((EditText) a.findViewById(R.id.et_userlogin_pwd)).setText(pwd);
		a.findViewById(R.id.btn_userlogin_login).performClick();
	}

	private Intent waitForMain(login a) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(main.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	@Test
	public void signsInRemembersAndSignsInByItselfNextTime() {
		server.addAccount("xiaoming", "pw123", "13800000001");
		login a = startLogin();
		type(a, "xiaoming", "pw123");
		Intent main = waitForMain(a);
		assertEquals("xiaoming", main.getStringExtra("username"));
		assertEquals(server.byName("xiaoming").code, app.getucode());
		assertEquals("xiaoming", app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("user_wanname", ""));

		login again = Robolectric.buildActivity(login.class).setup().get();
		assertEquals("xiaoming", ((EditText) again.findViewById(R.id.et_userlogin_user)).getText().toString());
		waitForMain(again);
	}

	@Test
	public void guestSignsIn() {
		login a = startLogin();
		click(a, "游客");
		waitForMain(a);
		assertEquals("游客", app.getuname());
	}

	@Test
	public void emptyNameAndWrongPasswordAreRefused() {
		server.addAccount("xiaohong", "right", "");
		login a = startLogin();
		type(a, "", "");
		assertTrue(toastShown("用户名密码为空！"));
		type(a, "xiaohong", "wrong");
		waitFor(() -> toastShown("用户名或密码错误!"));
		assertTrue(a.findViewById(R.id.btn_userlogin_login).isEnabled());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
