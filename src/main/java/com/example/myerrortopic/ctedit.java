/*
 * Finishes a wrong-answer record once its photos have been taken. It shows the question photo and
 * a brightened answer photo, binarizes the question photo in the background, and lets the user
 * rotate it or retune the threshold in a full-screen dialog. The user also picks the subject,
 * source, error type and knowledge point. The question photo lives in three places that must stay
 * in step: bitmapnew holds the unprocessed photo, bitmapnew2 the latest binarized copy, and
 * MyApp's "phototitle" slot the version kept on the application object. Every binarization starts
 * from bitmapnew, so a new threshold never stacks on an earlier one. Saving writes no files here:
 * saveup joins the choices with "~", broadcasts them and closes the activity.
 */
package com.example.myerrortopic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint({ "SdCardPath", "SimpleDateFormat" })
public class ctedit extends Activity {
	// ///////录入错题功能定义//////////////////
	private Button btnsdbjexit, btnup, btn_ctedit_laiyuan, kssubject, btn_dbd_0,
			btn_dbd_1, btn_dbd_2;
	// photozp shows the question photo, which is binarized once the first task finishes. photozp2
	// shows the brightened answer photo. Tapping img_ctedit_yuantu00 puts the unprocessed question
	// photo back.
	private ImageView photozp, imgzsdhelp, img_rote_right, photozp2,img_ctedit_yuantu00;
	private TextView tvtestselected, tv_ctedit_hint, tv_checkimgfx;

	private MyApp myApp;
	private ProgressBar pgb_photobz_2zhi;
	// saveup shows a mask when the matching field is missing, and the mask is hidden again when
	// the user touches that control.
	private View vtxsubject, vtxtype, vtxzsd;// 错误提示蒙板
	private SharedPreferences spphone;
	// scnr is the "~"-joined record built in saveup, and phototag is reset to "0" on exit. zsd2 is
	// never assigned in this class, so its slot in scnr stays blank.
	private String myappurl = "", bz = "", photolx = "", dealsubject = "",
			deallevel = "", zsd1 = "", zsd2 = "", zsd3 = "", scnr = "",
			zsdhttp = "", usercode = "", grade = "", aa = "", phototag = "0",
			xxrq = "", xxnr = "", photoall = "0", wanname = "";
	// saveup sends its result on this action string, so a receiver must register for exactly this
	// value to get the record.
	public static final String action = "jason.broadcast.action";

	private Spinner spgrade;
	private RadioButton rb_gn, rb_sl, rb_st, rb_cx, rb_ht;
	private RadioGroup ctlxGroup;
	private AutoCompleteTextView zsdauto1;
	private Dialog zsdDialog;
	private LinearLayout lay_ctedit_dbd;
	private	Vibrator mVibrator01;
	// ///end 录入错题功能定义//录入错题功能定义
	private String gradecode = "99", fisrtxg = "0";
	// subjeccode is the numeric subject id that cyzsdcx sends to the server. It is set by the
	// subject buttons in selsubject and stays 0 until one of them changes the subject.
	private int subjeccode = 0;
	private static Context sContext = null;
	// bitmapnew is the unprocessed question photo and the input to every binarization. bitmapold
	// is the answer photo after the brightness pass in xgimgbri.
	private Bitmap bitmapnew, bitmapold;
	// The background tasks write the binarized question photo here. It is null until the first
	// task finishes, which is why the rotate handler checks it.
	private Bitmap bitmapnew2 = null;
	// onCreate replaces this with the root from getSDPath plus "/mytopic/".
	private String savepath = "/sdcard/mytopic/";// 错题图片存放根路径

	// cyzsdcx puts entries typed "C" in the server reply into myArrayList and entries typed "G"
	// into GzsdArrayList. Each entry maps the key "zsd" to one knowledge point, the shape
	// SimpleAdapter binds from.
	private ArrayList<HashMap<String, String>> myArrayList = new ArrayList<HashMap<String, String>>(),
			GzsdArrayList = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.ctedit);
		mVibrator01 = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		myApp = (MyApp) getApplication();
		myApp.setusetype("fast");
		usercode = myApp.getucode();
		myappurl = myApp.getappurl();
		wanname = myApp.getuname();
		// Uses the root chosen by getSDPath, so the path still resolves when no SD card is
		// mounted.
		savepath = getSDPath() + "/mytopic/";
		spphone = this.getSharedPreferences("userInfo", MODE_PRIVATE);

		grade = myApp.getgrade();
		gradecode = "99";
		// Reads both photos from the application object. The answer photo is brightened once here
		// and kept as a new bitmap.
		bitmapnew = myApp.getBitmap("phototitle");
		bitmapold=xgimgbri(myApp.getBitmap("photodaan"));
		// ///////录入错题功能初始化//////////////////////////
		rb_gn = (RadioButton) findViewById(R.id.rb_ctedit_gn);
		rb_sl = (RadioButton) findViewById(R.id.rb_ctedit_sl);
		rb_st = (RadioButton) findViewById(R.id.rb_ctedit_st);
		rb_cx = (RadioButton) findViewById(R.id.rb_ctedit_cx);
		rb_ht = (RadioButton) findViewById(R.id.rb_ctedit_ht);
		kssubject = (Button) findViewById(R.id.btn_ctedit_subject);
		vtxsubject = findViewById(R.id.tv_ctedit_txsubject);
		vtxtype = findViewById(R.id.v_ctedit_txtype);
		vtxzsd = findViewById(R.id.v_ctedit_zsd);
		tv_ctedit_hint = (TextView) findViewById(R.id.tv_ctedit_hint);
		// The student's name is added to the header only when a student code is set.
		if (!"".equals(myApp.getstudcode())) {
			tv_ctedit_hint.setText("填写错题资料(" + myApp.getstudname() + ")");
		} else {
			tv_ctedit_hint.setText("填写错题资料");
		}
		zsdauto1 = (AutoCompleteTextView) findViewById(R.id.et_ctedit_zsdauto1);
		photozp = (ImageView) findViewById(R.id.iv_ctedit_photo);
		photozp2 = (ImageView) findViewById(R.id.iv_ctedit_photoadd);
		imgzsdhelp = (ImageView) findViewById(R.id.img_ctedit_zsdhelp);
		img_ctedit_yuantu00 = (ImageView) findViewById(R.id.img_ctedit_yuantu00);
		btn_ctedit_laiyuan = (Button) findViewById(R.id.btn_ctedit_laiyuan);
		btnsdbjexit = (Button) findViewById(R.id.btn_ctedit_exit);
		btnup = (Button) findViewById(R.id.btn_ctedit_up);
		tv_checkimgfx = (TextView) findViewById(R.id.tv_ctedit_checkimgfx);
		pgb_photobz_2zhi = (ProgressBar) findViewById(R.id.pgb_ctedit_2zhi);
		btn_dbd_0 = (Button) findViewById(R.id.btn_ctedit_dbd_0);
		btn_dbd_1 = (Button) findViewById(R.id.btn_ctedit_dbd_1);
		btn_dbd_2 = (Button) findViewById(R.id.btn_ctedit_dbd_2);
		img_rote_right = (ImageView) findViewById(R.id.img_ctedit_rote_right);
		lay_ctedit_dbd = (LinearLayout) findViewById(R.id.lay_ctedit_dbd);
		ctlxGroup = (RadioGroup) findViewById(R.id.rg_ctedit_photogroup);
		// Save stays disabled until the first binarization below finishes. imgbwxg's onPostExecute
		// enables it, so a record cannot be saved before "phototitle" holds a binarized photo.
		btnup.setEnabled(false);
		// ///////end 录入错题功能初始化
		btn_ctedit_laiyuan.setText(myApp.gettestname());
		kssubject.setText(myApp.getsubject());
		// Gives initial focus to the save button, so the knowledge-point text box does not start
		// focused.
		btnup.setFocusable(true);
		btnup.setFocusableInTouchMode(true);
		btnup.requestFocus();
		btnup.requestFocusFromTouch();
		photozp.setImageBitmap(bitmapnew);
		photozp2.setImageBitmap(bitmapold);
		// Uses the same threshold as the middle contrast button, so the first result matches the
		// default contrast position.
		int timufazh = 86;
		imgbwxg imgbwxg1 = new imgbwxg(photozp, pgb_photobz_2zhi, btnup,timufazh);
		imgbwxg1.execute(10);

		// After 600 ms the hint text shrinks toward its top-left corner over one second and is
		// hidden. If the subject button still shows its placeholder, the subject picker opens by
		// itself.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AnimationSet animationSet = new AnimationSet(true);
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.2f,
						1.0f, 0.2f, Animation.RELATIVE_TO_SELF, 0.1f,
						Animation.RELATIVE_TO_SELF, 0.1f);
				animationSet.addAnimation(scaleAnimation);
				animationSet.setDuration(1000);
				tv_checkimgfx.startAnimation(animationSet);
				tv_checkimgfx.setVisibility(View.INVISIBLE);

				if (kssubject.getText().toString().trim().equals("请选择课程")) {
					selsubject();
				}
			}
		}, 600);

		// /选择科目

		kssubject.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every control uses this short haptic tick: after a 30 ms pause the motor runs
				// for 30 ms, and -1 means the pattern does not repeat.
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				vtxsubject.setVisibility(View.INVISIBLE);
				selsubject();
			}
		});


		// 选择知识点
		zsdauto1.setDropDownHeight(300);

		// Prefills the knowledge point remembered on the application object, which wapzsd also
		// updates.
		if (!myApp.getzsd().equals("")) {
			zsdauto1.setText(myApp.getzsd());
		}
		zsdauto1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				vtxzsd.setVisibility(View.INVISIBLE);
			}
		});
		// ///////////////////////////获取自定义知识点//////////////////////
		imgzsdhelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				getwapzsd();
			}
		});

		// ///////////恢复原图///////////////////
		img_ctedit_yuantu00.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				// Puts the unprocessed photo back into the "phototitle" slot and the main preview.
				myApp.setBitmap(bitmapnew, "phototitle");
				photozp.setImageBitmap(bitmapnew);
			}
		});
		// 切换界面
		photozp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				timuto2zhi();
			}
		});
		// //关闭窗口
		btnsdbjexit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				// Exit discards the entry: unlike saveup, nothing is broadcast.
				phototag = "0";
				finish();
			}
		});
		// /////////二值化比例///////////////
		btn_dbd_0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				lay_ctedit_dbd
						.setBackgroundResource(R.drawable.ico_2zhi_left);
				int timufazh = 80;
				imgbwxg imgbwxg1 = new imgbwxg(photozp, pgb_photobz_2zhi,
						btnup,timufazh);
				imgbwxg1.execute(10);
			}
		});
		btn_dbd_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				lay_ctedit_dbd
						.setBackgroundResource(R.drawable.ico_2zhi_middle);
				int timufazh = 86;
				imgbwxg imgbwxg1 = new imgbwxg(photozp, pgb_photobz_2zhi,
						btnup,timufazh);
				imgbwxg1.execute(10);
			}
		});
		btn_dbd_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				lay_ctedit_dbd
						.setBackgroundResource(R.drawable.ico_2zhi_right);
				int timufazh = 91;
				imgbwxg imgbwxg1 = new imgbwxg(photozp, pgb_photobz_2zhi,
						btnup,timufazh);
				imgbwxg1.execute(10);
				Toast.makeText(getApplicationContext(), "点击题目图片可进一步调节明暗度！", Toast.LENGTH_LONG)
				.show();
			}
		});
		// 旋转
		img_rote_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				// Rotates the unprocessed photo as well as the binarized one, so later threshold
				// changes and the restore buttons keep the new orientation. Before the first
				// binarization finishes, bitmapnew2 is null and the rotated unprocessed photo is
				// shown instead. Each turn builds a new bitmap, so an 800×600 photo becomes
				// 600×800.
				bitmapnew = rotateBitmap(90, bitmapnew);
				if (bitmapnew2 != null) {
					bitmapnew2 = rotateBitmap(90, bitmapnew2);
					photozp.setImageBitmap(bitmapnew2);
					myApp.setBitmap(bitmapnew2, "phototitle");
				} else {
					photozp.setImageBitmap(bitmapnew);
					myApp.setBitmap(bitmapnew, "phototitle");
				}
				// The answer photo turns together with the question photo so the two stay aligned,
				// and its "photodaan" slot is updated as well.
				bitmapold = rotateBitmap(90, bitmapold);
				myApp.setBitmap(bitmapold, "photodaan");
				photozp2.setImageBitmap(bitmapold);
			}
		});

		// Picking an error type only hides the type mask. saveup reads the choice itself from the
		// radio buttons.
		ctlxGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
						vtxtype.setVisibility(View.INVISIBLE);
					}
				});

		// /////////////////////保存错题//////////////////
		btnup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				saveup();
			}
		});

	}

	// //////////////////////////////选择类型初始化//////////////////////////////
	public void setctlx(View view) {
		// Highlights the checked error-type button and greys the other four. If none is checked,
		// no colour changes. The View parameter gives the method the signature of a layout click
		// handler.
		if (rb_gn.isChecked()) {
			rb_cx.setTextColor(0xffcdcdcd);
			rb_gn.setTextColor(0xff32cd32);
			rb_sl.setTextColor(0xffcdcdcd);
			rb_st.setTextColor(0xffcdcdcd);
			rb_ht.setTextColor(0xffcdcdcd);
		}
		if (rb_sl.isChecked()) {
			rb_cx.setTextColor(0xffcdcdcd);
			rb_gn.setTextColor(0xffcdcdcd);
			rb_sl.setTextColor(0xff32cd32);
			rb_st.setTextColor(0xffcdcdcd);
			rb_ht.setTextColor(0xffcdcdcd);
		}
		if (rb_st.isChecked()) {
			rb_cx.setTextColor(0xffcdcdcd);
			rb_gn.setTextColor(0xffcdcdcd);
			rb_sl.setTextColor(0xffcdcdcd);
			rb_st.setTextColor(0xff32cd32);
			rb_ht.setTextColor(0xffcdcdcd);
		}
		if (rb_cx.isChecked()) {
			rb_cx.setTextColor(0xff32cd32);
			rb_gn.setTextColor(0xffcdcdcd);
			rb_sl.setTextColor(0xffcdcdcd);
			rb_st.setTextColor(0xffcdcdcd);
			rb_ht.setTextColor(0xffcdcdcd);
		}
		if (rb_ht.isChecked()) {
			rb_cx.setTextColor(0xffcdcdcd);
			rb_gn.setTextColor(0xffcdcdcd);
			rb_sl.setTextColor(0xffcdcdcd);
			rb_st.setTextColor(0xffcdcdcd);
			rb_ht.setTextColor(0xff32cd32);
		}

	}
	// //////////////////////////////end选择类型///////////////////

	// //////////////////////////////save记录错题资料/////////////////////////
	public void saveup() {
		// On the first save, the "isnewyh" preference is missing and is set to "oldyh". Later
		// saves leave it alone, and apply writes it in the background.
		if (spphone.getString("isnewyh", "").equals("")) {
			// 编辑文件
			SharedPreferences.Editor editornewyh = spphone.edit();
			editornewyh.putString("isnewyh", "oldyh");
			editornewyh.apply();
		}
		int sfzx = 1;
		// When no type button is checked, photolx falls back to the first type's label, so it
		// always holds a label.
		photolx = rb_gn.getText().toString();
		if (rb_gn.isChecked()) {
			photolx = rb_gn.getText().toString();
			sfzx = 1;
		}
		if (rb_sl.isChecked()) {
			photolx = rb_sl.getText().toString();
			sfzx = 1;
		}
		if (rb_st.isChecked()) {
			photolx = rb_st.getText().toString();
			sfzx = 1;
		}
		if (rb_cx.isChecked()) {
			photolx = rb_cx.getText().toString();
			sfzx = 1;
		}
		if (rb_ht.isChecked()) {
			photolx = rb_ht.getText().toString();
			sfzx = 1;
		}

		// An empty or blank knowledge point is replaced by "无" before saving, so zsd1 always has
		// text.
		if (zsdauto1.getText().toString().trim().equals("")) {
			zsdauto1.setText("无");
		}

		// If the subject button still shows the placeholder text, no subject was chosen, and the
		// save goes to case 2 instead.
		if (kssubject.getText().toString().equals("请选择课程")) {
			sfzx = 2;
		}

		switch (sfzx) {
		case 0:
			Toast.makeText(getApplicationContext(), "未选中错题原因 ！", Toast.LENGTH_LONG)
					.show();
			vtxtype.setVisibility(View.VISIBLE);
			break;
		case 1:
			if (!photoall.equals("99")) {
				zsd1 = zsdauto1.getText().toString();
				zsd3 = "";
				dealsubject = kssubject.getText().toString();
				bz = myApp.getedumr();
				// The fields are joined in a fixed order, each followed by "~": subject, type,
				// zsd1, zsd2, zsd3, bz, test name, grade. For example, subject "数学", type T, point
				// "无", bz "n", source "作业" and grade "g" give "数学~T~无~~~n~作业~g~", because zsd2 and
				// zsd3 are empty.
				scnr = dealsubject + "~" + photolx + "~" + zsd1 + "~" + zsd2
						+ "~" + zsd3 + "~" + bz + "~" + myApp.gettestname()
						+ "~" + grade + "~";
				// The full record and its main parts go out in a broadcast whose "data" extra is
				// "photook". The activity then finishes without storing anything itself.
				Intent intent = new Intent(action);
				intent.putExtra("data", "photook");
				intent.putExtra("dealsubject", dealsubject);
				intent.putExtra("photolx", photolx);
				intent.putExtra("zsd1", zsd1);
				intent.putExtra("grade", grade);
				intent.putExtra("scnr", scnr);
				sendBroadcast(intent);
				finish();
			}
			break;
		case 2:
			Toast.makeText(getApplicationContext(), "请先选择课程！！", Toast.LENGTH_LONG)
					.show();
			// The picker reopens only when myArrayList has entries. The mask over the subject
			// button is shown either way.
			if (myArrayList.size() > 0) {
				selsubject();
			}
			vtxsubject.setVisibility(View.VISIBLE);
			break;
		case 4:
			vtxzsd.setVisibility(View.VISIBLE);
			Toast.makeText(getApplicationContext(), "未输入错题知识点！！", Toast.LENGTH_LONG)
					.show();
			break;
		}
	}
	// ///////////////////////////////endsave记录错题资料//////////////////

	// //////////////////////////wap索取知识点/////////////////////////////
	private void getwapzsd() {
		// Opens a full-screen translucent dialog with a WebView that loads the server's
		// knowledge-point page for the current user, subject and grade. The activity itself is
		// registered as the page's JavaScript object "getnewzsd". zsdDialog is a field so that
		// wapzsd can close it.
		zsdDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		zsdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		zsdDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		zsdDialog.setContentView(R.layout.ctedit_zsd);
		WebView zsdwebview = (WebView) zsdDialog
				.findViewById(R.id.web_getnewzsd);
		Button btn_ctedit_exitzsd = (Button) zsdDialog
				.findViewById(R.id.btn_ctedit_exitzsd);
		zsdwebview.getSettings().setJavaScriptEnabled(true);
		zsdwebview.addJavascriptInterface(this, "getnewzsd");
		Toast.makeText(getApplicationContext(), "正在下载知识点...", Toast.LENGTH_LONG)
				.show();
		zsdwebview.loadUrl("http://" + myappurl
				+ "/appweb/ct_zl_zsd_wap.php?usercode=" + usercode
				+ "&subject=" + myApp.getsubject() + "&grade="
				+ myApp.getgrade());
		btn_ctedit_exitzsd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				zsdDialog.dismiss();
			}
		});
		zsdDialog.show();
	}

	// Takes a knowledge point chosen on the page, writes it to the text box and the application
	// object, and closes the dialog. The work is posted to the UI thread because calls from page
	// JavaScript arrive off the main thread, and views may only be touched on the main thread.
	public void wapzsd(String zsd) {
		final String zsdnr = zsd;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				zsdauto1.setText(zsdnr);
				myApp.setzsd(zsdnr);
				zsdDialog.dismiss();
			}
		});
	}

	// //////////////////////endwap索取知识点/////////////////////////////

	// ////////////选择科目////////////
	private void selsubject() {
		// Builds the subject-and-source picker as a full-screen dialog. Subject buttons set the
		// subject and close it. Source buttons record the source and switch which panels are
		// visible, leaving the dialog open.
		final Dialog suDialog = new Dialog(ctedit.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		suDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		suDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		suDialog.setContentView(R.layout.ctedit_subject);

		Button btn_yuwen = (Button) suDialog
				.findViewById(R.id.btn_ctedit_yuwen);
		Button btn_shuxue = (Button) suDialog
				.findViewById(R.id.btn_ctedit_shuxue);
		Button btn_yingyue = (Button) suDialog
				.findViewById(R.id.btn_ctedit_yingyue);
		Button btn_wuli = (Button) suDialog.findViewById(R.id.btn_ctedit_wuli);
		Button btn_huaxue = (Button) suDialog
				.findViewById(R.id.btn_ctedit_huaxue);
		Button btn_shengwu = (Button) suDialog
				.findViewById(R.id.btn_ctedit_shengwu);
		Button btn_dili = (Button) suDialog.findViewById(R.id.btn_ctedit_dili);
		Button btn_lishi = (Button) suDialog.findViewById(R.id.btn_ctedit_lishi);
		Button btn_sipin = (Button) suDialog.findViewById(R.id.btn_ctedit_sipin);
		Button btn_xinxi = (Button) suDialog.findViewById(R.id.btn_ctedit_xinxi);
		final LinearLayout laykssubsel = (LinearLayout) suDialog
				.findViewById(R.id.lay_subsel);
		final LinearLayout lay_ctedit_ss = (LinearLayout) suDialog
				.findViewById(R.id.lay_ctedit_ss);
		final LinearLayout lay_ctedit_ss2 = (LinearLayout) suDialog
				.findViewById(R.id.layout_ctedit_ss2);
		Button btn_ctly_zy = (Button) suDialog.findViewById(R.id.btn_zuoye);
		Button btn_ctly_dycs = (Button) suDialog.findViewById(R.id.btn_dycs);
		Button btn_ctly_yk = (Button) suDialog.findViewById(R.id.btn_myks);
		Button btn_ctly_qz = (Button) suDialog.findViewById(R.id.btn_qzks);
		Button btn_ctly_mn = (Button) suDialog.findViewById(R.id.btn_moniks);
		Button btn_ctly_qm = (Button) suDialog.findViewById(R.id.btn_qmcs);

		// 教师账号只显示其任教的科目
		if (myApp.getLogintype().equals("edu_tch")) {
			String tchsub = myApp.getedusub().trim();
			String tchsubarray[] = tchsub.split(",");
			System.out.println("tchsub:" + tchsub + " [0]:" + tchsubarray[0]);
			if (!tchsubarray[0].equals("all")) {
				btn_yuwen.setVisibility(View.INVISIBLE);
				btn_shuxue.setVisibility(View.INVISIBLE);
				btn_yingyue.setVisibility(View.INVISIBLE);
				btn_wuli.setVisibility(View.INVISIBLE);
				btn_huaxue.setVisibility(View.INVISIBLE);
				btn_shengwu.setVisibility(View.INVISIBLE);
				btn_dili.setVisibility(View.INVISIBLE);
				btn_lishi.setVisibility(View.INVISIBLE);
				btn_sipin.setVisibility(View.INVISIBLE);
				btn_xinxi.setVisibility(View.INVISIBLE);
				for (int i = 0; i < tchsubarray.length; i++) {
					if (tchsubarray[i].equals("语文")) {
						btn_yuwen.setVisibility(View.VISIBLE);
					}
					if (tchsubarray[i].equals("数学")) {
						btn_shuxue.setVisibility(View.VISIBLE);
					}
					if (tchsubarray[i].equals("英语")) {
						btn_yingyue.setVisibility(View.VISIBLE);
					}
					if (tchsubarray[i].equals("物理")) {
						btn_wuli.setVisibility(View.VISIBLE);
					}
					if (tchsubarray[i].equals("化学")) {
						btn_huaxue.setVisibility(View.VISIBLE);
					}
					if (tchsubarray[i].equals("生物")) {
						btn_shengwu.setVisibility(View.VISIBLE);
					}
					if (tchsubarray[i].equals("历史")) {
						btn_lishi.setVisibility(View.VISIBLE);
					}
					if (tchsubarray[i].equals("地理")) {
						btn_dili.setVisibility(View.VISIBLE);
					}
					if (tchsubarray[i].equals("思品")) {
						btn_sipin.setVisibility(View.VISIBLE);
					}
					if (tchsubarray[i].equals("信息")) {
						btn_xinxi.setVisibility(View.VISIBLE);
					}

				}
			}
		}

		btn_yuwen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each subject button writes its subject to the application object and the main
				// button and sets the numeric code used by cyzsdcx, but only when the subject
				// differs from the current one. The dialog closes either way. The codes do not
				// follow button order (物理 is 8, 生物 is 5), so copy the number from the matching
				// handler when editing.
				if (!myApp.getsubject().equals("语文")) {
					myApp.setsubject("语文");
					kssubject.setText("语文");
					subjeccode = 1;
				}
				suDialog.dismiss();
			}
		});
		btn_shuxue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!myApp.getsubject().equals("数学")) {
					myApp.setsubject("数学");
					kssubject.setText("数学");
					subjeccode = 2;
				}
				suDialog.dismiss();
			}
		});
		btn_yingyue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!myApp.getsubject().equals("英语")) {
					myApp.setsubject("英语");
					kssubject.setText("英语");
					subjeccode = 3;
				}
				suDialog.dismiss();
			}
		});
		btn_wuli.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!myApp.getsubject().equals("物理")) {
					myApp.setsubject("物理");
					kssubject.setText("物理");
					subjeccode = 8;
				}
				suDialog.dismiss();
			}
		});
		btn_huaxue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!myApp.getsubject().equals("化学")) {
					myApp.setsubject("化学");
					kssubject.setText("化学");
					subjeccode = 9;
				}
				suDialog.dismiss();
			}
		});
		btn_shengwu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!myApp.getsubject().equals("生物")) {
					myApp.setsubject("生物");
					kssubject.setText("生物");
					subjeccode = 5;
				}
				suDialog.dismiss();
			}
		});
		btn_lishi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!myApp.getsubject().equals("历史")) {
					myApp.setsubject("历史");
					kssubject.setText("历史");
					subjeccode = 4;
				}
				suDialog.dismiss();
			}
		});
		btn_dili.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!myApp.getsubject().equals("地理")) {
					myApp.setsubject("地理");
					kssubject.setText("地理");
					subjeccode = 6;
				}
				suDialog.dismiss();
			}
		});
		btn_sipin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!myApp.getsubject().equals("思品")) {
					myApp.setsubject("思品");
					kssubject.setText("思品");
					subjeccode = 7;
				}
				suDialog.dismiss();
			}
		});
		btn_xinxi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!myApp.getsubject().equals("信息")) {
					myApp.setsubject("信息");
					kssubject.setText("信息");
					subjeccode = 10;
				}
				suDialog.dismiss();
			}
		});
		// 错题来源
		btn_ctly_zy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Source buttons put the source name on the main button and on the application
				// object, where saveup reads it back through gettestname. They then hide the
				// lay_subsel panel and show the two ss panels.
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				btn_ctedit_laiyuan.setText("作业");
				myApp.setTestname("作业");
				laykssubsel.setVisibility(View.INVISIBLE);
				lay_ctedit_ss.setVisibility(View.VISIBLE);
				lay_ctedit_ss2.setVisibility(View.VISIBLE);
			}
		});
		btn_ctly_dycs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				myApp.setTestname("单元测试");
				btn_ctedit_laiyuan.setText("单元测试");
				laykssubsel.setVisibility(View.INVISIBLE);
				lay_ctedit_ss.setVisibility(View.VISIBLE);
				lay_ctedit_ss2.setVisibility(View.VISIBLE);
			}
		});
		btn_ctly_yk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				myApp.setTestname("月考");
				btn_ctedit_laiyuan.setText("月考");
				laykssubsel.setVisibility(View.INVISIBLE);
				lay_ctedit_ss.setVisibility(View.VISIBLE);
				lay_ctedit_ss2.setVisibility(View.VISIBLE);
			}
		});
		btn_ctly_qz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				myApp.setTestname("期中考试");
				btn_ctedit_laiyuan.setText("期中考试");
				laykssubsel.setVisibility(View.INVISIBLE);
				lay_ctedit_ss.setVisibility(View.VISIBLE);
				lay_ctedit_ss2.setVisibility(View.VISIBLE);
			}
		});
		btn_ctly_mn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				myApp.setTestname("模拟考试");
				btn_ctedit_laiyuan.setText("模拟考试");
				laykssubsel.setVisibility(View.INVISIBLE);
				lay_ctedit_ss.setVisibility(View.VISIBLE);
				lay_ctedit_ss2.setVisibility(View.VISIBLE);
			}
		});
		btn_ctly_qm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				myApp.setTestname("期末考试");
				btn_ctedit_laiyuan.setText("期末考试");
				laykssubsel.setVisibility(View.INVISIBLE);
				lay_ctedit_ss.setVisibility(View.VISIBLE);
				lay_ctedit_ss2.setVisibility(View.VISIBLE);
			}
		});

		suDialog.show();

	}

	// //////////切换题目//////////////////
	private void timuto2zhi() {
		// Opens a full-screen editor for the binarized photo. Its image starts as bitmapnew2, and
		// the three buttons and the seek bar rebinarize bitmapnew into it. Closing copies whatever
		// "phototitle" then holds back into the main preview.
		final Dialog timuDialog = new Dialog(ctedit.this, android.R.style.Theme_Translucent_NoTitleBar);
		timuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		timuDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		timuDialog.setContentView(R.layout.timu2zhi);

		final ImageView img_timu2zhi = (ImageView) timuDialog.findViewById(R.id.img_timu2zhi);
		Button btn_exit_timu2zhi = (Button) timuDialog
				.findViewById(R.id.btn_exit_timu2zhi);
		SeekBar SeekBar_timu2zhi = (SeekBar) timuDialog
				.findViewById(R.id.SeekBar_timu2zhi);
		final ProgressBar pgb_timu_2zhi = (ProgressBar) timuDialog
				.findViewById(R.id.pgb_timu_2zhi);

		ImageView img_ctedit_yuantu = (ImageView) timuDialog
				.findViewById(R.id.img_ctedit_yuantu);
		TextView tv_ctedit_yuantu = (TextView) timuDialog
				.findViewById(R.id.tv_ctedit_yuantu);

		Button btn_ctedit_dbd_0_full = (Button) timuDialog
				.findViewById(R.id.btn_ctedit_dbd_0_full);
		Button btn_ctedit_dbd_1_full = (Button) timuDialog
				.findViewById(R.id.btn_ctedit_dbd_1_full);
		Button btn_ctedit_dbd_2_full = (Button) timuDialog
				.findViewById(R.id.btn_ctedit_dbd_2_full);
		final LinearLayout lay_ctedit_dbd_full = (LinearLayout) timuDialog
				.findViewById(R.id.lay_ctedit_dbd_full);

		img_timu2zhi.setImageBitmap(bitmapnew2);
		btn_exit_timu2zhi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				// Reads back from "phototitle" rather than bitmapnew2, so a restore to the
				// original done inside the dialog also shows on the main screen.
				photozp.setImageBitmap(myApp.getBitmap("phototitle"));
				timuDialog.dismiss();
				// ////////////动画//////////////////
				AnimationSet animationSet = new AnimationSet(true);
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.2f,
						1.0f, 0.2f, Animation.RELATIVE_TO_SELF, 0.1f,
						Animation.RELATIVE_TO_SELF, 0.1f);
				animationSet.addAnimation(scaleAnimation);
				animationSet.setDuration(1200);
				tv_checkimgfx.startAnimation(animationSet);
				tv_checkimgfx.setVisibility(View.INVISIBLE);
				if (kssubject.getText().toString().trim().equals("请选择课程")) {
					selsubject();
				}

			}
		});
		btn_ctedit_dbd_0_full.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				lay_ctedit_dbd_full
						.setBackgroundResource(R.drawable.ico_2zhi_left);
				// Uses the same thresholds as the main-screen buttons, but timu2zhiasyn leaves the
				// save button alone.
				int timufazh = 80;
				timu2zhiasyn timu2zhiasyn1 = new timu2zhiasyn(img_timu2zhi,
						pgb_timu_2zhi,timufazh);
				timu2zhiasyn1.execute(10);
			}
		});
		btn_ctedit_dbd_1_full.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				lay_ctedit_dbd_full
						.setBackgroundResource(R.drawable.ico_2zhi_middle);
				int timufazh = 86;
				timu2zhiasyn timu2zhiasyn1 = new timu2zhiasyn(img_timu2zhi,
						pgb_timu_2zhi,timufazh);
				timu2zhiasyn1.execute(10);
			}
		});
		btn_ctedit_dbd_2_full.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				lay_ctedit_dbd_full
						.setBackgroundResource(R.drawable.ico_2zhi_right);
				int timufazh = 91;
				timu2zhiasyn timu2zhiasyn1 = new timu2zhiasyn(img_timu2zhi,
						pgb_timu_2zhi,timufazh);
				timu2zhiasyn1.execute(10);
			}
		});

		img_ctedit_yuantu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 恢复原图
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				// The icon and its label both restore the unprocessed photo. Only the dialog image
				// changes here; the main preview is updated when the dialog closes.
				myApp.setBitmap(bitmapnew, "phototitle");
				img_timu2zhi.setImageBitmap(bitmapnew);
			}
		});
		tv_ctedit_yuantu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 恢复原图
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				myApp.setBitmap(bitmapnew, "phototitle");
				img_timu2zhi.setImageBitmap(bitmapnew);
			}
		});
		OnSeekBarChangeListener osbcl = new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The threshold is 70 plus the seek bar position, so position 10 gives 80 and
				// position 16 gives the default 86. Every change, including each step of a drag,
				// starts a new task.
				int timufazh =	70+progress;
				timu2zhiasyn timu2zhiasyn1 = new timu2zhiasyn(img_timu2zhi,
						pgb_timu_2zhi,timufazh);
				timu2zhiasyn1.execute(10);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		SeekBar_timu2zhi.setOnSeekBarChangeListener(osbcl);
		timuDialog.show();
	}

	// //二值化异步处理//////////////////////////
	class timu2zhiasyn extends AsyncTask<Integer, Integer, String> {
		private ImageView img2hb;
		private ProgressBar pgb_1;
		private int erzhihuafazh = 80;

		public timu2zhiasyn(ImageView img2hb, ProgressBar pgb_1,int erzhihuafazh) {
			this.img2hb = img2hb;
			this.pgb_1 = pgb_1;
			this.erzhihuafazh=erzhihuafazh;
		}

		@Override
		protected String doInBackground(Integer... param) {
			// Runs off the UI thread and always starts from bitmapnew, so each threshold applies
			// to the original photo, not on top of the previous result.
			bitmapnew2 = imagedeal.newgray2Binary(bitmapnew, erzhihuafazh);
			myApp.setBitmap(bitmapnew2, "phototitle");

			return param[0] + "";
		}

		@Override
		protected void onPostExecute(String result) {
			img2hb.setImageBitmap(bitmapnew2);
			pgb_1.setVisibility(View.INVISIBLE);
			img_rote_right.setEnabled(true);
		}

		@Override
		protected void onPreExecute() {
			pgb_1.setVisibility(View.VISIBLE);
			img_rote_right.setEnabled(false);// 二值化完成前不旋转，免得结果盖掉旋转
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	// //二值化异步处理//////////////////////////
	class imgbwxg extends AsyncTask<Integer, Integer, String> {
		private ImageView img2hb;
		private ProgressBar pgb_1;
		private Button btnup;
		private int erzhihuafazh = 80;
		public imgbwxg(ImageView img2hb, ProgressBar pgb_1, Button btnup,int erzhihuafazh) {
			this.img2hb = img2hb;
			this.pgb_1 = pgb_1;
			this.btnup = btnup;
			this.erzhihuafazh=erzhihuafazh;
		}

		@Override
		protected String doInBackground(Integer... param) {
			bitmapnew2 = imagedeal.newgray2Binary(bitmapnew, erzhihuafazh);
			myApp.setBitmap(bitmapnew2, "phototitle");

			return param[0] + "";
		}

		@Override
		protected void onPostExecute(String result) {
			img2hb.setImageBitmap(bitmapnew2);
			pgb_1.setVisibility(View.INVISIBLE);
			img_rote_right.setEnabled(true);
			btnup.setEnabled(true);
		}

		@Override
		protected void onPreExecute() {
			pgb_1.setVisibility(View.VISIBLE);
			img_rote_right.setEnabled(false);// 二值化完成前不旋转，免得结果盖掉旋转
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

	}

	// Fetches the knowledge-point lists for subjeccode, usercode and gradecode over HTTP and shows
	// them in two grids: C entries in mListView and G entries in GzsdListView. Both progress bars
	// are visible while the request runs.
	class cyzsdcx extends AsyncTask<Integer, Integer, String> {
		private ProgressBar pgb_cteditzsd_custom, pgb_cteditzsd_grade;
		private myGridView mListView, GzsdListView;
		private ArrayAdapter<String> zsdsraa, gradebb;
		String[] books = new String[50];
		String[] gradezsd = new String[1000];

		public cyzsdcx(ProgressBar pgb_cteditzsd_custom,
				ProgressBar pgb_cteditzsd_grade, myGridView mListView,
				myGridView GzsdListView) {
			this.mListView = mListView;
			this.GzsdListView = GzsdListView;
			this.pgb_cteditzsd_custom = pgb_cteditzsd_custom;
			this.pgb_cteditzsd_grade = pgb_cteditzsd_grade;
		}

		@Override
		protected String doInBackground(Integer... param) {
			// Both lists are cleared first, so a failed or non-200 request leaves both grids
			// empty.
			GzsdArrayList.clear();
			myArrayList.clear();
			HttpGet request = new HttpGet("http://" + myappurl
					+ "/cyzsd.php?subject=" + subjeccode + "&usercode="
					+ usercode+"&grade="+gradecode);
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = client
						.execute(request);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String cxresult = EntityUtils.toString(httpResponse
							.getEntity());
					// formatStr re-decodes the body as GBK, and the result is trimmed before
					// parsing.
					cxresult = formatStr(cxresult).trim();
					String cxtemp = "", cxtype = "";
					// The reply is a run of fields, each ended by "|", alternating a type (C or G)
					// and a knowledge point. ii is 1 for the type field and 2 for the point, then
					// resets. For example, "C|a|G|b|" puts a in myArrayList and b in
					// GzsdArrayList. Text after the last "|" is ignored, and because the search
					// starts one past the previous bar, a bar at position 0 is not treated as a
					// separator.
					int index = 0, offset = 0, ii = 1, xsh = 1, xsh2 = 0;
					// 按"|"分隔：类型(C/G)与知识点交替出现
					while (true) {
						index = cxresult.indexOf("|", index + 1);
						if (index == -1)
							break;
						cxtemp = cxresult.substring(offset, index);
						if (ii == 1) {
							// A type field other than C or G keeps the previous type. The next
							// point then goes to that earlier type's list, or nowhere if no type
							// has been seen yet.
							if (cxtemp.trim().equals("C")) {
								cxtype = "C";
							} else if (cxtemp.trim().equals("G")) {
								cxtype = "G";
							}
						} else if (ii == 2) {
							if (cxtype.equals("C")) {
								if (xsh < 1000) {
									xsh = xsh + 1;
								}
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("zsd", cxtemp);
								myArrayList.add(map);
							} else if (cxtype.equals("G")) {
								if (xsh < 1000) {
									xsh2 = xsh2 + 1;
								}
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("zsd", cxtemp);
								GzsdArrayList.add(map);
							}
							ii = 0;
						}
						offset = index + 1;
						ii = ii + 1;
					}
					// Keeps the decoded, trimmed reply.
					zsdhttp = cxresult;
				}
			} catch (IOException e) {
				// Network failures are only printed. The task still completes, and onPostExecute
				// binds the emptied lists.
				System.out.println("no http11111");
			}

			return param[0] + "";
		}

		@Override
		protected void onPostExecute(String result) {
			pgb_cteditzsd_custom.setVisibility(View.INVISIBLE);
			pgb_cteditzsd_grade.setVisibility(View.INVISIBLE);
			// Both grids get fresh SimpleAdapters that put each entry's "zsd" value into the
			// choosezsd view of list_zsd_item.
			SimpleAdapter GzsdAdapter = new SimpleAdapter(ctedit.this,
					GzsdArrayList, R.layout.list_zsd_item,
					new String[] { "zsd" }, new int[] { R.id.choosezsd });
			GzsdListView.setAdapter(GzsdAdapter);
			SimpleAdapter mySimpleAdapter = new SimpleAdapter(ctedit.this,
					myArrayList, R.layout.list_zsd_item,
					new String[] { "zsd" }, new int[] { R.id.choosezsd });

			mListView.setAdapter(mySimpleAdapter);
		}

		@Override
		protected void onPreExecute() {
			pgb_cteditzsd_custom.setVisibility(View.VISIBLE);
			pgb_cteditzsd_grade.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

	}

	// Creates only the last directory level with mkdir, so it returns false when a parent is
	// missing. It returns true when the folder already exists or was just created.
	boolean isFolderExists(String strFolder) {
		File file = new File(strFolder);
		if (!file.exists()) {
			if (file.mkdir()) {
				return true;
			} else
				return false;
		}
		return true;
	}

	// Reverses a wrong decoding. The string's characters go back to bytes one-to-one through
	// ISO-8859-1, and those bytes are read as GBK. This recovers GBK text that was decoded as
	// Latin-1, as EntityUtils.toString does when the response names no charset. Null or empty
	// input gives "".
	public static String formatStr(String str)
			throws UnsupportedEncodingException {
		return ((str != null) && (str.length() != 0)) ? new String(
				str.getBytes("ISO-8859-1"), "gbk") : "";
	}

	// Reports the back key as handled and swallows it, so the activity closes only through the
	// exit button or a save.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Returns a bitmap turned by degree, with filtering enabled. A 90-degree turn swaps width and
	// height.
	public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return bm;
	}

	// /////获取sd根目录
	public String getSDPath() {
		File sdDir = getFilesDir();// sd卡不存在时用应用自己的目录
		// External storage is used only when its state is exactly MEDIA_MOUNTED. Otherwise the
		// app's private files directory is returned.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		return sdDir.toString();
	}

	// /////////////adjust brightness and contrast/////////////////
	private Bitmap xgimgbri(Bitmap yuanct) {
		// Adds 20 to the red, green and blue of every pixel with a contrast factor of 1.0, leaving
		// alpha untouched. Results are clamped to 0–255, so a pixel (100, 150, 250) becomes (120,
		// 170, 255). The array is the 4×5 ColorMatrix layout: for each channel, four scale entries
		// and then an offset.
		float brightness = 20;// 亮度
		float contrast = 1.0f; // 对比度
		ColorMatrix cm = new ColorMatrix();
		cm.set(new float[] { contrast, 0, 0, 0, brightness, 0, contrast, 0, 0,
				brightness, 0, 0, contrast, 0, brightness, 0, 0, 0, contrast, 0 });

		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));

		Matrix matrix = new Matrix();
		// Draws onto a new bitmap of the same size and config, so the caller gets a separate
		// brightened copy.
		Bitmap createBmp = Bitmap.createBitmap(yuanct.getWidth(),
				yuanct.getHeight(), yuanct.getConfig());
		Canvas canvas = new Canvas(createBmp);
		canvas.drawBitmap(yuanct, matrix, paint);

		return createBmp;// 完成
	}
	// /////////////end adjust brightness and contrast/////////////////

}
