/*
 * Tests the hubs' scan button. A QR code is drawn into a made-up NV21 camera frame and fed to
 * CaptureActivity's preview callback, and the result the scanner finishes with is handed back to
 * the hub. The hub then acts on the code by account type: points, web sign-in, adding a teacher,
 * or a sale. Assertions read the stub server's scans, webCodes and accounts, and the toasts the
 * app shows.
 */
package com.example.myerrortopic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import server.StubServer;

public class ScanTest extends AppTest {

	/** A new account of this type, signed in through the login screen, in its hub. */
	private main hub(String name, String usertype) {
		account(name).usertype = usertype;
		return hub(name);
	}

	/** A camera frame (NV21 at the preview size) showing this QR code, or a blank one for null. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size s = camera.getParameters().getPreviewSize();
		// NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane,
		// hence width*height*3/2 bytes; 128 makes the chroma neutral, so the image is grey.
		byte[] nv21 = new byte[s.width * s.height * 3 / 2];
		java.util.Arrays.fill(nv21, (byte) 128);
		BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// Only the luma plane is written, with 16 for dark modules and 235 for light; the code
		// sits in the top-left 300 by 300, so a smaller preview would clip it.
		for (int y = 0; y < s.height; y++)
			for (int x = 0; x < s.width; x++)
				nv21[y * s.width + x] = (byte) (m != null && x < 300 && y < 300 && m.get(x, y) ? 16 : 235);
		return nv21;
	}

	/** Presses the screen's scan button, shows the camera these codes (null: a blank frame; none: leaves by back) and hands the result back. */
	private void scan(Activity hub, String... codes) throws Exception {
		click(hub, "扫一扫");
		Intent req = forResult(hub, CaptureActivity.class);
		// forResult checks that the hub asked CaptureActivity for a result, and the scanner is
		// built with that same request.
		ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class, req).setup();
		CaptureActivity cap = c.get();
		for (String code : codes) {
			// A frame is fed only while the scanner is still open; one that does not decode leaves
			// it open for the next.
			assertFalse(cap.isFinishing());
			shadowOf(cap.camera).invokePreviewCallback(frame(cap.camera, code));
		}
		if (codes.length == 0)
			cap.onBackPressed();
		assertTrue(cap.isFinishing());
		c.pause().stop().destroy();
		// The result code and intent the scanner finished with are delivered to the hub as its
		// answer to the request.
		shadowOf(hub).receiveResult(req, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
	}

	@Test
	public void pointsFromTheScanButton() throws Exception {
		main hub = hub("jf", "stu");
		scan(hub, "scan_jf20240901");
		assertTrue(toastShown("正在获取积分...."));
		waitFor(() -> toastShown("积分获取成功！"));
		// The app's free-money value mirrors the points the server credited for the code.
		assertEquals("" + server.byName("jf").points, app.getFreemoney());
		assertEquals("10", app.getFreemoney());
	}

	@Test
	public void webSignInTeacherAndLeavingAsAStudent() throws Exception {
		main hub = hub("xuesheng", "stu");
		StubServer.Account me = server.byName("xuesheng"), tch = server.addAccount("laoshi", "pw", "");
		tch.usertype = "tch";
		server.webCodes.add("scan_dl777");
		int scans = server.scans.size();

		scan(hub, null, "scan_dl777");	// a frame without a code keeps the scanner open
		waitFor(() -> toastShown("网页登录成功！"));
		StubServer.Scan s = server.scans.get(scans);
		assertEquals("weblogin " + me.code + " scan_dl777", s.type + " " + s.usercode + " " + s.erweima);
		scan(hub, "scan_dl777");	// used up: the page shows a new one
		waitFor(() -> toastShown("登录失败！"));

		scan(hub, "teacher" + tch.code);
		waitFor(() -> toastShown("已添加教师，等待教师确认！"));
		assertEquals(tch.code, me.teacher);

		// A student's sale code and leaving by back both show no toast and send nothing, so the
		// toast count is unchanged and the server saw two scans in all.
		int toasts = ShadowToast.shownToastCount();
		scan(hub, "myidmyid42");	// a student's sale code is not sent
		scan(hub);
		waitFor(() -> true);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(scans + 2, server.scans.size());
		assertEquals("0", app.getFreemoney());
	}

	@Test
	public void salesAccountSubmitsASale() throws Exception {
		main hub = hub("xiaoshou", "saler");
		scan(hub, "myidmyid42");
		waitFor(() -> toastShown("已提交！"));
		StubServer.Scan s = server.scans.get(server.scans.size() - 1);
		assertEquals("sale " + server.byName("xiaoshou").code + " myidmyid42", s.type + " " + s.usercode + " " + s.erweima);
	}

	@Test
	public void codesWithSpacesAndAmpersandsReachTheServerWhole() throws Exception {
		main hub = hub("xiaoshou2", "saler");
		// A space and an & would break a query string if sent raw; the server receiving the code
		// unchanged shows the app encodes it.
		scan(hub, "myidmyid 42&7");
		waitFor(() -> toastShown("已提交！"));
		assertEquals("myidmyid 42&7", server.scans.get(server.scans.size() - 1).erweima);
		server.webCodes.add("scan_dl 7&8");
		scan(Robolectric.buildActivity(home.class).setup().get(), "scan_dl 7&8");	// the home screen signs in to the web too
		waitFor(() -> toastShown("网页登录成功！"));
	}
}
