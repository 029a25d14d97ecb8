/*
 * Covers adding wrong-answer questions under Robolectric with native graphics, so bitmaps hold
 * real pixels the tests read back. photo or photophone take or load a picture, ShowPicActivity
 * smears parts of it with pens, ctedit turns it black and white and saves it, and MainActivity
 * uploads it to the stub server and shows the day's counts per subject. CameraWithPicture answers
 * every picture taken with a dark-grey JPEG, and MediaStoreStandIn answers the media store's
 * calls. The @Before empties the server's question list so that counts start at zero.
 */
package com.example.myerrortopic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import server.StubServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = QuestionTest.CameraWithPicture.class)
public class QuestionTest extends AppTest {

	/**
	 * Grey of 0x40 in each channel; the smear tests compare the red channel against 0x40 to tell
	 * untouched pixels from ones painted white.
	 */
	static final int DARK = 0xff404040;

	/** Robolectric's camera, handing over a picture when it takes one (Robolectric's hands over an empty one). */
	@Implements(Camera.class)
	public static class CameraWithPicture extends ShadowCamera {
		@RealObject Camera real;

		/**
		 * Calls only the JPEG callback, passing picture() and the real Camera, so code waiting on
		 * that callback gets a decodable image; the shutter and raw callbacks are never called.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			jpeg.onPictureTaken(picture(), real);
		}
	}

	/** The system's media store, standing in for it: a file it scans keeps its file address. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Answers every call, whatever the method, with arg turned into a file Uri under
		 * EXTRA_STREAM. Registered under MediaStore.AUTHORITY in the gallery test, it lets the
		 * photophone flow go on after the capture; the other operations return null or zero.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A page written in dark grey, as JPEG. */
	static byte[] picture() {
		// 480 by 640 is portrait, which the fit test checks is scaled to the display. JPEG at
		// quality 90 keeps the flat grey only near 0x40, so red-channel checks on decoded pictures
		// use margins such as below 120.
		Bitmap b = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		b.eraseColor(DARK);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		return o.toByteArray();
	}

	static void idle() {
		// Runs everything posted to the paused main looper, so work posted by clicks, and dialogs,
		// appear before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clickIn(Dialog d, String text) {
		// Searches the dialog's decor view for a view showing this text; the assert message names
		// the text when no such view is found.
		View v = withText(d.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		v.performClick();
	}

	static void stroke(View v, float x0, float x1, float y) {
		// All events share time 0. Moves step 10 pixels from x0 up to x1, so 40 to 200 sends 17
		// moves ending at 200, then UP at x1.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (float x = x0; x <= x1; x += 10)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y, 0));
	}

	/** A finger's tap at the middle of the view, through the window it is shown in. */
	static void tap(View root, View v) {
		// Idling first lets layout run so the view has a size and a window position; the assert
		// catches a view not laid out or hidden, whose centre would be meaningless.
		idle();
		assertTrue(v.getWidth() > 0 && v.getHeight() > 0);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Events go to the root rather than the view, so they pass through the window's dispatch
		// like a real finger and reach whatever sits at that point.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	static int red(Bitmap b, int x, int y) {
		// Shifts out blue and green and masks off alpha: 0xff404040 gives 0x40, and white gives
		// 255.
		return (b.getPixel(x, y) >> 16) & 0xff;
	}

	@Before
	public void noQuestions() {
		// Clearing the shared list means the counts MainActivity shows come only from what each
		// test adds.
		server.questions.clear();
	}

	static void question(StubServer.Account a, String subject, LocalDate day) {
		// Adds a question straight to the server without going through the app, dated on the given
		// day so a test can put it inside or outside today's count.
		StubServer.Question q = new StubServer.Question();
		q.usercode = a.code;
		q.subject = subject;
		q.date = day.toString();
		server.questions.add(q);
	}

	@Test
	public void addsAQuestionFromTheCameraToTheServerAndCountsIt() {
		StubServer.Account a = account("xiaoli");
		main h = hub("xiaoli");
		MainActivity m = add(h);
		photo p = next(m, photo.class);

		click(p, "拍照");
		Camera cam = (Camera) field(p, "camera");
		// The shadow camera never focuses by itself; this fires the autofocus callback as a
		// success, after which the crop view being visible shows the grey picture arrived.
		shadowOf(cam).invokeAutoFocusCallback(true, cam);
		assertEquals(View.VISIBLE, p.findViewById(R.id.CropImageView).getVisibility());
		idle();
		click(p, "剪取错题");

		ShowPicActivity s = next(p, ShowPicActivity.class);
		// ShowPicActivity opens with a dialog that has to be dismissed before smearing.
		clickIn(ShadowDialog.getLatestDialog(), "取消");
		// A stroke along y=60 from x 40 to 200 paints white over the grey, so the red at (100,60)
		// goes from 0x40 to 255.
		stroke(s.findViewById(R.id.ivPic), 40, 200, 60);
		assertEquals(255, red((Bitmap) field(s, "bitmap"), 100, 60));
		click(s, "下一步");

		ctedit e = next(s, ctedit.class);
		// The upload button is enabled only after ctedit has processed the picture, and the
		// subject dialog appears because no subject is stored yet; both come later, hence the
		// waits.
		waitFor(() -> e.findViewById(R.id.btn_ctedit_up).isEnabled());
		waitFor(() -> showing("作业") != null);
		Dialog sub = showing("作业");
		clickIn(sub, "单元测试");
		clickIn(sub, "数学");
		click(e, "思路错误");
		((EditText) e.findViewById(R.id.et_ctedit_zsdauto1)).setText("一元一次方程");
		click(e, "保存");

		// The hub's per-subject count updates only after the server accepts the upload, so this
		// wait also covers the round trip.
		waitFor(() -> "数学(1)".equals(text(m, R.id.tv_subject_shuxue)));
		assertEquals(1, server.questions.size());
		StubServer.Question q = server.questions.get(0);
		assertEquals(a.code, q.usercode);
		// Source and subject come from the dialog, the type from its button and the point from the
		// typed text, with the grade last.
		assertEquals("数学 思路错误 一元一次方程 单元测试 七年级上", String.join(" ", q.subject, q.type, q.point, q.source, q.grade));
		// photo is the smeared black-and-white picture and photo2 the original: white where
		// smeared at (100,60), black in the unsmeared grey at (100,200), and the original still
		// dark at the smeared spot.
		Bitmap up = decode(q.photo), orig = decode(q.photo2);
		assertTrue(red(up, 100, 60) > 200);
		assertTrue(red(up, 100, 200) < 60);
		assertTrue(red(orig, 100, 60) < 120);
		// After the save, MainActivity opens the camera again for the next question.
		started(m, photo.class);
	}

	static Bitmap decode(String b64) {
		// The MIME decoder accepts the line breaks that Base64 text may carry.
		byte[] b = java.util.Base64.getMimeDecoder().decode(b64);
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	static Bitmap page(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	static Dialog showing(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the latest dialog is checked, so an older one still showing beneath it is not
		// found; it must also be showing and contain the text.
		return d != null && d.isShowing() && withText(d.getWindow().getDecorView(), text) != null ? d : null;
	}

	/** ctedit as ShowPicActivity opens it, the smeared and the whole picture in MyApp. */
	ctedit edit() {
		// Both keys get 64 by 48 grey pages, small enough for ctedit's processing to finish
		// quickly in the waits below.
		app.setBitmap(page(64, 48, DARK), "phototitle");
		app.setBitmap(page(64, 48, DARK), "photodaan");
		return Robolectric.buildActivity(ctedit.class, new Intent(app, ctedit.class)).setup().get();
	}

	/** ctedit as edit() opens it; picks the subject if asked, saves. */
	ctedit save(String subject) {
		ctedit e = edit();
		// The subject dialog opens only when no subject is stored, so a stored subject lets save
		// skip it.
		boolean ask = app.getsubject().equals("请选择课程");
		waitFor(() -> e.findViewById(R.id.btn_ctedit_up).isEnabled() && (!ask || showing("作业") != null));
		if (ask) {
			Dialog d = showing("作业");
			clickIn(d, "作业");
			clickIn(d, subject);
		}
		click(e, "保存");
		return e;
	}

	/** The hub's add button: MainActivity, which opens the camera. */
	MainActivity add(main h) {
		h.findViewById(R.id.img_home_addnew).performClick();
		return next(h, MainActivity.class);
	}

	@Test
	public void picksFromTheGalleryTheSystemCameraAndCutsBigQuestions() throws Exception {
		account("xiaowang");
		main h = hub("xiaowang");
		photo p = next(add(h), photo.class);
		click(p, "图库");
		// The gallery button starts a GET_CONTENT request, which the test answers with a file
		// written to the cache directory, as a gallery would.
		Intent pick = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File f = new File(app.getCacheDir(), "pick.jpg");
		Files.write(f.toPath(), picture());
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		assertEquals(View.VISIBLE, p.findViewById(R.id.CropImageView).getVisibility());
		idle();

		// Big-question mode makes cutting two steps: cutting the question alone starts nothing,
		// and cutting the answer opens ShowPicActivity with the hint to smear all but the
		// question.
		click(p, "小题/大题");
		assertEquals("dati", app.getphototype());
		click(p, "剪取题目");
		assertNull(shadowOf(p).getNextStartedActivity());
		click(p, "剪取答案");
		ShowPicActivity s = next(p, ShowPicActivity.class);
		assertEquals("涂抹题目以外部分！", text(s, R.id.tv_showpic_tishi));

		// Small-question mode makes the add button open photophone instead of photo.
		click(h, "小题模式");
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		photophone pp = next(add(h), photophone.class);
		Intent cam = shadowOf(pp).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The picture goes to the path photophone gave the camera in EXTRA_OUTPUT, and the result
		// carries no data, as with a camera that wrote to that path.
		Files.write(new File(out.getPath()).toPath(), picture());
		shadowOf(pp).receiveResult(cam, Activity.RESULT_OK, null);
		idle();
		click(pp, "剪取错题");
		next(pp, ShowPicActivity.class);
	}

	@Test
	public void aPortraitPictureFitsTheScreenAndTheSensorsStopWithTheScreen() {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// A light and an orientation sensor are added so photo can register listeners on them; the
		// final assert checks that every one is removed once the screen is destroyed.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		ActivityController<photo> c = Robolectric.buildActivity(photo.class).setup();
		photo p = c.get();
		click(p, "拍照");
		Camera cam = (Camera) field(p, "camera");
		shadowOf(cam).invokeAutoFocusCallback(true, cam);
		Bitmap b = (Bitmap) field(p, "bitmap");
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		// The message shows the bitmap's size when it is larger than the display.
		assertTrue(b.getWidth() + "x" + b.getHeight(), b.getWidth() <= dm.widthPixels && b.getHeight() <= dm.heightPixels);
		click(p, "返回");
		// The lifecycle runs to its end after leaving, so the listener check covers whatever was
		// registered in create or resume.
		c.pause().stop().destroy();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	@Test
	public void theSystemCameraOpensWithStorageUnmounted() {
		// Even with external storage unmounted, photophone still starts the capture intent.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		photophone pp = Robolectric.buildActivity(photophone.class).setup().get();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(pp).getNextStartedActivity().getAction());
	}

	@Test
	public void smearsWithPensUndoesAndGoesFullSize() {
		// On a 320 by 300 page, full screen scales the bitmap up so its height passes 300, and
		// restoring brings it back to 300 within 1.
		app.setBitmap(page(320, 300, DARK), "photoyt");
		ShowPicActivity s = Robolectric.buildActivity(ShowPicActivity.class, new Intent(app, ShowPicActivity.class)).setup().get();
		clickIn(ShadowDialog.getLatestDialog(), "取消");
		click(s, "全屏/还原");
		assertTrue(((Bitmap) field(s, "bitmap")).getHeight() > 300);
		// The full-screen choice asks whether to always go full screen; confirming stores "1" in
		// the app's settings.
		clickIn(showing("以后总是全屏"), "确定");
		assertEquals("1", app.getcttomax());
		click(s, "全屏/还原");
		assertEquals(300, ((Bitmap) field(s, "bitmap")).getHeight(), 1);

		View iv = s.findViewById(R.id.ivPic);
		click(s, "粗笔");
		// The thick pen at y=60 whitens y=80 too, so it reaches at least 20 pixels from the line;
		// undo puts the grey 0x40 back.
		stroke(iv, 40, 200, 60);
		assertEquals(255, red((Bitmap) field(s, "bitmap"), 100, 80));
		click(s, "撤销");
		assertEquals(0x40, red((Bitmap) field(s, "bitmap"), 100, 60));
		click(s, "细笔");
		// The thin pen at y=150 whitens the line but not 20 below, at 170.
		stroke(iv, 40, 200, 150);
		Bitmap b = (Bitmap) field(s, "bitmap");
		assertEquals(255, red(b, 100, 150));
		assertEquals(0x40, red(b, 100, 170));
		// The medium pen at y=250 reaches 10 below the line but not 20.
		click(s, "中笔");
		stroke(iv, 40, 200, 250);
		b = (Bitmap) field(s, "bitmap");
		assertEquals(255, red(b, 100, 250 + 10));
		assertEquals(0x40, red(b, 100, 250 + 20));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void describesWithThresholdsSliderRotationAndPoint() {
		Bitmap t = page(40, 20, 0xff585858);	// grey 83 on the left, 88 on the right
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 20; x++)
				t.setPixel(x, y, 0xff535353);
		app.setBitmap(t, "phototitle");
		app.setBitmap(page(40, 20, DARK), "photodaan");
		// Only created, not started, so the upload button can be seen disabled before processing;
		// it becomes enabled after start and resume.
		ActivityController<ctedit> c = Robolectric.buildActivity(ctedit.class, new Intent(app, ctedit.class)).create();
		ctedit e = c.get();
		assertFalse(e.findViewById(R.id.btn_ctedit_up).isEnabled());
		c.start().resume().visible();
		waitFor(() -> e.findViewById(R.id.btn_ctedit_up).isEnabled());
		// The threshold 86 falls between the halves, so the left 83 turns black and the right 88
		// turns white.
		assertTrue(blackWhite(true, false));	// 中: 86
		waitFor(() -> showing("作业") != null);
		Dialog d = showing("作业");
		clickIn(d, "月考");
		clickIn(d, "英语");
		assertEquals("英语", text(e, R.id.btn_ctedit_subject));
		assertEquals("月考", text(e, R.id.btn_ctedit_laiyuan));

		// At 80 both halves are white, and at 91 both are black.
		click(e, "浅");
		waitFor(() -> blackWhite(false, false));	// 80
		click(e, "深");
		waitFor(() -> blackWhite(true, true));		// 91
		View screen = e.getWindow().getDecorView();
		// Tapping the original thumbnail puts the grey picture back under phototitle, checked at
		// (5,5) in the left half.
		tap(screen, e.findViewById(R.id.img_ctedit_yuantu00));
		assertEquals(0xff535353, app.getBitmap("phototitle").getPixel(5, 5));
		e.findViewById(R.id.iv_ctedit_photo).performClick();
		// Tapping the picture opens a full-size dialog with its own slider and original button,
		// found by its 完成 button.
		Dialog full = showing("完成");
		((SeekBar) full.findViewById(R.id.SeekBar_timu2zhi)).setProgress(13);
		waitFor(() -> blackWhite(true, false));		// 70 + 13: a grey of 83 is black
		tap(full.getWindow().getDecorView(), full.findViewById(R.id.img_ctedit_yuantu));
		assertEquals(0xff535353, app.getBitmap("phototitle").getPixel(5, 5));
		clickIn(full, "完成");

		tap(screen, e.findViewById(R.id.img_ctedit_rote_right));
		// Rotating right turns both 40 by 20 pictures, question and answer, into 20 by 40.
		assertEquals(40, app.getBitmap("phototitle").getHeight());
		assertEquals(40, app.getBitmap("photodaan").getHeight());

		tap(screen, e.findViewById(R.id.img_ctedit_zsdhelp));
		assertNotNull(showing("选择知识点"));
		// Calling wapzsd with a point closes the chooser, and the point is saved third in the text
		// sent.
		e.wapzsd("完形填空");
		idle();
		assertNull(showing("选择知识点"));
		click(e, "典型好题");
		click(e, "保存");
		// The save goes out as a broadcast whose scnr joins nine fields with '~': subject, type
		// and point, then three empty fields, the source seventh, and two empty fields.
		Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("jason.broadcast.action", sent.getAction());
		assertEquals("英语~典型好题~完形填空~~~~月考~~", sent.getStringExtra("scnr"));
		assertTrue(e.isFinishing());
	}

	@Test
	public void refusesToSaveWithoutASubject() {
		ctedit e = edit();
		waitFor(() -> e.findViewById(R.id.btn_ctedit_up).isEnabled() && showing("作业") != null);
		// Backing out of the subject dialog leaves the subject unset.
		showing("作业").onBackPressed();
		click(e, "保存");
		assertTrue(toastShown("请先选择课程！！"));
		// The refusal keeps the screen open, shows the toast and the hint, and sends no broadcast;
		// clicking the hint reopens the subject dialog.
		assertEquals(View.VISIBLE, e.findViewById(R.id.tv_ctedit_txsubject).getVisibility());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		assertFalse(e.isFinishing());
		click(e, "请选择课程");
		clickIn(showing("作业"), "作业");
		clickIn(showing("作业"), "化学");
		click(e, "保存");
		assertTrue(shadowOf(app).getBroadcastIntents().get(0).getStringExtra("scnr").startsWith("化学~"));
		assertTrue(e.isFinishing());
	}

	boolean blackWhite(boolean left, boolean right) {
		Bitmap b = app.getBitmap("phototitle");
		// (5,5) lies in the left 20 columns and (35,5) in the right; true means exactly black and
		// false exactly white, so any grey fails.
		return b.getPixel(5, 5) == (left ? 0xff000000 : 0xffffffff) && b.getPixel(35, 5) == (right ? 0xff000000 : 0xffffffff);
	}

	@Test
	public void showsTodaysCountsAndOpensThatSubjectsQuestions() {
		StubServer.Account a = account("xiaozhao");
		// Two of today's 数学 and one 语文 from yesterday: counts are per day, so 语文 shows 0.
		question(a, "数学", LocalDate.now());
		question(a, "数学", LocalDate.now());
		question(a, "语文", LocalDate.now().minusDays(1));
		MainActivity m = add(hub("xiaozhao"));
		started(m, photo.class);
		waitFor(() -> "数学(2)".equals(text(m, R.id.tv_subject_shuxue)));
		assertEquals("语文(0)", text(m, R.id.tv_subject_yuwen));
		m.findViewById(R.id.img_subject_yuwen).performClick();
		// A subject with no questions today opens nothing, while 数学 opens todayct with the subject
		// and the account's code.
		assertNull(shadowOf(m).getNextStartedActivity());
		m.findViewById(R.id.img_subject_shuxue).performClick();
		Intent i = started(m, todayct.class);
		assertEquals("数学", i.getStringExtra("subject"));
		assertEquals(a.code, i.getStringExtra("dqstucode"));
		todayct t = Robolectric.buildActivity(todayct.class, i).setup().get();
		t.findViewById(R.id.img_today_close).performClick();
		assertTrue(t.isFinishing());
	}

	@Test
	public void aTeacherAddsForAStudent() {
		StubServer.Account t = account("laoshi"), s = account("xuesheng");
		// The teacher type makes the add button ask for a student instead of starting
		// MainActivity; edu_selstu is then given the student's code, name and grade.
		t.usertype = "tch";
		s.teacher = t.code;
		main h = hub("laoshi");
		h.findViewById(R.id.img_home_addnew).performClick();
		assertNotNull(showing("选择"));
		assertNull(shadowOf(h).getNextStartedActivity());
		h.edu_selstu(s.code, "xuesheng", "八年级上");
		MainActivity m = next(h, MainActivity.class);
		assertNull(showing("选择"));
		assertEquals("今日新题(xuesheng)", text(m, R.id.tv_photo_hint));
		// save builds ctedit directly, yet it shows the student's name and uploads under the
		// student's code with the given grade, so the choice is held by the app, not by the
		// intent.
		ctedit e = save("物理");
		assertEquals("填写错题资料(xuesheng)", text(e, R.id.tv_ctedit_hint));
		waitFor(() -> server.questions.size() == 1);
		assertEquals(s.code, server.questions.get(0).usercode);
		assertEquals("八年级上", server.questions.get(0).grade);
	}

	@Test
	public void refusesOverTheDailyCountAndWithoutServer() throws Exception {
		StubServer.Account a = account("xiaosun");
		// Filling the day's free quota makes the next upload refused.
		for (int i = 0; i < server.dailyFree; i++)
			question(a, "数学", LocalDate.now());
		main h = hub("xiaosun");
		MainActivity m = add(h);
		started(m, photo.class);
		save("化学");
		waitFor(() -> toastShown("错题数量超过普通用户上限!"));
		assertEquals(View.VISIBLE, m.findViewById(R.id.reload).getVisibility());
		// The refused question is not stored, so the list holds only the dailyFree ones, 3 here.
		assertEquals(3, server.questions.size());
		// Marking the account paid lifts the limit, and the reload button sends the held question
		// again.
		server.markPaid(a, 30);
		click(m, "重新上传");
		waitFor(() -> server.questions.size() == 4);
		waitFor(() -> "化学(1)".equals(text(m, R.id.tv_subject_huaxue)));
		started(m, photo.class);
		click(m, "返回");

		// Binding port 0 gets a free local port, and closing it right away leaves an address where
		// connections are refused, so the upload fails as it would without a network.
		java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		app.setappurl("127.0.0.1:" + closed.getLocalPort());
		closed.close();
		MainActivity m2 = add(h);
		started(m2, photo.class);
		save("化学");
		waitFor(() -> toastShown("上传失败!请检查网络是否畅通!或重新启动APP"));
		assertEquals(View.VISIBLE, m2.findViewById(R.id.reload).getVisibility());
		assertEquals(4, server.questions.size());
	}

	@Test
	public void signedOutAsksToStartAgain() {
		// With no one signed in, saving leads to a dialog whose OK finishes MainActivity, and
		// nothing is uploaded.
		MainActivity m = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();	// as the reminder opens it
		save("化学");
		idle();
		clickIn(showing("确定"), "确定");
		assertTrue(m.isFinishing());
		assertTrue(server.questions.isEmpty());
	}
}
