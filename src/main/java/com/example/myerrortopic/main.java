/*
 * Hosts the app's four-page home screen. A ViewPager holds the home, mistake-list web, help and
 * account pages, and it is switched either by the bottom tab bar (onClick) or by swiping
 * (onPageSelected); both paths reset the tab icons and record the visible page in dqpage. On
 * creation it reads the signed-in user from the shared MyApp object and the userInfo preferences,
 * may raise new-user, payment or grade-selection screens, and starts a background query that fills
 * the home page counters. Scan results come back through onActivityResult and are routed by prefix
 * to AsyncTasks that send the code to the server and report the reply in a toast. Web pages run in
 * WebViews that keep navigation in place and expose small JavaScript bridges for PDF download and
 * student selection, while most layout-wired button handlers vibrate briefly and start another
 * activity or dialog.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the four tab containers and its own page-change listener for
 * the pager, so tab taps and swipes update the same state fields.
 */
public class main extends Activity implements OnClickListener,
		OnPageChangeListener {
	private LinearLayout ll_home;
	private LinearLayout ll_ctcx;
	private LinearLayout ll_down;
	private LinearLayout ll_setup;
	private ImageView iv_home;
	private ImageView iv_address;
	private ImageView iv_friend;
	private ImageView iv_setting;
	private TextView tv_home;
	private TextView tv_address;
	private TextView tv_friend;
	private TextView tv_setting;
	private ViewPager viewPager;
	private ContentAdapter adapter;
	private List<View> views;
	private String myappurl = "";
	/**
	 * Last scan result from the capture activity; the scan tasks read this field inside
	 * doInBackground rather than taking it as a parameter, so it must still hold the code being
	 * processed when they run.
	 */
	private String ewm = "";
	/**
	 * The value "musttopay" routes photo capture to the payment screen and triggers the renewal
	 * dialog in onCreate; any other value allows capture.
	 */
	private String paystatus = "payed";
	private String userothername = "";
	/**
	 * Set to "1" by showwebct; onPageSelected loads the mistake page only while this is still "0".
	 */
	private String webtag = "0";
	/**
	 * Set to "1" by showhelp; onPageSelected loads the help page only while this is still "0".
	 */
	private String helptag = "0";
	/**
	 * Index of the visible page as a string from "0" to "3"; onKeyDown reads it to decide whether
	 * back opens the exit dialog.
	 */
	private String dqpage = "0";
	private Vibrator mVibrator01;
	private MyApp myApp;
	private SharedPreferences spphone;
	private String usercode = ""; // 用户编码
	private String wanname = ""; // 显示用户名
	private String savepath = "";
	private String grade = ""; // 这是年级名称
	private String gradecode = ""; // 这是年级编码
	private String ctfxtag = "0";
	private String msgrq1 = "";
	private String msgrq2 = "";
	private String userpwd = "";
	private ImageView img_home_addnew;
	private RelativeLayout lay_qxtishi;
	/**
	 * Read once in onCreate; closing the hint dialog saves false to preferences but does not
	 * change this field, so the hint stops appearing only after the activity is created again.
	 */
	private boolean isshowqxtishi; // 添加错题，相机权限提示
	private LinearLayout lay_title_gd;
	/**
	 * Lowered by one on every TimeCount_tishi tick.
	 */
	private int djssj = 11; // 倒计时
	private TimeCount_tishi timehidetish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title and fullscreen window features must be requested before setContentView, otherwise
		// requestWindowFeature throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.mainxml);

		// initView must run before initEvent, because initEvent attaches listeners to the views
		// that initView looks up.
		initView();
		initEvent();
		mVibrator01 = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);

		// 获取myApp里的属性值
		myApp = (MyApp) getApplication();
		// Marks the session as "fast" use before any capture screen can be opened from here.
		myApp.setusetype("fast");
		usercode = myApp.getucode();
		myappurl = myApp.getappurl();
		wanname = myApp.getuname();
		paystatus = myApp.getpaystatus().trim();
		grade = myApp.getgrade();

		// 获取用户信息
		spphone = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		spphone.getString("sharetag", "");

		userothername = myApp.getshowname(); // 获取用户的显示名字
		img_home_addnew = (ImageView) findViewById(R.id.img_home_addnew);
		lay_title_gd = (LinearLayout) findViewById(R.id.lay_title_gd);
		lay_qxtishi = (RelativeLayout) findViewById(R.id.lay_qxtishi);
		isshowqxtishi = spphone.getBoolean("showqxtishi", true);
		// An empty "isnewyh" preference is treated as a first-time user and shows the welcome
		// dialog that offers to photograph a first mistake.
		if (spphone.getString("isnewyh", "").equals("")) {
			shownewyhtx();
		}
		// 是否须要提示付费
		if (paystatus.equals("musttopay")) {
			paytishi();
		} else {
			startFlick(img_home_addnew);
		}
		// 未选择年级时先去选择年级
		if (myApp.getgrade().equals("noselect")) {
			mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
			Intent intent = new Intent();
			intent.setClass(this, updategrade.class);
			startActivity(intent);
		}
		// 执行查询
		new cxyhctsl().execute(10);
	}

	/**
	 * Request 5555 comes from openviphome and 2222 from openscan; request 0 from the grade and
	 * phone screens matches neither branch and is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from the account screen ends this activity and then the whole process.
		if (requestCode == 5555 && resultCode == RESULT_OK) {
			// 退出应用程序
			finish();
			System.exit(0);
		}
		// 扫码结果
		if (requestCode == 2222) {
			ewm = data.getStringExtra("scanresult");
			// The prefix checks are independent ifs, not else-if; the user-type conditions limit
			// sales uploads to "saler" accounts and teacher joins to anyone except "edu_tch", so a
			// "teacher..." code scanned by a student starts addtoteacher.
			if (!ewm.equals("no")) {
				if (ewm.startsWith("scan_jf")) { // 获取积分
					Toast toast = Toast.makeText(getApplicationContext(),
							"正在获取积分....", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// 获取积分
					new getjifen().execute(10);
				}
				if (ewm.startsWith("scan_dl")) { // 网页登录
					Toast toastdl = Toast.makeText(getApplicationContext(),
							"正在网页登录....", Toast.LENGTH_SHORT);
					toastdl.setGravity(Gravity.CENTER, 0, 0);
					toastdl.show();
					// 网页登录
					new ewmlogin().execute(10);
				}
				if (ewm.startsWith("myidmyid")
						&& myApp.getusertype().equals("saler")) { // 销售提交
					Toast toastxs = Toast.makeText(getApplicationContext(),
							"正在上传销售记录....", Toast.LENGTH_SHORT);
					toastxs.setGravity(Gravity.CENTER, 0, 0);
					toastxs.show();
					// 上传销售提交
					new salerxs().execute(10);
				}
				if (ewm.startsWith("teacher")
						&& !myApp.getusertype().equals("edu_tch")) {
					Toast toastxs = Toast.makeText(getApplicationContext(),
							"正在加入到老师....", Toast.LENGTH_SHORT);
					toastxs.setGravity(Gravity.CENTER, 0, 0);
					toastxs.show();
					// 加入到老师
					new addtoteacher().execute(10);
				}
			}
		}
	}

	/**
	 * Called once from onCreate after initView; all four tabs route to this activity's onClick,
	 * and swipes to the page-change callbacks.
	 */
	private void initEvent() {
		ll_home.setOnClickListener(this);
		ll_ctcx.setOnClickListener(this);
		ll_down.setOnClickListener(this);
		ll_setup.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * The order views are added fixes the pager indices used everywhere else: 0 home, 1 mistake
	 * web page, 2 help page, 3 account page.
	 */
	private void initView() {
		ll_home = (LinearLayout) findViewById(R.id.ll_home);
		ll_ctcx = (LinearLayout) findViewById(R.id.ll_ctcx);
		ll_down = (LinearLayout) findViewById(R.id.ll_down);
		ll_setup = (LinearLayout) findViewById(R.id.ll_setup);
		iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_address = (ImageView) findViewById(R.id.iv_address);
		iv_friend = (ImageView) findViewById(R.id.iv_friend);
		iv_setting = (ImageView) findViewById(R.id.iv_setting);
		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_friend = (TextView) findViewById(R.id.tv_friend);
		tv_setting = (TextView) findViewById(R.id.tv_setting);
		viewPager = (ViewPager) findViewById(R.id.vp_content);
		View page_01 = View.inflate(this, R.layout.home, null);
		View page_02 = View.inflate(this, R.layout.appweb, null);
		View page_03 = View.inflate(this, R.layout.downapp, null);
		View page_04 = View.inflate(this, R.layout.viphome, null);
		views = new ArrayList<View>();
		views.add(page_01);
		views.add(page_02);
		views.add(page_03);
		views.add(page_04);
		adapter = new ContentAdapter(views);
		viewPager.setAdapter(adapter);
	}

	/**
	 * Highlights the tapped tab, moves the pager and loads that tab's content; when the page
	 * actually changes, setCurrentItem also fires onPageSelected, which applies its own highlight.
	 */
	@Override
	public void onClick(View v) {
		// 将四个按钮图片设置为灰色
		resetButtons();
		switch (v.getId()) {
		case R.id.ll_home:
			iv_home.setImageResource(R.drawable.ico_photo_focus);
			tv_home.setTextColor(Color.GREEN);
			viewPager.setCurrentItem(0);
			// 设置拍题模式
			if (spphone.getString("lutitype", "") != "") { // 如果不为空，那么就记录拍题模式
				if (spphone.getString("lutitype", "").trim().equals("bzmode")) { // 标准模式
					myApp.setphotojr("0");
					setlutitype("0");
				} else { // 兼容模式
					myApp.setphotojr("1");
					setlutitype("1");
				}
			}
			dqpage = "0";
			break;
		case R.id.ll_ctcx: // 错题查询
			iv_address.setImageResource(R.drawable.ico_homepage_focus);
			tv_address.setTextColor(Color.GREEN);
			viewPager.setCurrentItem(1);
			// Unlike onPageSelected, a tab tap reloads the mistake page every time, whatever
			// webtag holds.
			showwebct();
			dqpage = "1";
			break;
		case R.id.ll_down:
			iv_friend.setImageResource(R.drawable.ico_share_focus);
			tv_friend.setTextColor(Color.GREEN);
			viewPager.setCurrentItem(2);
			mVibrator01 = (Vibrator) getApplication().getSystemService(
					Service.VIBRATOR_SERVICE);
			showhelp();
			dqpage = "2";
			break;
		case R.id.ll_setup:
			iv_setting.setImageResource(R.drawable.ico_viptx_focus);
			tv_setting.setTextColor(Color.GREEN);
			viewPager.setCurrentItem(3);
			mVibrator01 = (Vibrator) getApplication().getSystemService(
					Service.VIBRATOR_SERVICE);
			showuserinfo();
			dqpage = "3";
			break;

		default:
			dqpage = "0";
			break;
		}

	}

	/**
	 * 重置底部文字、图片状态
	 */
	private void resetButtons() {
		// Every tab handler calls this first so that exactly one tab ends up highlighted
		// afterwards.
		iv_home.setImageResource(R.drawable.ico_photo);
		iv_address.setImageResource(R.drawable.ico_homepage);
		iv_friend.setImageResource(R.drawable.ico_share);
		iv_setting.setImageResource(R.drawable.ico_viptx);
		tv_home.setTextColor(0xffcdcdcd);
		tv_address.setTextColor(0xffcdcdcd);
		tv_friend.setTextColor(0xffcdcdcd);
		tv_setting.setTextColor(0xffcdcdcd);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * During a swipe, position is the page at the left edge of the view, so dqpage can briefly
	 * name the page being left; onPageSelected then stores the final value.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		switch (position) {
		case 0:
			dqpage = "0";
			break;
		case 1:
			dqpage = "1";
			break;
		case 2:
			dqpage = "2";
			break;
		case 3:
			dqpage = "3";
			break;
		default:
			break;
		}
	}

	/**
	 * Fires for swipes and for page-changing setCurrentItem calls; help and mistake pages load
	 * lazily the first time, the account page refreshes on every visit, and returning home updates
	 * the teacher label.
	 */
	@Override
	public void onPageSelected(int position) {
		resetButtons();
		switch (position) {
		case 0:
			iv_home.setImageResource(R.drawable.ico_photo_focus);
			tv_home.setTextColor(0xff1b940a);
			dqpage = "0";
			setusertitle();
			break;
		case 1:
			iv_address.setImageResource(R.drawable.ico_homepage_focus);
			tv_address.setTextColor(0xff1b940a);
			if (webtag == "0") {
				showwebct();
			}
			dqpage = "1";
			break;
		case 2:
			iv_friend.setImageResource(R.drawable.ico_share_focus);
			tv_friend.setTextColor(0xff1b940a);
			if (helptag == "0") {
				showhelp();
			}
			dqpage = "2";
			break;
		case 3:
			iv_setting.setImageResource(R.drawable.ico_viptx_focus);
			tv_setting.setTextColor(0xff1b940a);
			showuserinfo();
			dqpage = "3";
			break;
		default:
			dqpage = "0";
			break;
		}

	}

	/**
	 * 教师用户显示教师版标识
	 */
	public void setusertitle() {
		TextView tv_help_hint = (TextView) findViewById(R.id.tv_help_hint);
		if (myApp.getusertype().equals("tch")
				|| myApp.getusertype().equals("edu_tch")) { // 教师版
			tv_help_hint.setText("教师版");
		}
	}

	/**
	 * 拍照新错题
	 * 
	 * @param view
	 */
	public void addnewct(View view) {
		photonewct();
	}

	/**
	 * 拍照新错题
	 */
	public void photonewct() {
		// Pattern means wait 30 ms, vibrate 30 ms, then two zero-length steps; repeat index -1
		// plays it once. Every handler here uses the same pattern.
		mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		// 是否要付费
		if (paystatus.equals("musttopay")) {
			Intent intent = new Intent();
			intent.putExtra("usergrade", gradecode);
			intent.setClass(this, payapp.class);
			startActivity(intent);
		} else {
			// Teachers must choose a student in showstulist before capture; the picker page later
			// opens MainActivity through edu_selstu.
			if (myApp.getusertype().equals("tch")
					|| myApp.getusertype().equals("edu_tch")) { // 教师版，选择学生
				Toast toast = Toast.makeText(getApplicationContext(), "正在加载...",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				showstulist();
			} else { // 普通用户
				// 提示
				Toast toast = Toast.makeText(getApplicationContext(), "正在打开...",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Intent intent = new Intent();
				intent.putExtra("usergrade", gradecode);
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * 扫描二维码
	 * 
	 * @param view
	 */
	public void openscan(View view) {
		// 扫描二维码
		Intent intentewm = new Intent();
		// The result comes back to onActivityResult under request code 2222.
		intentewm.setClass(this, CaptureActivity.class);
		startActivityForResult(intentewm, 2222);
	}

	/**
	 * 新状态显示
	 * 
	 * @param view
	 */
	public void openviphome(View view) {
		mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		Intent intent = new Intent();
		intent.setClass(this, viphome.class);
		startActivityForResult(intent, 5555);
	}

	/**
	 * 设置拍题模式-小题模式
	 * 
	 * @param view
	 */
	public void setphotomodety(View view) {
		myApp.setphototype("xiaoti");
		myApp.setusetype("fast");
		myApp.setphotojr("1");
		Editor editor = spphone.edit(); // 获取编辑器
		editor.putString("lutitype", "tymode");
		// apply updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
	}

	/**
	 * 设置拍题模式-标准模式
	 * 
	 * @param view
	 */
	public void setphotomodebz(View view) {
		myApp.setphotojr("0");
		if (isshowqxtishi) {
			showsetphoto();
		}
		Editor editor = spphone.edit(); // 获取编辑器
		editor.putString("lutitype", "bzmode");
		editor.apply();
	}

	public void setlutitype(String lx) {
		if (lx.equals("0")) { // 标准模式
		}
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (!dqpage.equals("1")) { // 如果不是查看错题界面
				final Dialog exitDialog = new Dialog(this,
						android.R.style.Theme_Translucent_NoTitleBar);
				exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				exitDialog.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				exitDialog.setContentView(R.layout.exitctb);
				Button btn_exit_cancel = (Button) exitDialog
						.findViewById(R.id.btn_exit_cancel);
				Button btn_exit_ok = (Button) exitDialog
						.findViewById(R.id.btn_exit_ok);
				CheckBox box = (CheckBox) exitDialog
						.findViewById(R.id.ckbox_home_share);
				btn_exit_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						exitDialog.dismiss();
						// A stored sharetag of "0" routes the exit through the share screen with
						// sfclose "closeok" and finishes this activity; any other value, including
						// empty, shows the countdown dialog before the process exits.
						if (spphone.getString("sharetag", "").equals("0")) { // 如果要在退出的时候要显示分享
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("sfclose", "closeok");
							intent.putExtras(bundle);
							intent.setClass(main.this, sharetofriend.class);
							startActivity(intent);
							finish();
						} else {
							showapplog();
						}
					}
				});
				btn_exit_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						exitDialog.dismiss();
					}
				});
				exitDialog.show();
			} else { // 否则就是查看错题界面
				flag = false;
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 每天到期的提醒信息
	 */
	private void paytishi() {
		final Dialog paydialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		paydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		paydialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		paydialog.setContentView(R.layout.paytishi);
		Button btn_pay = (Button) paydialog.findViewById(R.id.btn_pay_ok);
		Button btn_cel = (Button) paydialog.findViewById(R.id.btn_pay_cancel);
		TextView tv_pay_tishinr = (TextView) paydialog
				.findViewById(R.id.tv_pay_tishinr);
		tv_pay_tishinr.setText("账号已过期(" + myApp.getyxq() + "),是否续费？");
		btn_pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				Intent intent = new Intent();
				intent.setClass(main.this, payapp.class);
				startActivity(intent);
				paydialog.dismiss();
			}
		});
		btn_cel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				paydialog.cancel();
				Toast.makeText(getApplicationContext(), "未付费用户每天最多上传3道题!",
						Toast.LENGTH_LONG).show();
			}
		});
		paydialog.show();
	}

	/**
	 * 新用户提醒
	 */
	private void shownewyhtx() {
		final Dialog newyhdialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		newyhdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		newyhdialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		newyhdialog.setContentView(R.layout.newyhtx);
		Button btn_newyhtx_ok = (Button) newyhdialog
				.findViewById(R.id.btn_newyhtx_ok);
		Button btn_newyh_cancel = (Button) newyhdialog
				.findViewById(R.id.btn_newyh_cancel);
		ImageView img_addnewyhphoto = (ImageView) newyhdialog
				.findViewById(R.id.img_addnewyh_photo);
		img_addnewyhphoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				photonewct();
				newyhdialog.cancel();
			}
		});
		btn_newyhtx_ok.setOnClickListener(new OnClickListener() { // 确定
					@Override
					public void onClick(View v) {
						photonewct();
						newyhdialog.cancel();
					}
				});
		btn_newyh_cancel.setOnClickListener(new OnClickListener() { // 取消
					@Override
					public void onClick(View v) {
						newyhdialog.cancel();
					}
				});
		newyhdialog.show();
	}

	/**
	 * 显示提示，倒计时结束后退出程序
	 */
	private void showapplog() {
		final Dialog applog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		applog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		applog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		applog.setContentView(R.layout.applog);
		TextView tv_applog_exit = (TextView) applog
				.findViewById(R.id.tv_applog_exit);
		final TextView tv_applog_djs = (TextView) applog
				.findViewById(R.id.tv_applog_djs);
		tv_applog_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.exit(0);
			}
		});
		CountDownTimer timer = new CountDownTimer(3000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so a tick arriving with 2999 ms left shows "2秒".
				tv_applog_djs.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				System.exit(0);
			}
		};
		timer.start();
		applog.show();
	}

	/**
	 * 添加错题，相机权限提示
	 */
	private void showsetphoto() {
		final Dialog camerhelpDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		camerhelpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		camerhelpDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		camerhelpDialog.setContentView(R.layout.setcamerhelp);
		TextView tv_close = (TextView) camerhelpDialog
				.findViewById(R.id.tv_setcamer_close);
		TextView tv_setphoto = (TextView) camerhelpDialog
				.findViewById(R.id.tv_setcamer_set);

		tv_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Editor editorqx = spphone.edit(); // 获取编辑器
				editorqx.putBoolean("showqxtishi", false);
				editorqx.apply(); // 保存信息
				camerhelpDialog.dismiss();
			}
		});

		tv_setphoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						Settings.ACTION_APPLICATION_SETTINGS);
				startActivity(intent);
			}
		});

		camerhelpDialog.show();
	}

	/**
	 * 获取SD卡根目录
	 */
	public String getSDPath() {
		// Starts from the internal files directory and switches to the external storage root only
		// when the state is exactly MEDIA_MOUNTED; a read-only mount counts as absent.
		File sdDir = getFilesDir();// sd卡不存在时用应用自己的目录
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		return (sdDir.toString());
	}

	/**
	 * 查询参数编码
	 */
	private static String encodeParam(String value) {
		// Form-encodes a query value as UTF-8, for example "a b&c" becomes "a+b%26c"; UTF-8 is a
		// charset every Java runtime must support, so the fallback returning the raw value is not
		// expected to run.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 解决乱码问题
	 * 
	 * @param text
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String formatStr(String text)
			throws UnsupportedEncodingException {
		// Assumes the body was decoded as ISO-8859-1, which maps each byte to one char, so
		// getBytes recovers the original bytes and redecodes them as GBK; null or empty text
		// yields "".
		if (text != null && text.length() != 0) {
			return new String(text.getBytes("ISO-8859-1"), "gbk");
		}
		return "";
	}

	/**
	 * 方法描述：闪动动画set方法
	 * 
	 * @param view
	 */
	private void startFlick(View view) { // 闪动
		if (null == view) {
			return;
		}
		// Fades from fully opaque to invisible over 2000 ms and back, reversing forever, so one
		// full blink takes 4 s; stopFlick clears it.
		Animation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(2000);
		alphaAnimation.setInterpolator(new LinearInterpolator());
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(alphaAnimation);
	}

	/**
	 * 方法描述：闪动动画清除方法
	 * 
	 * @param view
	 */
	private void stopFlick(View view) { // 停止
		if (null == view) {
			return;
		}
		view.clearAnimation();
	}

	/**
	 * 付费享受相关功能
	 * 
	 * @param view
	 */
	public void buyapp(View view) {
		mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		Intent intent = new Intent();
		intent.setClass(this, payapp.class);
		startActivity(intent);
	}

	/**
	 * 打开homepage
	 */
	public void openwappage2() {
		// Same URL rules as openhomepage, without a view argument. Personal accounts open the
		// login page in the browser with code, password and a fixed device code; school accounts
		// open the teacher page only for the exact login type "edu_tch" and the student page
		// otherwise.
		mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		Uri uri;
		Intent it;
		// The login type must have at least three characters, since its first three are compared
		// with "edu".
		if (!myApp.getLogintype().substring(0, 3).equals("edu")) { // 非学校版
			// With no stored password, the first ten characters of the user name are stored as the
			// password: a 13-character name keeps its first 10, a 4-character name is used whole.
			if (myApp.getupwd().equals("")) {
				String uname = myApp.getuname();
				myApp.setupwd(uname.substring(0, Math.min(10, uname.length())));
			}
			uri = Uri.parse("http://www.errbook.example/login_app.php?usercode="
					+ encodeParam(usercode) + "&userpwd=" + encodeParam(myApp.getupwd()) + "&dlcode="
					+ "errbookpc");
			it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} else {
			if (myApp.getLogintype().equals("edu_tch")) {
				uri = Uri.parse("http://www.errbook.example/school/"
						+ "tchlogindeal_wap.php?schoolname="
						+ encodeParam(spphone.getString("edu_name", "")) + "&tchpwd="
						+ encodeParam(myApp.getupwd()) + "&tchname=" + encodeParam(wanname));
			} else {
				uri = Uri.parse("http://www.errbook.example/school/"
						+ "stulogindeal_wap.php?schoolname="
						+ encodeParam(spphone.getString("edu_name", "")) + "&stupwd="
						+ encodeParam(myApp.getupwd()) + "&stuname=" + encodeParam(wanname));
			}
			it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
	}

	/**
	 * 打开登录界面
	 * 
	 * @param view
	 */
	public void openhomepage(View view) {
		// Layout click version of openwappage2; both build the same URLs, so a change to one must
		// be mirrored in the other.
		mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		Uri uri;
		Intent it;
		if (!myApp.getLogintype().substring(0, 3).equals("edu")) { // 非学校版
			if (myApp.getupwd().equals("")) {
				String uname = myApp.getuname();
				myApp.setupwd(uname.substring(0, Math.min(10, uname.length())));
			}
			uri = Uri.parse("http://www.errbook.example/login_app.php?usercode="
					+ encodeParam(usercode) + "&userpwd=" + encodeParam(myApp.getupwd()) + "&dlcode="
					+ "errbookpc");
			it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} else {
			if (myApp.getLogintype().equals("edu_tch")) {
				uri = Uri.parse("http://www.errbook.example/school/"
						+ "tchlogindeal_wap.php?schoolname="
						+ encodeParam(spphone.getString("edu_name", "")) + "&tchpwd="
						+ encodeParam(myApp.getupwd()) + "&tchname=" + encodeParam(wanname));
			} else {
				uri = Uri.parse("http://www.errbook.example/school/"
						+ "stulogindeal_wap.php?schoolname="
						+ encodeParam(spphone.getString("edu_name", "")) + "&stupwd="
						+ encodeParam(myApp.getupwd()) + "&stuname=" + encodeParam(wanname));
			}
			it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}

	}

	/**
	 * 要分享给朋友
	 * 
	 * @param view
	 */
	public void sharetoF(View view) {
		// Opens the share screen with sfclose "closeno", unlike the exit path, which passes
		// "closeok" and finishes this activity.
		mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("sfclose", "closeno");
		intent.putExtras(bundle);
		intent.setClass(this, sharetofriend.class);
		startActivity(intent);
	}

	/**
	 * 设置拍题模式
	 * 
	 * @param view
	 */
	public void sethomephotolx(View view) {
		final Dialog jrmodedialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		jrmodedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		jrmodedialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		jrmodedialog.setContentView(R.layout.sethomephontlx);
		final Button btn_tj = (Button) jrmodedialog
				.findViewById(R.id.btn_homephotolx_tj);
		final Button btn_jr = (Button) jrmodedialog
				.findViewById(R.id.btn_homephotolx_phone);
		// The current mode gets the blue background: photojr "0" highlights the quick button, any
		// other value the compatible one.
		if (myApp.getphotojr().equals("0")) { // 快速
			btn_tj.setTextColor(Color.WHITE);
			btn_tj.setBackgroundResource(R.drawable.linebg_blue);
			btn_jr.setTextColor(Color.BLACK);
			btn_jr.setBackgroundResource(R.drawable.linebg2);
		} else { // 兼容
			btn_jr.setTextColor(Color.WHITE);
			btn_jr.setBackgroundResource(R.drawable.linebg_blue);
			btn_tj.setTextColor(Color.BLACK);
			btn_tj.setBackgroundResource(R.drawable.linebg2);
		}

		btn_tj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				// The new mode is stored only in MyApp, not in preferences, so the home tab's
				// saved lutitype can replace it on the next tap.
				myApp.setphotojr("0");
				Toast toast = Toast.makeText(getApplicationContext(),
						"拍题模式改为 快速模式!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// Reopens the new-user dialog so the user can capture straight away in the chosen
				// mode.
				shownewyhtx();
				jrmodedialog.dismiss();
			}
		});
		btn_jr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				myApp.setphotojr("1");
				Toast toast = Toast.makeText(getApplicationContext(),
						"拍题模式改为 兼容模式!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				shownewyhtx();
				jrmodedialog.dismiss();
			}
		});

		jrmodedialog.show();
	}

	public void showhelp() {
		final WebView web_help = (WebView) findViewById(R.id.web_help);
		final ImageView img_help_goback = (ImageView) findViewById(R.id.img_help_goback);
		// Set before loading so that later swipes to this page skip the reload.
		helptag = "1";
		web_help.setWebViewClient(new webViewClient());
		WebSettings webSettings = web_help.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		web_help.getSettings().setJavaScriptEnabled(true);
		// The help page receives the user code and type from the configurable host; the back image
		// below steps through this WebView's own history.
		web_help.loadUrl("http://" + myappurl + "/wap/help_wap.php?usercode="
				+ usercode + "&usertype=" + myApp.getusertype());
		img_help_goback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				web_help.goBack();
			}
		});
	}

	public void showwebct() {
		WebView web_index = (WebView) findViewById(R.id.web_index);
		ProgressBar bar = (ProgressBar) findViewById(R.id.pbar_appweb_jd);
		Toast toast = Toast.makeText(getApplicationContext(), "正在加载错题...",
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		// Set before loading so that onPageSelected skips a second load on later swipes.
		webtag = "1";
		web_index.setWebViewClient(new webViewClient());
		WebSettings webSettings = web_index.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		JavaScriptInterface JSInterface = new JavaScriptInterface(this);
		// Exposes downctpdf to the mistake page under the name "JSInterface"; each call registers
		// the client and bridge again on the same WebView.
		web_index.addJavascriptInterface(JSInterface, "JSInterface");
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		web_index.getSettings().setJavaScriptEnabled(true);
		// Signs in through the login page with the fixed app device code so the list opens already
		// authenticated.
		web_index.loadUrl("http://www.errbook.example/login_app.php?usercode="
				+ encodeParam(usercode) + "&userpwd=" + encodeParam(myApp.getupwd()) + "&dlcode="
				+ "errbookapp");
	}

	public void showuserinfo() {
		TextView tv_viphome_wanname = (TextView) findViewById(R.id.tv_viphome_wanname);
		TextView tv_viphome_grade = (TextView) findViewById(R.id.tv_viphome_grade);
		TextView tv_viphome_freemoney = (TextView) findViewById(R.id.tv_viphome_freemoney);
		TextView tv_viphome_yxq = (TextView) findViewById(R.id.tv_viphome_yxq);
		Button tv_viphome_pwd = (Button) findViewById(R.id.tv_viphome_pwd);
		// Fills the account page only while the name field is still empty, so later visits keep
		// the first values shown; the branch also refreshes usercode, myappurl, wanname and grade
		// from MyApp.
		if (tv_viphome_wanname.getText().equals("")) { // 空的
			usercode = myApp.getucode(); // 最重要
			myappurl = myApp.getappurl();
			wanname = myApp.getuname();
			grade = myApp.getgrade();
			String uphone = myApp.getphone();
			if (uphone.equals("10010")) {
			}
			String yxq = myApp.getyxq();
			// A custom display name wins; otherwise names up to 12 characters are shown, and
			// longer ones fall back to the user code, so a 13-character name shows usercode.
			if (!userothername.equals("")) {
				tv_viphome_wanname.setText(userothername); // 自己修改的虚拟用户名
			} else {
				if (wanname.length() <= 12) {
					tv_viphome_wanname.setText(wanname);
				} else {
					tv_viphome_wanname.setText(usercode);
				}
			}
			tv_viphome_grade.setText(grade);
			tv_viphome_yxq.setText(yxq);
			tv_viphome_freemoney.setText(myApp.getFreemoney());
			// Guest accounts cannot open the password change screen.
			if (wanname.equals("游客")) {
				tv_viphome_pwd.setEnabled(false);
			}
		}
	}

	/**
	 * 显示随身二维码
	 * 
	 * @param view
	 */
	public void showuserewm(View view) {
		// Shows the user's code page with JavaScript left at the WebView default; shareuserewm
		// uses the same layout with a different page and JavaScript enabled.
		mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		final Dialog myewm = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		myewm.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myewm.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		myewm.setContentView(R.layout.userewm);
		WebView web_userewm = (WebView) myewm.findViewById(R.id.web_userewm);
		ImageView img_myewm_close = (ImageView) myewm
				.findViewById(R.id.img_myewm_close);
		web_userewm.loadUrl("http://www.errbook.example/appweb/userewm.php?usercode="
				+ usercode + "&usertype=" + myApp.getusertype());
		img_myewm_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myewm.dismiss();
			}
		});
		myewm.show();
	}

	/**
	 * 分享用户二维码
	 * 
	 * @param view
	 */
	public void shareuserewm(View view) {
		mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		final Dialog myewm = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		myewm.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myewm.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		myewm.setContentView(R.layout.userewm);
		WebView web_userewm = (WebView) myewm.findViewById(R.id.web_userewm);
		ImageView img_myewm_close = (ImageView) myewm
				.findViewById(R.id.img_myewm_close);
		// JavaScript is turned on only for the share page.
		web_userewm.getSettings().setJavaScriptEnabled(true);
		web_userewm.loadUrl("http://www.errbook.example/appweb/shareuserewm.php?usercode="
				+ usercode);
		img_myewm_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myewm.dismiss();
			}
		});
		myewm.show();
	}

	/**
	 * 付费购买，正式用户
	 * 
	 * @param view
	 */
	public void tobuythis(View view) {
		mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		Intent intent = new Intent();
		intent.setClass(this, payapp.class);
		startActivity(intent);
	}

	/**
	 * 年级设置
	 * 
	 * @param view
	 */
	public void viphomegrade(View view) {
		mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		Intent intent = new Intent();
		intent.setClass(this, updategrade.class);
		// Request code 0 matches no branch in onActivityResult, so nothing here reacts to the
		// chosen grade.
		startActivityForResult(intent, 0);
	}

	public void aboutus(View view) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse("http://www.errbook.example");
		intent.setData(content_url);
		startActivity(intent);
	}

	public void fanhui(View view) {
		// Finishes without setting a result, unlike unloginexit.
		mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		finish();
	}

	public void talktoqq(View view) {
		String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";
		// Hands a chat URI to whichever app handles its scheme; with none installed, startActivity
		// throws ActivityNotFoundException.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * 点击查看问题
	 * 
	 * @param view
	 */
	public void goapphelp(View view) {
		mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		Intent intent = new Intent();
		intent.setClass(this, apphelp.class);
		startActivity(intent);
	}

	/**
	 * 修改用户密码
	 * 
	 * @param view
	 */
	public void xgpwd(View view) {
		mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		Intent intent = new Intent();
		intent.setClass(this, resetpwd.class);
		startActivity(intent);
	}

	/**
	 * 退出登录
	 * 
	 * @param view
	 */
	public void unloginexit(View view) {
		mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		// Blanks the stored name, password and school login fields, then returns RESULT_OK with
		// action "zxgb" to the activity that started this one before finishing.
		Editor editor = spphone.edit(); // 获取编辑器
		editor.putString("user_wanname", "");
		editor.putString("user_pwd", "");
		editor.putString("user_name", "");
		editor.putString("edu_name", "");
		editor.putString("edu_teacher", "");
		editor.putString("edu_tchpwd", "");
		editor.apply();
		setResult(RESULT_OK, new Intent().setAction("zxgb"));
		finish();
	}

	public void sharetodown(View view) {
		mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		Intent intent = new Intent();
		intent.setClass(this, downapp.class);
		startActivity(intent);
	}

	public void viphomeupphone(View view) {
		// Request code 0 is ignored by onActivityResult.
		startActivityForResult(new Intent(this, addphone.class), 0);
	}

	public void vipkefu(View view) {
		startActivity(new Intent(this, uly.class));
	}

	public void phonesmstx(View view) {
		startActivity(new Intent(this, smstx.class));
	}

	public void sharetofirend(View view) {
		// Passes sfclose "closeok" like the exit path, but this activity keeps running.
		startActivity(new Intent(this, sharetofriend.class).putExtra("sfclose", "closeok"));
	}

	public void gobuyapp(View view) {
		startActivity(new Intent(this, appbuy.class));
	}

	/**
	 * Kept as a field because edu_selstu, called later from the page, must dismiss it; each
	 * showstulist call replaces it.
	 */
	private Dialog stulistDialog;

	/**
	 * Loads the teacher's student list from the configurable host and binds StudentListInterface
	 * as "getstudentlist"; choosing a student reaches edu_selstu through it.
	 */
	private void showstulist() {
		stulistDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		stulistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		stulistDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		stulistDialog.setContentView(R.layout.ctedit_zsd);
		WebView stuwebview = (WebView) stulistDialog
				.findViewById(R.id.web_getnewzsd);
		Button btn_ctedit_exitzsd = (Button) stulistDialog
				.findViewById(R.id.btn_ctedit_exitzsd);
		TextView tv_selzsd_mx = (TextView) stulistDialog.findViewById(R.id.tv_selzsd_mx);
		stuwebview.setWebViewClient(new webViewClient());
		tv_selzsd_mx.setText("选择");
		WebSettings webSettings = stuwebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		stuwebview.addJavascriptInterface(new StudentListInterface(), "getstudentlist"); // 网页只能调用 edu_selstu
		stuwebview.loadUrl("http://" + myappurl + "/appweb/selstu.php?"
				+ "teachercode=" + myApp.getucode() + "&usertype="
				+ myApp.getusertype());
		btn_ctedit_exitzsd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				stulistDialog.dismiss();
			}
		});
		stulistDialog.show();
	}

	// 给学生列表网页的接口，不把整个 Activity 交给网页
	public class StudentListInterface {
		/**
		 * Bridge calls arrive on a WebView background thread, so this only forwards to edu_selstu,
		 * which switches to the UI thread.
		 */
		public void edu_selstu(String restucode, String restuname, String regrade) {
			main.this.edu_selstu(restucode, restuname, regrade);
		}
	}

	/**
	 * Stores the chosen student's code, name and grade in MyApp before opening MainActivity, so
	 * capture works for that student; requires showstulist to have created stulistDialog first.
	 */
	public void edu_selstu(final String restucode, final String restuname,
			final String regrade) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myApp.setstucode(restucode);
				myApp.setstuname(restuname);
				myApp.setgrade(regrade);
				Intent intent = new Intent();
				intent.putExtra("usergrade", gradecode);
				intent.setClass(main.this, MainActivity.class);
				startActivity(intent);
				stulistDialog.dismiss();
			}
		});
	}

	// 显示新消息
	public void opennewmessage(View view) {
		// Hides the unread indicator before opening the dialog, which loads the mail page with the
		// same login parameters as showwebct.
		final TextView home_newmessage = (TextView) findViewById(R.id.home_newmessage);
		final ImageView home_newmessage_mail = (ImageView) findViewById(R.id.home_newmessage_mail);
		home_newmessage.setVisibility(View.INVISIBLE);
		home_newmessage_mail.setVisibility(View.INVISIBLE);
		final Dialog newmsgDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		newmsgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		newmsgDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		newmsgDialog.setContentView(R.layout.showtodayct);
		final ImageView btn_closethis = (ImageView) newmsgDialog
				.findViewById(R.id.img_today_close);
		final WebView web_todayct = (WebView) newmsgDialog
				.findViewById(R.id.web_todayct);
		web_todayct.getSettings().setJavaScriptEnabled(true);
		web_todayct.loadUrl("http://" + myappurl + "/wap/newmail.php?usercode="
				+ encodeParam(usercode) + "&userpwd=" + encodeParam(myApp.getupwd()) + "&dlcode="
				+ "errbookapp");
		btn_closethis.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						newmsgDialog.dismiss();
					}
				});
		newmsgDialog.show();
	}

	// 获取添加错题数量,查询未复习错题
	class cxyhctsl extends AsyncTask<Integer, Integer, String> {
		private String weeksl = "0";
		private String monthsl = "0";
		private String gradesl = "0";
		private String wzlsl = "0";
		private String wfxsl = "0";
		private String cxtype = "stu";
		private String newmail = "0";

		@Override
		protected String doInBackground(Integer... params) {
			// 返回HttpGet对象
			HttpGet request = new HttpGet("http://" + myappurl
					+ "/appweb/cxgradectsl.php?" + "usertype="
					+ myApp.getusertype() + "&usercode=" + usercode
					+ "&cxtag=helloerrbook&grade=" + myApp.getgrade());
			// A new client is created for each run; the query sends user type, code, a fixed cxtag
			// and the current grade from MyApp.
			HttpClient client = new DefaultHttpClient();
			String cxresult = "";
			try {
				// 返回HttpResponse对象
				HttpResponse httpResponse = client.execute(request);
				// 由httpResponse里的StatusLine返回获取状态码,相等则是请求成功
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 接受客户端输出流，并转为String
					cxresult = EntityUtils.toString(httpResponse.getEntity());
					// Redecoded from ISO-8859-1 bytes to GBK before the JSON is parsed.
					cxresult = formatStr(cxresult);
					System.out.println("tjsl:" + cxresult);
				}
			} catch (IOException e) {
				System.out.println("no http11111");
			}
			// An empty body from a non-200 reply or an IO failure makes JSONObject throw, and a
			// missing key stops parsing at that key, leaving it and every later field at its
			// default.
			try {
				JSONObject jsonObject = new JSONObject(cxresult);
				cxtype = jsonObject.getString("cxtype");
				weeksl = jsonObject.getString("weeksl");
				monthsl = jsonObject.getString("monthsl");
				gradesl = jsonObject.getString("gradesl");
				wfxsl = jsonObject.getString("wfxsl");
				wzlsl = jsonObject.getString("wzlsl");
				newmail = jsonObject.getString("newmail");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The return value is not used; onPostExecute reads the fields above, and AsyncTask
			// runs it on the UI thread after doInBackground completes.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			TextView tv_ctsl_week = (TextView) findViewById(R.id.tv_ctsl_week);
			TextView tv_ctsl_month = (TextView) findViewById(R.id.tv_ctsl_month);
			TextView tv_ctsl_grade = (TextView) findViewById(R.id.tv_ctsl_grade);
			TextView tv_ctsl_wfx = (TextView) findViewById(R.id.tv_ctsl_wfx);
			TextView tv_ctsl_wzl = (TextView) findViewById(R.id.tv_ctsl_wzl);
			final TextView home_newmessage = (TextView) findViewById(R.id.home_newmessage);
			final ImageView home_newmessage_mail = (ImageView) findViewById(R.id.home_newmessage_mail);
			// Teacher replies reuse the month and unorganized counters as class and student totals
			// and hide the other three.
			if (cxtype.equals("tch")) { // 如果是老师
				tv_ctsl_week.setVisibility(View.INVISIBLE);
				tv_ctsl_grade.setVisibility(View.INVISIBLE);
				tv_ctsl_wfx.setVisibility(View.INVISIBLE);
				// Zero counts leave the layout's original text in place.
				if (!monthsl.equals("0")) {
					tv_ctsl_month.setText("管理(" + monthsl + ")个班");
				}
				if (!wzlsl.equals("0")) {
					tv_ctsl_wzl.setText("管理(" + wzlsl + ")名学生");
				}
			} else {
				if (!weeksl.equals("0")) {
					tv_ctsl_week.setText("本周(" + weeksl + ")题");
				}
				if (!monthsl.equals("0")) {
					tv_ctsl_month.setText("本月(" + monthsl + ")题");
				}
				if (!gradesl.equals("0")) {
					tv_ctsl_grade.setText("本学期(" + gradesl + ")题");
				}
				if (!wzlsl.equals("0")) {
					tv_ctsl_wzl.setText("未整理(" + wzlsl + ")题");
				}
				if (!wfxsl.equals("0")) {
					tv_ctsl_wfx.setText("未复习(" + wfxsl + ")题");
				}
			}
			// 显示新消息
			if (newmail.equals("1")) {
				home_newmessage.setVisibility(View.VISIBLE);
				home_newmessage_mail.setVisibility(View.VISIBLE);
			}
		}
	}

	// 实现内部类JavaScriptInterface，与js交互
	public class JavaScriptInterface {
		/**
		 * Holds the context passed from showwebct; downctpdf names the file "errbook" followed by
		 * a 14-digit yyyyMMddHHmmss timestamp and passes it with the page's URL to pdfdown.
		 */
		Context mContext;

		JavaScriptInterface(Context c) {
			mContext = c;
		}

		public void downctpdf(String downfielurl) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			// 获取当前时间
			Date curDate = new Date(System.currentTimeMillis());
			// 格式化时间
			String timestamp = formatter.format(curDate);
			pdfdown downloader = new pdfdown(main.this);
			downloader.downloadPdf(downfielurl, "errbook" + timestamp);
		}
	}

	// 加入到老师
	class addtoteacher extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			// 返回HttpGet对象
			HttpGet request = new HttpGet("http://" + myappurl
					+ "/appweb/addtoteacher.php?" + "usercode=" + encodeParam(usercode)
					+ "&erweima=" + encodeParam(ewm));
			HttpClient client = new DefaultHttpClient();
			String cxresult = "";
			try {
				// 返回HttpResponse对象
				HttpResponse httpResponse = client.execute(request);
				// 由httpResponse里的StatusLine返回获取状态码,相等则是请求成功
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 接受客户端输出流，并转为String
					cxresult = EntityUtils.toString(httpResponse.getEntity());
					System.out.println(cxresult);
				}
			} catch (IOException e) {
				System.out.println("no http11111");
			}
			return cxresult;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.trim().equals("addok")) {
				Toast toast = Toast
						.makeText(getApplicationContext(), "已添加教师，等待教师确认！",
								Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "添加教师失败!",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	// 上传销售记录
	class salerxs extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			// 返回HttpGet对象
			HttpGet request = new HttpGet("http://" + myappurl
					+ "/salerscan.php?" + "usercode=" + encodeParam(usercode) + "&erweima="
					+ encodeParam(ewm));
			HttpClient client = new DefaultHttpClient();
			String cxresult = "";
			try {
				// 返回HttpResponse对象
				HttpResponse httpResponse = client.execute(request);
				// 由httpResponse里的StatusLine返回获取状态码,相等则是请求成功
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 接受客户端输出流，并转为String
					cxresult = EntityUtils.toString(httpResponse.getEntity());
					System.out.println(cxresult);
				}
			} catch (IOException e) {
				System.out.println("no http11111");
			}
			return cxresult;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("aa:" + result);
			if (result.trim().equals("xsok")) {
				Toast toast = Toast.makeText(getApplicationContext(), "已提交！",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "提交失败",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	// 积分获取类
	class getjifen extends AsyncTask<Integer, Integer, String> {
		private String rq = "";
		private String sysmsg = "";

		@Override
		protected String doInBackground(Integer... params) {
			// 返回HttpGet对象
			HttpGet request = new HttpGet("http://" + myappurl
					+ "/scan_ewm.php?" + "usercode=" + encodeParam(usercode) + "&erweima="
					+ encodeParam(ewm));
			HttpClient client = new DefaultHttpClient();
			String cxresult = "";
			try {
				// 返回HttpResponse对象
				HttpResponse httpResponse = client.execute(request);
				// 由httpResponse里的StatusLine返回获取状态码,相等则是请求成功
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 接受客户端输出流，并转为String
					cxresult = EntityUtils.toString(httpResponse.getEntity());
					// Redecoded to GBK and trimmed here, so onPostExecute can compare prefixes
					// directly.
					cxresult = formatStr(cxresult).trim();

				}
			} catch (IOException e) {
				System.out.println("no http11111");
			}
			return cxresult;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.startsWith("getok")) {
				// Text after the five-character "getok" prefix is the new points balance, so
				// "getok120" stores "120" through setFreemoney.
				myApp.setFreemoney(result.substring(5, result.length()));
				Toast toast = Toast.makeText(getApplicationContext(), "积分获取成功！",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				// 响应不足5个字符时（如请求失败）不截取
				Toast toast = Toast.makeText(getApplicationContext(), "积分已获取："
						+ (result.length() > 5 ? result.substring(5, result.length()) : ""),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}

	}

	// 网页登陆类
	class ewmlogin extends AsyncTask<Integer, Integer, String> {
		private String rq = "";
		private String sysmsg = "";

		@Override
		protected String doInBackground(Integer... params) {
			// 返回HttpGet对象
			HttpGet request = new HttpGet("http://" + myappurl
					+ "/login_ewm.php?" + "usercode=" + encodeParam(usercode) + "&erweima="
					+ encodeParam(ewm));
			HttpClient client = new DefaultHttpClient();
			String cxresult = "";
			try {
				// 返回HttpResponse对象
				HttpResponse httpResponse = client.execute(request);
				// 由httpResponse里的StatusLine返回获取状态码,相等则是请求成功
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 接受客户端输出流，并转为String
					cxresult = EntityUtils.toString(httpResponse.getEntity());
					// Redecoded and trimmed so that onPostExecute can require an exact
					// "erweimadlok" match for success.
					cxresult = formatStr(cxresult).trim();

				}
			} catch (IOException e) {
				System.out.println("no http11111");
			}
			return cxresult;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("erweimadlok")) {
				Toast toast = Toast.makeText(getApplicationContext(), "网页登录成功！",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "登录失败！",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}

	}

	/* 定义一个倒计时的内部类 */
	class TimeCount_tishi extends CountDownTimer {
		/**
		 * The owner chooses the total length and tick interval; each tick lowers djssj by one and
		 * finishing hides the permission hint layout.
		 */
		public TimeCount_tishi(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			lay_qxtishi.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程
			djssj--;
		}
	}

	// 在当前WebView内打开链接
	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every followed link in the same WebView and returns true, so navigation stays
			// inside the app instead of opening a browser.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}
	}
}
