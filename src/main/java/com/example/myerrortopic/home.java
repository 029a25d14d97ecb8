/*
 * Runs the home screen. On creation it reads the signed-in user, server host, payment status and
 * grade from the shared MyApp object, turns the grade label into a numeric code, and opens a web
 * dialog that downloads knowledge points. It then shows either a renewal prompt or a pulsing add
 * button. Click handlers launch the other screens, and the grade code goes along whenever a
 * question is added. The preferences file "userInfo" carries the flags sharetag, showqxtishi,
 * isnewyh and lutitype between runs. Nested AsyncTasks do HTTP GETs off the UI thread, re-decode
 * replies with formatStr, split them on "|" and report back in onPostExecute.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class home extends Activity {
	
	/**
	 * Set by downpop to pop_ico.jpg in the public mytopic directory and read by sharetoweixin
	 * right after, so downpop has to run first.
	 */
	private File popfile;
	private TimeCount_tishi timehidetish;
	/**
	 * Read from the showqxtishi preference only in onCreate. Later writes by closeqxtishicheck or
	 * by the help dialog's close button reach this field only on the next onCreate.
	 */
	private boolean isshowqxtishi;
	
	/**
	 * Created and shown by getwapzsd. wapzsd dismisses this same instance when the page reports
	 * its result, so getwapzsd must run before the page can call back.
	 */
	private Dialog zsdDialog;//网页下载知识点字典
	
	private ImageView img_home_addnew;
	private LinearLayout rlay_home_addnew;
	private LinearLayout lay_home_addphone;
	private RelativeLayout lay_qxtishi;
	private LinearLayout lay_title_gd;
	private TextView tv_qxtish_jishi;
	private MyApp myApp;
	private Vibrator mVibrator01;
	private String myappurl = "";
	private SharedPreferences spphone;
	/**
	 * Holds the scanned code between onActivityResult and the ewmlogin task that sends it.
	 */
	private String ewm = "";
	/**
	 * Replaced by the trimmed MyApp value in onCreate. Only the exact value "musttopay" sends the
	 * screen down the renewal path.
	 */
	private String paystatus = "payed";
	private String usercode = "";
	private String wanname = "";
	private String savepath = "";
	private String grade = "";
	/**
	 * Numeric grade sent to the next screens as "usergrade"; "99" stays when the label matches
	 * none of getgrade's cases.
	 */
	private String gradecode = "";
	private String ctfxtag = "0";
	
	private String msgrq1 = "";
	private String msgrq2 = "";
	
	private String userpwd = "";
	
	/**
	 * Decremented once per tick by TimeCount_tishi.
	 */
	private int djssj = 11;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
		.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.home);
		
		mVibrator01 = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);

		// The order below matters: usercode and myappurl must be read before getwapzsd builds its
		// URL from them, and grade must be read before getgrade maps it.
		myApp = (MyApp) getApplication();
		myApp.setusetype("fast");
		usercode = myApp.getucode();
		myappurl = myApp.getappurl();
		getwapzsd();
		wanname = myApp.getuname();
		paystatus = myApp.getpaystatus().trim();
		grade = myApp.getgrade();
		gradecode = "99";
		// Example: a grade of "六年级下" leaves gradecode as "4".
		getgrade();
		// With external storage mounted this is the storage root plus "/mytopic/"; otherwise it is
		// the app's internal files directory plus the same suffix.
		savepath = getSDPath() + "/mytopic/";
		spphone = getSharedPreferences("userInfo", MODE_PRIVATE);
		String fxbiaozhi = spphone.getString("sharetag", "");

		Log.i("分享标志：", fxbiaozhi);
		
		rlay_home_addnew = (LinearLayout) findViewById(R.id.rlay_home_addnew);
		img_home_addnew = (ImageView) findViewById(R.id.img_home_addnew);
		lay_title_gd = (LinearLayout) findViewById(R.id.lay_title_gd);
		lay_qxtishi = (RelativeLayout) findViewById(R.id.lay_qxtishi);
		tv_qxtish_jishi = (TextView) findViewById(R.id.tv_qxtish_jishi);

		// The pulse on the add button starts only for accounts not marked "musttopay"; those
		// accounts get the renewal dialog instead.
		if (paystatus.equals("musttopay"))
		{
			paytishi();
		}
		else
		{
			startFlick(img_home_addnew);
		}
		Intent intentDl = getIntent();
		String phone = myApp.getphone();
		
		// Defaults to true, so the camera help keeps appearing until the user opts out.
		isshowqxtishi = spphone.getBoolean("showqxtishi", true);

		//首次登录提示
		if (spphone.getString("isnewyh", "").equals("")) {
			shownewyhtx();
		}
		// Each visit starts with photojr at "0", the same value setphotomodebz stores;
		// setphotomodety switches it to "1".
		myApp.setphotojr("0");
		img_home_addnew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				addnewct();
			}
		});

	}

	@Override
	// 扫一扫、vip主页返回回调
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 5555 is the code openviphome uses. An OK result from that screen closes this screen and
		// ends the whole process.
		if (requestCode == 5555 && resultCode == RESULT_OK) {
			System.out.println("get requestcode:" + requestCode);
			finish();
			System.exit(0);
		}

		// 控制提取扫描码
		if (requestCode == 2222 && data != null) {

			Toast toast = Toast.makeText(getApplicationContext(),
					"正在网页登录....", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// 2222 comes from openscan. Any result that carries data is treated as a scan whatever
			// the result code, and its "scanresult" extra is stored in ewm before ewmlogin reads
			// it in the background.
			ewm = data.getStringExtra("scanresult");
			new ewmlogin().execute(10);

		}
	}

	/**
	 * Opens appbuy, unlike buyapp, which opens payapp.
	 */
	public void gobuyapp(View view) {
		// The pattern waits 30 ms and then vibrates 30 ms; repeat index -1 plays it once. Every
		// button handler here uses the same pattern.
		mVibrator01
				.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		Intent intent = new Intent();
		intent.setClass(home.this, appbuy.class);
		startActivity(intent);
	}

	/**
	 * Shows a full-screen translucent dialog with the trimmed date and text. Only umsgtx calls it,
	 * after parsing a server reply.
	 */
	private void umsg(String xxrq, String xxnr) {

		final Dialog msbDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		msbDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		msbDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		msbDialog.setContentView(R.layout.tpmsg);
		TextView tv_rptdatetime = (TextView) msbDialog
				.findViewById(R.id.tv_tm_rptdate);
		TextView tv_tmmsg = (TextView) msbDialog
				.findViewById(R.id.tv_tm_message);
		ImageButton ibtn_close = (ImageButton) msbDialog
				.findViewById(R.id.ibtn_colse);

		tv_rptdatetime.setText(xxrq.trim());
		tv_tmmsg.setText(xxnr.trim());

		ibtn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				msbDialog.dismiss();

			}
		});
		msbDialog.show();
	}

	/**
	 * Maps a grade label to a code. 五年级上 through 九年级下 give 1 to 10, the 高 labels give 11 to 16,
	 * and 四年级上 and 四年级下 give 17 and 18. Any other label keeps "99"; for example "高二上" yields "13".
	 */
	public void getgrade() {
		gradecode = "99";
		if (grade.equals("五年级上")) {
			gradecode = "1";
		} else if (grade.equals("五年级下")) {
			gradecode = "2";
		} else if (grade.equals("六年级上")) {
			gradecode = "3";
		} else if (grade.equals("六年级下")) {
			gradecode = "4";
		} else if (grade.equals("七年级上")) {
			gradecode = "5";
		} else if (grade.equals("七年级下")) {
			gradecode = "6";
		} else if (grade.equals("八年级上")) {
			gradecode = "7";
		} else if (grade.equals("八年级下")) {
			gradecode = "8";
		} else if (grade.equals("九年级上")) {
			gradecode = "9";
		} else if (grade.equals("九年级下")) {
			gradecode = "10";
		} else if (grade.equals("高一上")) {
			gradecode = "11";
		} else if (grade.equals("高一下")) {
			gradecode = "12";
		} else if (grade.equals("高二上")) {
			gradecode = "13";
		} else if (grade.equals("高二下")) {
			gradecode = "14";
		} else if (grade.equals("高三上")) {
			gradecode = "15";
		} else if (grade.equals("高三下")) {
			gradecode = "16";
		} else if (grade.equals("四年级上")) {
			gradecode = "17";
		} else if (grade.equals("四年级下")) {
			gradecode = "18";
		}

	}

	/**
	 * Starts a download only when pop_ico.jpg is missing from the public mytopic directory. Any
	 * exception is caught and dropped, so callers get no sign that it failed.
	 */
	public void downpop() {

		try {

			@SuppressWarnings("deprecation")
			final File downloadfile = Environment
					.getExternalStoragePublicDirectory("mytopic");

			// Assigned before the existence check, so popfile is set even when no download is
			// needed.
			popfile = new File(downloadfile, "pop_ico.jpg");
			if (false == popfile.exists()) {
				fileDown mfileDown = null;
				if (null == mfileDown) {
					mfileDown = new fileDown();
				}
				if (null != mfileDown) {
					mfileDown.fileDown("http://" + myappurl
							+ "/img/pop_ico.jpg", "/mytopic", this,
							new OnfileDown() {

								@Override
								public void onDownloadSucc(Bitmap c_bitmap,
										String c_url) {

									Log.i("下载pop ico:", "http://" + myappurl
											+ "/img/pop_ico.jpg");

								}
							});

				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Records sharetag "1" before launching, which later makes the exit dialog in onKeyDown go to
	 * the countdown. It then sends the file as an image with a caption through ACTION_SEND to an
	 * explicitly named activity of another app.
	 */
	public void shareToTimeLine(File popfile) {
		SharedPreferences.Editor editor = spphone.edit();
		editor.putString("sharetag", "1");
		editor.apply();
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.tencent.mm",
				"com.tencent.mm.ui.tools.ShareToTimeLineUI");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, "芝麻错题本");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(popfile));
		startActivity(intent);
	}

	/** 分享到微信 */
	public void sharetoweixin(View view) {
		mVibrator01
				.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		// downpop sets popfile, which shareToTimeLine needs, so the two calls cannot be swapped.
		downpop(); // 取分享图片的文件
		shareToTimeLine(popfile);
	}

	/**
	 * Opens the web login page in the default viewer. usercode and the stored password are
	 * URL-encoded so that characters such as "&" or spaces do not break the query string.
	 */
	public void openhomepage(View view) {
		Uri uri = Uri.parse("http://www.sampleco.example/login_app.asp?usercode="
				+ encodeParam(usercode) + "&userpwd=" + encodeParam(myApp.getupwd()) + "&dlcode=sampleco");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	/** 打开添加获取题目界面 */
	public void addnewct() {
		mVibrator01
				.vibrate(new long[] { 30, 30, 0, 0 }, -1);

		if (paystatus.equals("musttopay")) {
			Intent intent = new Intent();
			intent.putExtra("usergrade", gradecode);
			intent.setClass(home.this, payapp.class);
			startActivity(intent);
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), "正在打开...",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			// Before layout the measured height is 0, so only a height above 50 px replaces the
			// value already stored in MyApp.
			if (lay_title_gd.getMeasuredHeight() > 50) {
				myApp.setgdvalue(lay_title_gd.getMeasuredHeight());
			}
			Intent intent = new Intent();
			intent.putExtra("usergrade", gradecode);
			intent.setClass(home.this, MainActivity.class);
			startActivity(intent);
			// Opening the add flow stops the pulse on the add button.
			stopFlick(img_home_addnew);
		}
	}

	/** 添加手机 */
	public void addphone(View view) {
		mVibrator01
		.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		
		Intent intent = new Intent();
		intent.setClass(home.this, addphone.class);
		startActivity(intent);
		// stopFlick and the following null check both let lay_home_addphone be null without
		// failing.
		stopFlick(lay_home_addphone);
		if (lay_home_addphone != null) lay_home_addphone.setVisibility(ImageView.INVISIBLE);
	}

	/** 扫一扫 */
	public void openscan(View view) {
		// onActivityResult checks for request code 2222 to read the scan result.
		Intent intentewm = new Intent();
		intentewm.setClass(home.this, CaptureActivity.class);
		startActivityForResult(intentewm, 2222);
	}

	/** 打开vip主页 */
	public void openviphome(View view) {

		mVibrator01
				.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		
		Intent intent = new Intent();
		intent.setClass(home.this, viphome.class);
		// Starting with 5555 lets onActivityResult end the app when viphome returns RESULT_OK.
		startActivityForResult(intent, 5555);

	}

	public void closeqxtishi(View view) {

		mVibrator01
		.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		
		//关闭提示
		lay_qxtishi.setVisibility(RelativeLayout.GONE);

	}

	/** 设置为拍题模式 */
	public void setphotomodety(View view) {
		// Quick mode stores photo type "xiaoti", use type "fast" and photojr "1", and persists
		// lutitype "tymode".
		myApp.setphototype("xiaoti");
		myApp.setusetype("fast");
		myApp.setphotojr("1");
		SharedPreferences.Editor editor = spphone.edit();
		editor.putString("lutitype", "tymode");
		editor.apply();
	}

	/** 设置为bzmode录题模式 */
	public void setphotomodebz(View view) {
		myApp.setphotojr("0");
		// The camera help appears only while the cached flag is still true; lutitype is written
		// either way.
		if (isshowqxtishi) {
			showsetphoto();
		}
		SharedPreferences.Editor editor = spphone.edit();
		editor.putString("lutitype", "bzmode");
		editor.apply();
	}

	/** 以后不再显示权限提示 */
	public void closeqxtishicheck(View view) {

		// Only the preference changes here. isshowqxtishi keeps its value until the next onCreate,
		// so the help can still appear during this session.
		SharedPreferences.Editor editorqx = spphone.edit();
		editorqx.putBoolean("showqxtishi", false);
		editorqx.apply();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isexit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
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
				public void onClick(View view) {
					exitDialog.dismiss();
					// Only a sharetag of exactly "0" opens sharetofriend with sfclose "closeok"
					// and finishes this screen. An empty or "1" value goes to the countdown exit
					// dialog.
					String sharestatus = spphone.getString("sharetag", "");
					if (sharestatus.equals("0")) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("sfclose", "closeok");
						intent.putExtras(bundle);
						intent.setClass(home.this, sharetofriend.class);
						startActivity(intent);
						finish();
					} else {
						showapplog();
					}

				}
			});
			btn_exit_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					exitDialog.dismiss();
				}
			});
			exitDialog.show();
			isexit = true;
		} else {
			isexit = super.onKeyDown(keyCode, event);
		}
		return isexit;
	}

	/**
	 * Shows the expiry date from MyApp and offers renewal. The pay button opens payapp without
	 * closing the dialog, while cancel closes it.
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
			public void onClick(View view) {
				
				mVibrator01
				.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				
				Intent intent = new Intent();
				intent.setClass(home.this, payapp.class);
				startActivity(intent);
			}
		});
		btn_cel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				paydialog.cancel();
			}
		});
		paydialog.show();
	}

	/**
	 * The picture and the OK button both call addnewct and then close the dialog, so a first-time
	 * user goes straight to adding a question or to payment.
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
			public void onClick(View view) {
				addnewct();
				newyhdialog.cancel();
			}
		});
		btn_newyhtx_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				addnewct();
				newyhdialog.cancel();
			}
		});
		btn_newyh_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				newyhdialog.cancel();
			}
		});

		newyhdialog.show();
	}

	/**
	 * Shows a closing dialog that ends the process after three seconds, or at once when the exit
	 * text is tapped.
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
			public void onClick(View view) {
				System.exit(0);
			}
		});
		CountDownTimer timecount = new CountDownTimer(1000 * 3, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates: with 2999 ms left the label shows "2秒", and with
				// 1500 ms it shows "1秒".
				tv_applog_djs.setText((millisUntilFinished / 1000) + "秒");
			}

			@Override
			public void onFinish() {
				System.exit(0);
			}
		};

		// The timer starts before the dialog is shown. Nothing cancels it when the dialog goes
		// away, so the process still ends.
		timecount.start();
		applog.show();
	}

	/**
	 * Counts down, decrementing djssj on each tick and hiding the permission hint layout when it
	 * finishes. The total time and the interval come from the constructor arguments.
	 */
	class TimeCount_tishi extends CountDownTimer {
		public TimeCount_tishi(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			lay_qxtishi.setVisibility(RelativeLayout.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			djssj--;
		}
	}

	/**
	 * The close link persists showqxtishi false, as closeqxtishicheck does, and dismisses the
	 * dialog. The settings link opens the system application settings and leaves the dialog open.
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
			public void onClick(View view) {
				SharedPreferences.Editor editorqx = spphone.edit();
				editorqx.putBoolean("showqxtishi", false);
				editorqx.apply();
				camerhelpDialog.dismiss();
			}
		});
		tv_setphoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(
						Settings.ACTION_APPLICATION_SETTINGS);
				startActivity(intent);
			}
		});
		camerhelpDialog.show();
	}

	/**
	 * Falls back to the app's private files directory and switches to the external storage root
	 * only when the storage state is MEDIA_MOUNTED.
	 */
	public String getSDPath() {

		File sdDir = getFilesDir();// sd卡不存在时用应用自己的目录

		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在

		if (sdCardExist) {

			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录

		}

		return sdDir.toString();

	}

	// 查询参数编码
	private static String encodeParam(String value) {
		// Encodes as UTF-8, so a space becomes "+" and "&" becomes "%26". If the charset were
		// rejected, the raw value would be returned unchanged.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	// 将按ISO-8859-1读取的内容按gbk重新解码
	public static String formatStr(String str) throws UnsupportedEncodingException {
		// Returns "" for null or empty input. ISO-8859-1 maps each character back to exactly one
		// byte, so the original reply bytes are recovered and decoded as GBK: a two-byte GBK
		// character that arrived as two Latin-1 characters comes back as one character.
		return (null == str || str.length() == 0) ? "" : new String(
				str.getBytes("ISO-8859-1"), "gbk");
	}

	/**
	 * Sends usercode and the scanned code to login_ewm.asp. A trimmed reply of "erweimadlok"
	 * counts as success; anything else, including the "" left by a non-200 status or an
	 * IOException, shows the failure toast.
	 */
	class ewmlogin extends AsyncTask<Integer, Integer, String> {
		private String rq = ""; // 返回日期
		private String sysmsg = "";

		@Override
		protected void onPreExecute() { // 任务启动，可以在这里显示一个对话框，这里简单处理
		}

		@Override
		protected String doInBackground(Integer... params) {
			String url = "http://" + myappurl + "/login_ewm.asp?usercode="
					+ encodeParam(usercode) + "&erweima=" + encodeParam(ewm);
			HttpGet request = new HttpGet(url);
			System.out.println(url);
			HttpClient client = new DefaultHttpClient();
			String cxresult = "";
			try {
				HttpResponse httpResponse = client.execute(request);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					cxresult = EntityUtils.toString(httpResponse.getEntity());
					cxresult = formatStr(cxresult).trim();

				}
			} catch (IOException e) {

				System.out.println("no http11111");

			}

			return cxresult;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("erweimadlok")) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"网页登录成功！", Toast.LENGTH_LONG);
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

	/** 开启闪动 */
	private void startFlick(View view) {
		if (null == view) {
			return;
		}
		// Fades from opaque to transparent over 2 s and then back in reverse, repeating forever.
		// One full pulse takes 4 s and continues until stopFlick clears it.
		Animation alphaAnimation = new AlphaAnimation(1, 0);
		// 动画时间
		alphaAnimation.setDuration(2000);
		// 线性变化
		alphaAnimation.setInterpolator(new LinearInterpolator());
		// 无限循环
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		// 动画重复模式
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(alphaAnimation);
	}

	/** 停止闪动 */
	private void stopFlick(View view) {
		// A null view is ignored, so callers need not check before calling.
		if (null == view) {
			return;
		}

		view.clearAnimation();
	}

	/**
	 * Opens payapp without the grade code that addnewct passes.
	 */
	public void buyapp(View view) {
		mVibrator01
				.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		Intent intent = new Intent();
		intent.setClass(home.this, payapp.class);
		startActivity(intent);
	}

	/** 查询错题类型汇总 */
	class cxcttypehz extends AsyncTask<Integer, Integer, String> {
		private String errlx = ""; // 错题类型
		private String errlxsl = ""; // 错题类型数量

		/**
		 * Per-type counts, filled by doInBackground and kept as strings. Each stays "0" when the
		 * reply has no entry for its type.
		 */
		private String sgnsl = "0";
		private String sslsl = "0";
		private String sstsl = "0";
		private String scxsl = "0";
		private String shtsl = "0";

		@Override
		protected void onPreExecute() { // 任务启动，可以在这里显示一个对话框，这里简单处理

		}

		@Override
		protected String doInBackground(Integer... params) {

			HttpClient client = new DefaultHttpClient();

			String cxresult = "";
			String url = "http://" + myappurl
					+ "/appweb/apperrhz.asp?usercode=" + usercode
					+ "&gradecode=" + gradecode;

			HttpGet request = new HttpGet(url);
			try {
				HttpResponse httpResponse = client.execute(request);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					cxresult = EntityUtils.toString(httpResponse.getEntity());
					cxresult = formatStr(cxresult).trim();
					// The reply alternates type and count fields, each ended by "|". ii is 1 for a
					// type and 2 for a count and then resets, so "概念模糊|3|粗心大意|5|" sets sgnsl to
					// "3" and scxsl to "5". Text after the last "|" is ignored.
					int indexspz = 0;
					int indexpz = -1;
					int ii = 1;
					boolean isstrok = true;
					while (isstrok) {
						indexspz = cxresult.indexOf("|", indexspz + 1);

						if (-1 == indexspz) {
							isstrok = false;
							break;
						}

						if (ii == 1) {

							errlx = cxresult.substring(indexpz + 1, indexspz)
									.trim();

						} else if (ii == 2) {
							errlxsl = cxresult.substring(indexpz + 1,
									indexspz).trim();

							// Type labels that match none of these cases are dropped, and a
							// repeated label overwrites its earlier count.
							if (errlx.trim().equals("概念模糊")) {
								sgnsl = errlxsl;

							} else if (errlx.trim().equals("思路错误")) {
								sslsl = errlxsl;

							} else if (errlx.trim().equals("审题错误")) {
								sstsl = errlxsl;

							} else if (errlx.trim().equals("粗心大意")) {
								scxsl = errlxsl;

							} else if (errlx.trim().equals("典型好题")) {
								shtsl = errlxsl;

							}
							errlx = "";
							errlxsl = "";

							ii = 0;

						}

						++ii;
						indexpz = indexspz;
					}
				}
			} catch (IOException e) {
				System.out.println("no http11111");
			}

			// The returned string is only the first parameter; the parsed counts stay in the
			// task's fields.
			return "" + params[0];
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {

		}
	}

	/**
	 * The page script calls in off the UI thread, so storing the result in MyApp and dismissing
	 * zsdDialog are posted through runOnUiThread.
	 */
	public void wapzsd(String wapzsddl) {
		final String newzsdown = wapzsddl;
		runOnUiThread(new Runnable() {
			public void run() {
				myApp.setzsd(newzsdown);
				zsdDialog.dismiss();
			}
		});
	}

	// 给知识点网页的接口，不把整个 Activity 交给网页
	public class ZsdInterface {
		/**
		 * Passing this wrapper instead of the activity limits what the page script can reach to,
		 * at most, this forwarding method.
		 */
		public void wapzsd(String wapzsddl) {
			home.this.wapzsd(wapzsddl);
		}
	}

	/**
	 * Builds the knowledge-point dialog: enables JavaScript, registers ZsdInterface under
	 * "getnewzsd" and loads the server page for this user. The dialog ends when the page calls
	 * wapzsd or when the user taps the exit button.
	 */
	private void getwapzsd() {

		zsdDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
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
		zsdwebview.addJavascriptInterface(new ZsdInterface(), "getnewzsd"); // 网页只能调用 wapzsd
		Toast.makeText(getApplicationContext(), "正在下载知识点...", Toast.LENGTH_LONG)
				.show();
		zsdwebview
				.loadUrl("http://"
						+ myappurl
						+ "/wap/ct_zl_zsd_wap.asp?usercode="
						+ usercode
						+ "&subject=2&grade=7");

		btn_ctedit_exitzsd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mVibrator01
						.vibrate(new long[] { 30, 30, 0, 0 }, -1);
				zsdDialog.dismiss();
			}
		});

		zsdDialog.show();
	}

	/**
	 * Fetches the user's notice from umsg.asp. The first two fields form the date and the third is
	 * the message text.
	 */
	class umsgtx extends AsyncTask<Integer, Integer, String> {
		private String rq = ""; // 返回日期
		private String sysmsg = "";

		@Override
		protected void onPreExecute() { // 任务启动，可以在这里显示一个对话框，这里简单处理

		}

		@Override
		protected String doInBackground(Integer... params) {
			String url = "http://" + myappurl + "/umsg.asp?usercode="
					+ usercode;
			HttpGet request = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = client.execute(request);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String cxresult = EntityUtils.toString(httpResponse
							.getEntity());
					cxresult = formatStr(cxresult).trim();

					// 截取返回结果
					int indexspz = 0;
					// Fields 1 and 2 are joined with three spaces into rq, field 3 becomes sysmsg,
					// and later fields are skipped. For example, "d|t|hi|" gives rq "d   t" and
					// sysmsg "hi".
					int indexpz = -1;

					int ii = 1;
					boolean isstrok = true;
					while (isstrok) {
						indexspz = cxresult.indexOf("|", indexspz + 1);

						if (-1 == indexspz) {
							isstrok = false;
							break;
						}

						if (ii == 1) {

							rq = cxresult.substring(indexpz + 1, indexspz)
									.trim();
						}

						if (ii == 2) {
							rq += "   "
									+ cxresult.substring(indexpz + 1, indexspz)
											.trim();
						}

						if (ii == 3) {
							sysmsg = cxresult
									.substring(indexpz + 1, indexspz)
									.trim();

						}

						++ii;
						indexpz = indexspz;
					}

				}
			} catch (IOException e) {

				System.out.println("no http11111");

			}

			return "" + params[0];
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			
			// An empty rq, as after a failed request or a reply without "|", shows no dialog.
			if(!rq.equals("")){
				// 通知提醒弹出框
				umsg(rq,sysmsg);
			}
			
		}
	}
}
