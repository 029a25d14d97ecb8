/*
 * Sign-in tests: a remembered account signs in by itself on the next start, the 游客 button signs in
 * a guest, an empty form and a wrong password are refused, and names and passwords with spaces and
 * symbols work. A server that fails is reported as a network failure rather than a wrong password.
 */
package com.example.myerrortopic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	@Test
	public void signsInRemembersAndSignsInByItselfNextTime() {
		server.addAccount("xiaoming", "pw123", "13800000001");
		Intent hub = signIn("xiaoming", "pw123");
		assertEquals("xiaoming", hub.getStringExtra("username"));
		assertEquals(server.byName("xiaoming").code, app.getucode());
		assertEquals("xiaoming", prefs().getString("user_wanname", ""));

		// A new sign-in screen fills in the remembered name and opens the hub by itself.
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
		// The refusal comes after the server answers, so the test waits; afterwards the button is
		// usable again and no screen was started.
		waitFor(() -> toastShown("用户名或密码错误!"));
		assertTrue(a.findViewById(R.id.btn_userlogin_login).isEnabled());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void signsInWithASpaceInTheNameAndSymbolsInThePassword() {
		server.addAccount("Li Lei", "a&b#1", "");
		assertEquals("Li Lei", signIn("Li Lei", "a&b#1").getStringExtra("username"));
	}

	@Test
	public void aServerThatFailsIsANetworkFailureNotAWrongPassword() throws Exception {
		// Port 0 takes any free port. The page answers status 200 with an HTML body, so only the
		// body shows that it failed.
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);	// an error page with status 200
		page.createContext("/", ex -> { ex.sendResponseHeaders(200, 0); ex.getResponseBody().write("<html>502</html>".getBytes()); ex.close(); });
		page.start();
		app.setappurl("127.0.0.1:" + page.getAddress().getPort());
		login l = Robolectric.buildActivity(login.class).setup().get();
		waitFor(() -> toastShown("连接到网络失败 !"));
		assertEquals(View.VISIBLE, l.findViewById(R.id.rlay_userlogin_nonet).getVisibility());
		page.stop(0);

		app.setappurl("127.0.0.1:" + server.port());
		l = startLogin();
		ShadowToast.reset();
		// The shared server is stopped to make the guest request fail; finally restarts it so
		// later tests in the class still reach it.
		server.stop();
		try {
			click(l, "游客");
			waitFor(() -> toastShown("连接到网络失败 !"));
		} finally {
			server.start();
		}
		assertTrue(l.findViewById(R.id.btn_userlogin_login).isEnabled());
	}
}
