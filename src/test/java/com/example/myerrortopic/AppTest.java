/*
 * Base class for the Robolectric tests. One StubServer is started per test class and shared
 * through a static field. Before each test, MyApp is pointed at that server's port and given the
 * runtime permissions and mounted storage. The static helpers pump the main looper in waitFor,
 * find views by the text they show, and follow the intents activities start. A test can therefore
 * chain startLogin, type or click, started and next to walk from the sign-in screen into the hub.
 * signIn first drains intents that are already queued, so started sees only the one login sends.
 */
package com.example.myerrortopic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import server.StubServer;

/** Runs the app in Robolectric against the stub server, with what the system grants at install. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Shared by every test of a subclass: started once before the first test and stopped after the
	 * last, so accounts and messages added by one test stay on the server for the next.
	 */
	protected static StubServer server;
	protected MyApp app;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StubServer();
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAppAtServer() {
		app = (MyApp) RuntimeEnvironment.getApplication();
		app.setappurl("127.0.0.1:" + server.port());
		// Granted up front so the screens' permission checks pass and no permission dialog
		// interrupts a test.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// Mounted by default so downloads to the public "mytopic" folder work; a test that needs
		// no storage unmounts it after this runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main looper (and the time it waits for) until the condition holds, for ten seconds at most. */
	public static void waitFor(BooleanSupplier condition) {
		// Each round advances looper time by 100 ms and then sleeps 20 ms of real time, which lets
		// background threads talking to the server progress. 500 rounds give at most 50 s of
		// looper time and about 10 s of real time.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			// The condition is checked only after idling, so even a condition that is already true
			// costs one 100 ms step.
			if (condition.getAsBoolean()) return;
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		fail("timed out");
	}

	/** The view showing this text under root, or null. */
	public static View withText(View root, String text) {
		// A depth-first, pre-order search that compares the whole shown text exactly, so the first
		// match in child order wins and a partial text never matches.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** Clicks the view of the activity that shows this text, as a person would. */
	public static void click(Activity a, String text) {
		View v = withText(a.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		v.performClick();
	}

	/** A field of the app's own object, where the screen shows no sign of it. */
	public static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only at the runtime class itself, so the field must be
			// declared in that concrete class and not in a superclass.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static boolean toastShown(String text) {
		// Only the latest toast is compared, so tests call ShadowToast.reset before an action to
		// avoid matching a toast left from an earlier step.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** The text a view of the activity shows. */
	public static String text(Activity a, int id) {
		// An EditText is a TextView, so this also reads what was typed; any other view type throws
		// ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** What login remembers. */
	public SharedPreferences prefs() {
		// The tests read the keys user_wanname and user_pwd from this file to see what a sign-in
		// stored or a logout cleared.
		return app.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/** A new account on the server with the password "pw", in the first term of grade 7. */
	protected StubServer.Account account(String name) {
		// Tests change the returned Account's fields directly (grade here; phone, expiry, password
		// and points elsewhere), and the server answers with those values afterwards.
		StubServer.Account a = server.addAccount(name, "pw", "");
		a.grade = "七年级上";
		return a;
	}

	/** The sign-in screen, once its version check has answered. */
	public static login startLogin() {
		login l = Robolectric.buildActivity(login.class).setup().get();
		// netstatus is read by reflection because the screen shows nothing once the check is done;
		// waitFor fails the test if it never becomes "1".
		waitFor(() -> "1".equals(field(l, "netstatus")));
		return l;
	}

	/** Types the name and password into the sign-in screen and presses its button. */
	public static void type(login l, String name, String pwd) {
		((EditText) l.findViewById(R.id.et_userlogin_user)).setText(name);
		((EditText) l.findViewById(R.id.et_userlogin_pwd)).setText(pwd);
		l.findViewById(R.id.btn_userlogin_login).performClick();
	}

	/** Signs in on the sign-in screen (the guest 游客 by its button) and returns the intent login opens the hub with. */
	public static Intent signIn(String name, String pwd) {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);	// passes over screens started before
		login l = startLogin();
		// name must not be null, because equals is called on it.
		if (name.equals("游客"))
			click(l, "游客");
		else
			type(l, name, pwd);
		return started(l, main.class);
	}

	/** Signs in with the password "pw" and opens the hub with the intent login sends. */
	public static main hub(String name) {
		// Passing login's intent on carries its extras, such as "username", into the hub.
		return Robolectric.buildActivity(main.class, signIn(name, "pw")).setup().get();
	}

	/** Waits for the next screen the activity starts, which must be of this class, and returns its intent. */
	public static Intent started(Activity a, Class<?> screen) {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it took. Each poll consumes one
		// queued intent, so the first non-null intent is the one asserted.
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** That next screen, set up with the intent it was started with. */
	public static <T extends Activity> T next(Activity a, Class<T> screen) {
		return Robolectric.buildActivity(screen, started(a, screen)).setup().get();
	}

	/** The intent of the next screen the activity started for a result, which must be of this class. */
	public static Intent forResult(Activity a, Class<?> screen) {
		// This does not wait, and it throws NullPointerException if nothing was started for a
		// result.
		Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), req.getComponent().getClassName());
		return req;
	}
}
