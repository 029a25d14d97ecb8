/*
 * Tests PushService's notifications and screens that no other screen opens. Opening MainActivity
 * asks to start PushService; the test builds the service from that intent. The service posts one
 * notification for each account added after server.seenAccounts. Other tests build screens
 * directly with the app state set by hand, send orientation events to the shuiping level screen,
 * read the password in appwap's URL, and open the camera screen with storage unmounted.
 */
package com.example.myerrortopic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ImageView;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class NotificationTest extends AppTest {

	@Test
	public void newAccountOnTheServerBecomesANotificationThatOpensTheCamera() {
		server.seenAccounts = server.accounts.size();	// accounts other tests added are old news
		server.addAccount("xiaoli", "pw", "13900000009");
		Robolectric.buildActivity(MainActivity.class).setup();
		// MainActivity starts PushService; the service is built from that same intent and given
		// start id 1.
		Intent svc = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), svc.getComponent().getClassName());
		ServiceController<PushService> s = Robolectric.buildService(PushService.class, svc).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// Title "新注册"; the text names the new account and tapping the notification opens
		// MainActivity.
		assertEquals("新注册", n.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("昵称:xiaoli:"));
		assertEquals(MainActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Destroyed so the next test begins without a running service.
		s.destroy();
	}

	@Test
	public void screensNothingElseStartsOpenWithTheirLayouts() {
		// No sign-in happens here, so the state these screens read is set by hand.
		app.setpaystatus("payed");
		app.setgrade("七年级上");
		app.setuname("游客");
		for (Class<? extends Activity> c : List.of(home.class, appwap.class, fragmentmain.class, softnav.class)) {
			assertNotNull(c.getName(), Robolectric.buildActivity(c).setup().get().getWindow().getDecorView());
		}
		TwoBean bean = new TwoBean();
		// One row of five columns is passed as "data", with "xsh" set to 1.
		bean.ss = new String[][] {{"1", "数学", "", "", ""}};
		Robolectric.buildActivity(ctsltlist.class, new Intent().putExtra("data", bean).putExtra("xsh", 1)).setup();

		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Registered before the level screen is set up, so the screen finds the sensor when it
		// starts.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).addSensor(orientation);
		shuiping level = Robolectric.buildActivity(shuiping.class).setup().get();
		ImageView bubble = level.findViewById(R.id.img_shuiping_photo);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
				.setValues(new float[] {0, 30, 30}).build());
		// Tilted by 30 on two axes, the level shows its "bad" bubble.
		assertEquals(R.drawable.photocorpb_bad, shadowOf(bubble.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theLevelShowsItsCentreWhenHeldLevel() {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).addSensor(orientation);
		ImageView bubble = Robolectric.buildActivity(shuiping.class).setup().get().findViewById(R.id.img_shuiping_photo);
		int[] shown = new int[3];
		float[] z = {0, -30, -10};	// level; tilted past the range; at its end, where the bubble already is at that edge
		for (int i = 0; i < 3; i++) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
					.setValues(new float[] {0, 0, z[i]}).build());
			shown[i] = shadowOf(bubble.getDrawable()).getCreatedFromResId();
		}
		// Level on all axes shows the centre drawable. Tilting past the range and then sitting at
		// its end leave the same drawable.
		assertEquals(R.drawable.photocorpb, shown[0]);
		assertEquals(shown[1], shown[2]);
	}

	@Test
	public void appPageGetsTheWholePassword() {
		server.addAccount("xiaosong", "pw&1", "");
		signIn("xiaosong", "pw&1");
		appwap w = Robolectric.buildActivity(appwap.class).setup().get();
		String page = shadowOf((WebView) w.findViewById(R.id.web_index)).getLastLoadedUrl();
		// The '&' in the password reaches the page's userpwd parameter intact.
		assertEquals("pw&1", Uri.parse(page).getQueryParameter("userpwd"));
	}

	@Test
	public void theServicePollsOnceHoweverOftenTheCameraOpensAndAgainWhenTheSystemRestartsIt() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		server.seenAccounts = server.accounts.size();	// accounts other tests added are old news
		server.addAccount("xiaowang", "pw", "");
		Robolectric.buildActivity(MainActivity.class).setup();
		ServiceController<PushService> s = Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		server.addAccount("xiaozhao", "pw", "");
		Robolectric.buildActivity(MainActivity.class).setup();	// the camera again: the running service is asked to start again
		s.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		// One second of real time lets the service thread run if the repeated start made it poll;
		// the waitFor then pumps the looper once.
		Thread.sleep(1000);
		waitFor(() -> true);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());	// xiaozhao waits for the next period
		s.destroy();
		ServiceController<PushService> again = Robolectric.buildService(PushService.class).create();
		again.get().onStartCommand(null, 0, 3);	// a sticky service restarted by the system gets no intent
		// The restarted service polls again and posts the notification for the second account.
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 2);
		assertTrue(shadowOf(nm).getAllNotifications().stream().anyMatch(n -> n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("昵称:xiaozhao:")));	// ids come from the clock, so order is not kept
		again.destroy();
	}

	@Test
	public void theCameraScreenOpensWithoutStorage() {
		// Unmounted storage undoes the base class's setting; the camera screen is still requested
		// for a result.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		forResult(Robolectric.buildActivity(MainActivity.class).setup().get(), photo.class);
	}
}
