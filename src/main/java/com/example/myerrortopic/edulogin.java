/*
 * Signs a teacher or student into a school account on the app's server. onCreate fills the school,
 * name and password fields and the selected role from the "userInfo" preferences. settchdl and
 * setstudl switch the role held in dltype, and edulogin_teacher checks the inputs and starts
 * edutchlogin. That task sends an HTTP GET on a background thread and parses the JSON reply into
 * its own fields and the activity's edu* fields. Its onPostExecute then copies those values into
 * MyApp, saves the credentials and role under the same keys onCreate reads, and opens main.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class edulogin extends Activity {
	private MyApp myApp;
	private SharedPreferences sp;

	private EditText et_edulogin_user;
	private EditText et_edulogin_pwd;
	private EditText et_edulogin_edu;
	private LinearLayout lay_edu_tch;
	private LinearLayout lay_edu_stu;
	private Button btn_edu_login;

	private String wname;
	private String wpwd;
	private String wschool;

	private String nickName = "";
	private String openid = "";

	private String myappurl = "";

	/**
	 * eduvip, edumr and edusub are set by edutchlogin's background step and reach MyApp only after
	 * a successful login; if the request fails before they are parsed, eduvip keeps "0".
	 */
	private String eduvip = "0";
	private String edumr = "";
	private String edusub = "";

	/**
	 * Sent as the dltype query parameter and saved as "edutype". It starts as the teacher role,
	 * and onCreate keeps that unless the saved role is the student value.
	 */
	private String dltype = "edu_tch";

	private Tencent mTencent;
	private Vibrator mVibrator01;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 设置显示界面
		setContentView(R.layout.edulogin);

		// 根据id在布局中找到相应组件
		et_edulogin_user = (EditText) findViewById(R.id.et_edulogin_user);
		et_edulogin_pwd = (EditText) findViewById(R.id.et_edulogin_pwd);
		et_edulogin_edu = (EditText) findViewById(R.id.et_edulogin_edu);
		lay_edu_tch = (LinearLayout) findViewById(R.id.lay_edu_tch);
		lay_edu_stu = (LinearLayout) findViewById(R.id.lay_edu_stu);
		btn_edu_login = (Button) findViewById(R.id.btn_edu_login);

		myApp = (MyApp)getApplication();
		myappurl = myApp.getappurl();

		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		mVibrator01 = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);

		// Restores the values saved by the last successful login. Each key defaults to an empty
		// string on the first run, so the fields start blank.
		wschool = sp.getString("edu_name", "");
		wname = sp.getString("edu_teacher", "");
		wpwd = sp.getString("edu_tchpwd", "");

		et_edulogin_edu.setText(wschool);
		et_edulogin_user.setText(wname);
		et_edulogin_pwd.setText(wpwd);

		// Only the two exact role strings change the highlighted row and the hint. Any other saved
		// value, including the empty default, leaves the layout's own backgrounds and dltype at
		// "edu_tch".
		if (sp.getString("edutype", "").equals("edu_tch")) {
			lay_edu_tch.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.linebg_blue));
			lay_edu_stu.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.linebg));
			dltype = "edu_tch";
			et_edulogin_user.setHint("填写教师姓名");
		}
		if(sp.getString("edutype", "").equals("edu_stu"))
		{
			lay_edu_tch.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.linebg));
			lay_edu_stu.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.linebg_blue));
			dltype = "edu_stu";
			et_edulogin_user.setHint("填写学生姓名");
		}
	}

	/**
	 * Click handler from the layout. If any of the three trimmed fields is empty it shows a toast
	 * and stops. Otherwise it stores the trimmed values and starts one edutchlogin task; the 10
	 * passed to execute only comes back as the task result, which onPostExecute ignores.
	 */
	public void edulogin_teacher(View view) {
		if (et_edulogin_user.getText().toString().trim().equals("")
				|| et_edulogin_pwd.getText().toString().trim().equals("")
				|| et_edulogin_edu.getText().toString().trim().equals("")) {
			Toast.makeText(this, "用户名或密码为空！", Toast.LENGTH_LONG).show();
		} else {
			wname = et_edulogin_user.getText().toString().trim();
			wpwd = et_edulogin_pwd.getText().toString().trim();
			wschool = et_edulogin_edu.getText().toString().trim();

			new edutchlogin(wname, wpwd, wschool).execute(10);
		}
	}

	// 教师登录
	// edu_tch
	public void settchdl(View view) {
		// The pattern waits 30 ms, then vibrates for 30 ms; the repeat index -1 plays it only
		// once.
		mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		lay_edu_tch.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.linebg_blue));
		lay_edu_stu.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.linebg));
		dltype = "edu_tch";
		et_edulogin_user.setHint("填写教师姓名");
	}

	// 学生登录
	// edu_stu
	public void setstudl(View view) {
		mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		lay_edu_tch.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.linebg));
		lay_edu_stu.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.linebg_blue));
		dltype = "edu_stu";
		et_edulogin_user.setHint("填写学生姓名");
	}

	// 关闭当前界面
	public void eduexit(View view) {
		mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		finish();
	}

	/** 将 ISO-8859-1 字节按 gbk 重新解码 **/
	public static String formatStr(String value)
			throws UnsupportedEncodingException {
		// Null and empty input both return an empty string instead of being decoded.
		if (value != null && value.length() != 0) {
			return new String(
					value.getBytes("ISO-8859-1"), "gbk");
		} else {
			return "";
		}
	}

	/**
	 * Runs the login request. The constructor takes the trimmed inputs, and the other fields start
	 * at failure values, so onPostExecute can tell how far the background step got.
	 */
	class edutchlogin extends AsyncTask<Integer, Integer, String> {
		private String wanname = "";
		private String userpwd = "";
		private String school = "";
		private String loginresult = null;
		/**
		 * Stays "no" unless the reply parses and contains logintype, so any network or JSON
		 * failure ends on the error toast.
		 */
		private String logincheck = "no";
		private String uservip = "";
		private String usercode = "";
		private String sfoutpay = "1";
		private String grade = "";

		public edutchlogin(String wanname1, String userpwd1, String school1) {
			wanname = wanname1;
			userpwd = userpwd1;
			school = school1;
		}

		@Override
		protected void onPreExecute() {
			// 在执行后台任务之前执行
		}

		// 后台运行的方法,可以运行非UI线程，可以执行耗时的方法
		@Override
		protected String doInBackground(Integer... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("wanname", wanname);
			map.put("userpwd", userpwd);

			HttpGet httpgetlogin;
			try {
				// Every parameter is URL-encoded as UTF-8, so names with Chinese characters or '&'
				// arrive intact. dltype is read from the activity when the request is built.
				httpgetlogin = new HttpGet("http://" + myappurl + "/appweb/ts_edulogin.php?tscode=" + URLEncoder.encode(wanname, "UTF-8")
						+ "&tspwd=" + URLEncoder.encode(userpwd, "UTF-8") + "&school=" + URLEncoder.encode(school, "UTF-8")
						+ "&dltype=" + URLEncoder.encode(dltype, "UTF-8"));
				// The logged URL shows the password as asterisks.
				Log.i("login :","http://" + myappurl + "/appweb/ts_edulogin.asp?tscode=" + wanname
						+ "&tspwd=***" + "&school=" + school
						+ "&dltype=" + dltype);
				HttpClient httpClientl = new DefaultHttpClient();
				
				try {
					HttpResponse httpResponsel = httpClientl
							.execute(httpgetlogin);
					// 请求和响应都成功了
					if (httpResponsel.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String cxresultl = EntityUtils.toString(httpResponsel
								.getEntity());

						System.out.println("httpL result ok");
						loginresult = cxresultl;

					} else {
						System.out.println("httpL noresult");

					}
				} catch (IOException e) {
					System.out.println("httpL error");
				}

				System.out.println(loginresult);
				// If loginresult is still null, this constructor throws, the outer catch swallows
				// the exception and every field keeps its default. If a key is missing, reading
				// stops at that key: the fields before it are set and the ones after it keep their
				// defaults.
				JSONObject jsonObject = new JSONObject(loginresult);
				String logintype = jsonObject.getString("logintype");

				System.out.println("logincheck:" + logintype);
				logincheck = jsonObject.getString("logintype");
				uservip = jsonObject.getString("uservip");
				sfoutpay = jsonObject.getString("sfoutpay");
				usercode = jsonObject.getString("teachercode");
				
				eduvip = jsonObject.getString("eduvip");
				edumr = jsonObject.getString("edumr");
				edusub = jsonObject.getString("edusub");
				
				grade = jsonObject.getString("grade");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is just "10" from execute(10); onPostExecute works only from the fields
			// set above.
			return "" + params[0];// 返回结果，传到下面参数是String类型的方法中
		}

		// 更新进度,该方法是在主线程中执行
		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		// 这里的result是上面doInBackground执行后的返回值
		@Override
		protected void onPostExecute(String result) {

			// Example: a reply with logintype "loginok " still passes because of trim. An
			// unreachable server leaves logincheck at "no" and loginresult null, which shows the
			// network-failure toast rather than the wrong-password one.
			if (logincheck.trim().equals("loginok")) {
				myApp.setpaystatus(sfoutpay.trim());

				myApp.setucode(usercode);// 用户号码
				myApp.setuname(wanname);// 用户名称
				myApp.setupwd(userpwd);// 用户密码
				myApp.setphone("");
				myApp.setgrade(grade);
				myApp.setyxq(uservip);
				myApp.setsmstx("");
				
				myApp.setLogintype(dltype);

				myApp.seteduvip(eduvip);
				myApp.setedumr(edumr);
				myApp.setedusub(edusub);

				// Saves the values under the keys onCreate reads, so the next visit pre-fills
				// school, name, password and role; apply writes them asynchronously.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("edu_name", school);
				editor.putString("edu_teacher", wanname);
				editor.putString("edu_tchpwd", userpwd);
				editor.putString("edutype", dltype);

				editor.apply();

				// Closes the activity held in login.instance before this one moves on.
				login.instance.finish();

				// Waits one second on the main thread, then opens main with the zoom transition
				// and closes this screen.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent();
						intent.setClass(edulogin.this, main.class);
						startActivity(intent);
						edulogin.this.overridePendingTransition(
								R.anim.zoomin, R.anim.zoomout);
						finish();
					}
				}, 1000);
			} else {
				Toast.makeText(getApplicationContext(), loginresult == null ? "连接到网络失败 !" : "用户名或密码错误!",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
