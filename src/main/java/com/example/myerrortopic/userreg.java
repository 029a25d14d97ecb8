/*
 * A registration screen that checks a user name and an optional phone number, sends them with the
 * password to the server, and then asks for a school grade. The submit handler runs regnewuser in
 * the background; only an "ok" reply swaps the form for the grade layout and stores usercode.
 * Picking a semester in the radio group and then a grade button runs xggrade, which sends usercode
 * and grade, then returns the name and password to the caller and finishes. The UI handlers fill
 * the shared fields, and the background tasks read them later. The back key and regexit both open
 * the same exit dialog.
 */
package com.example.myerrortopic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class userreg extends Activity {
	private Vibrator mVibrator01;
	// 定义控件
	private Button btnreg;// 注册提交按钮
	private Button btnmsg;
	private Button btn_back;
	private String myappurl="";
	private ImageView imgpop,sjpd, xmpd, imgok;
	private EditText etpwd, etwanname, etphone;// 密码

	private String sfreg = "1";// 注册状态
	// 文件访问接口
	private SharedPreferences sp;
	/**
	 * Copied from the inputs only when submit passes validation, not kept live; regwanname and
	 * regpwd are the values later returned to the caller.
	 */
	private String regwanname = "",regphone = "", reggrade = "", regpwd = "";
	private MyApp myApp;
	/**
	 * Holds the raw reply of the phone check task, including a six-character reply taken as the
	 * sent code.
	 */
	private String msgresult = "";
	private ProgressBar pgb_userreg;
	private EditText etmsg;
	// 存储年级的组件
	private LinearLayout lay_grade;
	private LinearLayout lay_reg;
	/**
	 * Set only from an "ok" registration reply, which is also the only path that shows the grade
	 * layout holding the grade buttons.
	 */
	private String usercode;
	/**
	 * Year label plus semester suffix, e.g. "三年级" + "下" gives "三年级下"; it keeps the last value if
	 * an unknown button id arrives.
	 */
	private String grade = "";
	/**
	 * Either "上" or "下" once a radio button is checked; while it is empty, selgrade sends no
	 * request.
	 */
	private String gradexq="";
	private RadioGroup group;
	 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.userreg);
		mVibrator01 = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);
		myApp= (MyApp)getApplication();
		myappurl=myApp.getappurl();
		
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);

		// 获取控件对象
		etpwd = (EditText) findViewById(R.id.et_userreg_pwd);
		etwanname = (EditText) findViewById(R.id.et_userreg_user);
		etphone = (EditText) findViewById(R.id.et_userreg_phone);
		etmsg = (EditText) findViewById(R.id.et_userreg_sms);
		btnreg = (Button) findViewById(R.id.btn_userreg_tijiao);
		btnmsg = (Button) findViewById(R.id.btn_userreg_sms);
		// Hidden from the start, so the SMS step is not offered when the screen opens.
		btnmsg.setVisibility(View.INVISIBLE);
		btn_back = (Button) findViewById(R.id.btn_userreg_back);
		pgb_userreg = (ProgressBar)findViewById(R.id.pgb_userreg);
		lay_grade = (LinearLayout)findViewById(R.id.lay_userreg_grade);
		lay_reg = (LinearLayout)findViewById(R.id.lay_userreg_reg);
		
		// 手机验证绑定
		btnmsg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The pattern alternates off and on times: wait 30 ms, vibrate 30 ms, then two
				// zero-length steps; a repeat index of -1 plays it once.
				mVibrator01.vibrate(new long[]{30,30,0,0}, -1); 	
				// 禁止重复点击
				btnmsg.setEnabled(false);							
				regphone = etphone.getText().toString().trim();
				// 核对手机号
				yzregmsg yzTask = new yzregmsg();
				yzTask.execute(10);
			}
		});
		//提交注册
		btnreg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mVibrator01.vibrate(new long[]{30,30,0,0}, -1); 
				// The checks run again in the else branch so that each failed field gets its own
				// toast; both toasts can show together.
				if (checkname() && checkphone()){
					// 业务处理

					regwanname = etwanname.getText().toString().trim();
					regpwd = etpwd.getText().toString().trim();
					// An empty phone field passes checkphone, so a fixed value is sent in its
					// place rather than an empty parameter.
					if (etphone.getText().toString().trim().equals("")) {
						regphone = "10010";
					} else {
						regphone = etphone.getText().toString().trim();
					}
					// 网络读取
					regnewuser regTask = new regnewuser();
					regTask.execute(10);
				} else {
					if (!checkname()) {
						Toast.makeText(getApplicationContext(), "用户名错误!",
								Toast.LENGTH_SHORT).show();
					}
					if (!checkphone()) {
						Toast.makeText(getApplicationContext(), "手机号错误!",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
        
		//获取选择学期（上下学期）
		group =(RadioGroup)findViewById(R.id.rgroup_userreg_grade);
		//通过RadioGroup.OnCheckedChangeListener来监听学期选择
	 group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Reads the checked id from the group; any button text other than "上学期" maps
					// to "下".
					int radioButtonId = group.getCheckedRadioButtonId();
					RadioButton rb =(RadioButton)findViewById(radioButtonId);
					if (rb.getText().toString().trim().equals("上学期")){
						gradexq = "上";
					}else{
						gradexq = "下";
					}
				}
				
			});	
	}

	public boolean checkname() {
		// The trimmed name must be 2 to 10 characters, each a CJK ideograph in the listed ranges
		// or a word character (letter, digit, underscore): "ab" and "张三_1" pass, "a" fails.
		String xm = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{2,10}$";
		
		Pattern pattern = Pattern.compile(xm);
		boolean tf = pattern.matcher(etwanname.getText().toString().trim()).matches();
		return tf;

	}
	public boolean checkphone() {
		// Eleven digits: a 1, then 3, 5 or 8, then nine more, so "13812345678" matches and
		// "12812345678" does not.
		String sj = "^[1][358]\\d{9}$";
		
		Pattern pattern = Pattern.compile(sj);
		boolean tf = pattern.matcher(etphone.getText().toString().trim()).matches();
		// 手机号可不填
		if (etphone.getText().toString().trim().equals(""))
		tf = true;
		return tf;

	}
	@SuppressWarnings("deprecation")
	//选择相对应的年级事件
	public void selgrade(View view){

		// Called through the layout's click binding; the grade text is built before the semester
		// check, so it may lack a suffix when no semester is chosen.
		switch (view.getId()) {
		case R.id.btn_xx_1:
			grade = "一年级"+gradexq;
			break;
		case R.id.btn_xx_2:
			grade = "二年级"+gradexq;   
			break;
		case R.id.btn_xx_3:
			grade = "三年级"+gradexq;
			break;
		case R.id.btn_xx_4:
			grade = "四年级"+gradexq;
			break;
		case R.id.btn_xx_5:
			grade = "五年级"+gradexq;
			break;
		case R.id.btn_xx_6:
			grade = "六年级"+gradexq;
			break;
		case R.id.btn_xx_7:
			grade = "七年级"+gradexq;
			break;
		case R.id.btn_xx_8:
			grade = "八年级"+gradexq;
			break;
		case R.id.btn_xx_9:
			grade = "九年级"+gradexq;
			break;
		case R.id.btn_xx_g1:
			grade = "高一"+gradexq;
			break;
		case R.id.btn_xx_g2:
			grade = "高二"+gradexq;
			break;
		case R.id.btn_xx_g3:
			grade = "高三"+gradexq;
			break;
		default:
			break;
		}
		//判断是否选择学期
		if (gradexq.equals("")){
			Toast.makeText(getApplicationContext(), "未选择学期!",
					Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(getApplicationContext(), "学期:"+gradexq,
					Toast.LENGTH_LONG).show();
		
		//更新年级
		xggrade xgTask = new xggrade();
		xgTask.execute(10);
		}
	}

	
	//退出事件
	public void regexit(View view){
		
		// 声明Dialog对象(退出)
		final Dialog exitDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		// 去除标题栏
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏
		exitDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// View注入Dialog
		exitDialog.setContentView(R.layout.exitctb);
		// 获取对话框内控件
		Button btn_exit_cancel = (Button) exitDialog
				.findViewById(R.id.btn_exit_cancel);
		Button btn_exit_ok = (Button) exitDialog
				.findViewById(R.id.btn_exit_ok);
		// The shared exit layout has this hint hidden by default; it is turned on here with a
		// prompt about one-tap login.
		TextView tv_login_youkejinru = (TextView) exitDialog.findViewById(R.id.tv_login_youkejinru);
		tv_login_youkejinru.setVisibility(View.VISIBLE);
		tv_login_youkejinru.setText("请尝试免注册  QQ 微信 一键登录");
		// 定义点击事件
		btn_exit_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				// Ends the whole process right after the dialog closes, so the caller receives no
				// result.
				System.exit(0);
			}
		});
		btn_exit_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});
		exitDialog.show();
		
	}
	
	//按返回键
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is taken over; returning true stops the default back action, and all
		// other keys go to the superclass.
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			// 按返回键显示退出对话框
			// 声明Dialog对象(退出)
			final Dialog exitDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			// 去除标题栏
			exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 全屏
			exitDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// View注入Dialog
			exitDialog.setContentView(R.layout.exitctb);
			// 获取对话框内控件
			Button btn_exit_cancel = (Button) exitDialog
					.findViewById(R.id.btn_exit_cancel);
			Button btn_exit_ok = (Button) exitDialog
					.findViewById(R.id.btn_exit_ok);
			TextView tv_login_youkejinru = (TextView) exitDialog.findViewById(R.id.tv_login_youkejinru);
			tv_login_youkejinru.setVisibility(View.VISIBLE);
			tv_login_youkejinru.setText("请尝试免注册  QQ 微信 一键登录");
			// 定义点击事件
			btn_exit_ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
					System.exit(0);
				}
			});
			btn_exit_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
				}
			});
			exitDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/*
	 * 字符编码转换
	 * 
	 * @paramstr 需要转字集的字符串
	 * 
	 * @throwsUnsupportedEncodingException
	 */
	public static String formatStr(String str) throws UnsupportedEncodingException {
			// Null or empty input returns "" at once. Otherwise each char is turned back into one
			// ISO-8859-1 byte and the bytes are decoded as GBK, which undoes GBK bytes that were
			// read as Latin-1; chars outside Latin-1 become '?' first.
			if (str == null || str.length() == 0) {
				return "";
			}
				str = new String(str.getBytes("ISO-8859-1"), "gbk");
		return str;
	}

	/*
	 * 查询参数编码
	 */
	private static String encodeParam(String value) {
		try {
			// Form encoding in UTF-8: "a b&c" becomes "a+b%26c". Java requires UTF-8 support, so
			// the raw-value fallback does not run in practice.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/*
	 * 判断是否是手机号
	 */
	public boolean isMobileNO(String mobiles) {  
        // The same rule as checkphone, but here an empty string fails.
        Pattern p = Pattern.compile("^[1][358]\\d{9}$");  
        Matcher m = p.matcher(mobiles);  
        return  m.matches();  
    } 
	/*
	 * 判断是否是用户名
	 */
	public boolean iswannameno(String mobiles) {  
        Pattern p = Pattern.compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{2,10}$");  
        Matcher m = p.matcher(mobiles);  
        return  m.matches();  
    } 
	/*
	 * 判断是否是字母+数字
	 */
	public boolean ispwdno(String mobiles) {  
        // matches() must cover the whole string, so it accepts one or more ASCII letters or digits
        // only; "" and "ab_1" fail.
        Pattern p = Pattern.compile("^[A-Za-z0-9]+");  
        Matcher m = p.matcher(mobiles);  
        return  m.matches();  
    } 

	// 加载网络图片
	public Bitmap returnBitMap(String url) {
		// Blocking network I/O, so it must run off the UI thread; it returns null when the stream
		// fails to decode or an IOException occurs.
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Sends the registration request in the background; the Integer argument passed to execute is
	 * ignored.
	 */
	class regnewuser extends AsyncTask<Integer, Integer, String> {

		public regnewuser() {
			super();
		}
  
		@Override
		protected String doInBackground(Integer... param) {
			// 注册新用户
			HttpGet request = new HttpGet("http://" + myappurl
					+ "/appweb/app_reguser.php?" 
					+ "regwanname="+encodeParam(regwanname)
					+ "&regphone="+encodeParam(regphone)
					+ "&regpwd="+encodeParam(regpwd));
			// The logged copy masks the password and shows the other values unencoded.
			System.out.println("http://" + myappurl
					+ "/appweb/app_reguser.php?" 
					+ "regwanname="+regwanname
					+ "&regphone="+regphone
					+ "&regpwd=***");
			HttpClient client = new DefaultHttpClient();
			// Stays "--" when the status is not 200 or an IOException occurs; onPostExecute then
			// fails to parse it and shows the failure toast.
			String cxresult = "--";
			
			try {
				HttpResponse httpResponse = client.execute(request);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					cxresult = EntityUtils.toString(httpResponse.getEntity()); // 获得返回的字符串
					// 转码
					cxresult = formatStr(cxresult).trim();
					System.out.println("cxresult:" + cxresult);
				}
			} catch (IOException e) {
				System.out.println("no http11111");
			}

			return cxresult;
		}

		@Override
		protected void onPostExecute(String result) {
			// 隐藏进度条
			pgb_userreg.setVisibility(View.INVISIBLE);
			String regsfok="";
			// 去除BOM
			if (result != null && result.startsWith("\ufeff")) {
				result = result.substring(1);
				}
			try {
				// 转化为json对象
				JSONObject jsonObject = new JSONObject(result);		
				// 得到单个的JSONObject对象
				regsfok = jsonObject.getString("regsfok");
				System.out.println("regsfok:" + regsfok);
				//根据返回值显示注册结果
				if (regsfok.equals("1")) {
					Toast.makeText(getApplicationContext(), "用户名已被注册!",
							 Toast.LENGTH_LONG).show();
				} else if (regsfok.equals("5")) {
					Toast.makeText(getApplicationContext(), "手机号已被注册!",
							 Toast.LENGTH_LONG).show();
				} else if (regsfok.equals("6")) {
					Toast.makeText(getApplicationContext(), "用户名和手机号已被注册!",
							 Toast.LENGTH_LONG).show();
					//注册成功  显示年级
				} else if (regsfok.equals("ok")) {
					// On success the form is hidden and the grade picker is shown before usercode
					// is read from the same reply.
					lay_reg.setVisibility(View.GONE);
					lay_grade.setVisibility(View.VISIBLE);
					  usercode = jsonObject.getString("usercode");
				} else {
					Toast.makeText(getApplicationContext(), "注册失败!",
							 Toast.LENGTH_LONG).show();

				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "注册失败!", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// Shown before the request and hidden at the start of onPostExecute on every outcome.
			pgb_userreg.setVisibility(View.VISIBLE);
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}
	
	/**
	 * Checks the phone number with the server and, by the reply's length, treats it as a sent
	 * verification code.
	 */
	class yzregmsg extends AsyncTask<Integer, Integer, String> {

		public yzregmsg() {
			super();
		}

		@Override
		protected String doInBackground(Integer... param) {

			HttpGet request = new HttpGet("http://" + myappurl
					+ "/regcheckphone.php?regphone=" + encodeParam(regphone));
			HttpClient client = new DefaultHttpClient();
			String cxresult = "--";
			try {
				HttpResponse httpResponse = client.execute(request);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					cxresult = EntityUtils.toString(httpResponse.getEntity()); // 获得返回的字符串
					// 转码
					cxresult = formatStr(cxresult).trim();
					System.out.println("cxresult:" + cxresult);
				}
			} catch (IOException e) {
				System.out.println("no http11111");
			}

			return cxresult;
		}

		@Override
		protected void onPostExecute(String result) {
			msgresult = result;
			System.out.println("cx phont name result:" + result);
			// 查询到手机号，此号码已被注册
			if (result.equals("0")) {
				btnmsg.setEnabled(true);
				Toast.makeText(getApplicationContext(), "手机号码已被注册！",
						 Toast.LENGTH_LONG).show();
			} else if (result.trim().length() == 6) {
				btnmsg.setText("已发送");
				// The phone field is locked so the number cannot change after a code has been sent
				// for it.
				etphone.setEnabled(false);			
				msgresult = result;
				Toast.makeText(getApplicationContext(), "短信验证码已发送，请注意接收！",
						 Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
	
	
	
	//更新年级
		class xggrade extends AsyncTask<Integer, Integer, String> {

			public xggrade() {
				super();
			}
	  
			@Override
			protected String doInBackground(Integer... param) {
				HttpGet request = new HttpGet("http://" + myappurl
						+ "/appweb/app_xggrade.php?" 
						+ "fixcode=123"
						+ "&usercode="+usercode
						+ "&grade="+grade);					
				HttpClient client = new DefaultHttpClient();
				String cxresult = "--";
				
				try {
					HttpResponse httpResponse = client.execute(request);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						cxresult = EntityUtils.toString(httpResponse.getEntity()); // 获得返回的字符串
						// 转码
						cxresult = formatStr(cxresult).trim();
						System.out.println("xiugaigrade:" + cxresult);
					}
				} catch (IOException e) {
					System.out.println("no http11111");
				}

				return cxresult;
			}

			@Override
			protected void onPostExecute(String result) {
				// 返回注册结果，并把用户名、密码带过去
				Intent intentfh = getIntent();
				Bundle bundle = new Bundle();
				bundle.putString("regwanname", regwanname);
				bundle.putString("regpwd", regpwd);
				intentfh.putExtras(bundle);
				// 设置返回数据
				userreg.this.setResult(RESULT_OK, intentfh);
				userreg.this.finish();
			}

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected void onProgressUpdate(Integer... values) {

			}
		}
		
		
	// 定义计时器对象
	private CountDownTimer timer3 = new CountDownTimer(2000, 2000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// 计时过程显示

		}

		// 计时器完成时触发动作
		@Override
		public void onFinish() {
		}
	};
	
	/**
	 * A countdown on the SMS button: on each tick it shows the seconds left, and at the end it
	 * restores the resend label and enables the button.
	 */
	class TimeCount extends CountDownTimer {
		
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {// 计时完毕时触发
			btnmsg.setText("重发短信");
			btnmsg.setEnabled(true);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates, so 59999 ms left shows "59秒".
			btnmsg.setText(millisUntilFinished / 1000+"秒");
		}
	}
	
	
}
