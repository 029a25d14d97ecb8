package com.example.myerrortopic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {

	@Test
	public void signsInRemembersAndSignsInByItselfNextTime() {
		server.addAccount("xiaoming", "pw123", "13800000001");
		Intent hub = signIn("xiaoming", "pw123");
		assertEquals("xiaoming", hub.getStringExtra("username"));
		assertEquals(server.byName("xiaoming").code, app.getucode());
		assertEquals("xiaoming", prefs().getString("user_wanname", ""));

		login again = Robolectric.buildActivity(login.class).setup().get();
		assertEquals("xiaoming", text(again, R.id.et_userlogin_user));
		started(again, main.class);
	}

	@Test
	public void guestSignsIn() {
		signIn("游客", "");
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
