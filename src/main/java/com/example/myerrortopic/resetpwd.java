/*
 * Lets the user reset their password by verifying a phone number with an SMS code. The getyanzhma
 * handler sends the phone number to repwd_smsyz.php through yzregmsg, and the reply is stored in
 * msgresult: a six-character reply is the code and "0" means the number was rejected. The
 * resetuserpwd handler then compares msgresult with the typed code and runs resetnewpwd, which
 * calls resetpwd.php. On an "ok" reply it saves the new password in the "userInfo" preferences and
 * returns the phone and password to the caller with RESULT_OK. A code must therefore be fetched
 * before a reset can pass.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class resetpwd extends Activity {
	
	private SharedPreferences sp;
	
	private Button btn_repwd_sms;
	private EditText etphone;
	private EditText etnewpwd;
	
	private MyApp myApp;
	
	private String myappurl=""; //系统服务器地址
	/**
	 * Holds the last server reply from either task. resetnewpwd also overwrites it, so after a
	 * failed reset the typed code only matches again if a new code is fetched (unless that reply
	 * itself is six characters long).
	 */
	private String msgresult="";
	private String regphone="";
	private String newpwd;
	
	private String usercode="";
	private String wanname="";
	
	private Vibrator mVibrator01;  //震动
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {
		
	        super.onCreate(savedInstanceState);
	        
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			
	        setContentView(R.layout.resetpwd);
	        
	        mVibrator01 =(Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
	        
	        //获取全局变量
			myApp=(MyApp)getApplication();
			// The server address, user code and name are read once here, so later changes in MyApp
			// are not seen by this screen.
			myappurl=myApp.getappurl(); //读取全局变量
			usercode=myApp.getucode();
			wanname=myApp.getuname();
	       
	        btn_repwd_sms=(Button)findViewById(R.id.btn_repwd_sms);
	        etphone=(EditText)findViewById(R.id.et_repwd_phone);
	        etnewpwd=(EditText)findViewById(R.id.et_repwd_pwd);
	        
	        // The new password is written to this preferences file when a reset succeeds.
	        sp=super.getSharedPreferences("userInfo", Context.MODE_PRIVATE); //实例化SharedPreferences对象（参数：1.存储的名字 2.存储的模式）
		
	}
	
	public void getyanzhma(View v){
		
		mVibrator01.vibrate( new long[]{30,30,0,0}, -1);//震动
		// The button stays disabled until the reply arrives and is re-enabled only when the
		// request fails, so only one code request runs at a time.
		btn_repwd_sms.setEnabled(false);
		regphone = etphone.getText().toString().trim();
		yzregmsg yzregmsgTask = new yzregmsg();
		// The argument 10 is ignored by doInBackground.
		yzregmsgTask.execute(10);
		
	}
	
	public void resetuserpwd(View v){
		
		// The length check comes first so that an empty msgresult (no code fetched yet) is
		// rejected even when the code field is also empty.
		if(msgresult.length()!=6 || !msgresult.equals(((EditText)findViewById(R.id.et_repwd_sms)).getText().toString().trim())){ //核对短信验证码
			Toast.makeText(getApplicationContext(),"验证码不正确！",Toast.LENGTH_LONG).show();
			return;
		}
		// Stays disabled on success because the activity finishes. resetnewpwd re-enables it on
		// failure.
		btn_repwd_sms.setEnabled(false);
		regphone = etphone.getText().toString().trim();
		newpwd = etnewpwd.getText().toString().trim();
		resetnewpwd resetnewpwdTask = new resetnewpwd();
		resetnewpwdTask.execute(10);
		
	}
	
	public void repwdexit(View v){
		
		mVibrator01.vibrate( new long[]{30,30,0,0}, -1);//震动
		finish();
		
	}
	
	/**
	 * EntityUtils.toString falls back to ISO-8859-1 when the response names no charset, which maps
	 * each byte to one char. Taking those bytes back and decoding them as GBK recovers the GBK
	 * text. Null or empty input returns "".
	 */
	public static String formatStr(String ckstr) throws UnsupportedEncodingException {
		String ckgbkstr = "";
		if ( (ckstr == null) || (ckstr.length() == 0) ) {
			ckgbkstr = "";
		}else{
			ckgbkstr = new String(ckstr.getBytes("ISO-8859-1"), "gbk");
		}
		return ckgbkstr;
	}
	
	//URL参数编码
	private static String encodeParam(String value) {
		// Null becomes the literal text "null" in the URL. The catch only returns the raw value if
		// the encoding is unavailable, and Java always supports UTF-8.
		if (value == null) {
			return "null";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	//匹配手机号码
	public  boolean isMobileNO(String mobiles) {  
				// Requires exactly 11 digits starting with 1 and then 3, 5 or 8. For example,
				// 13812345678 matches and 12812345678 fails.
				Pattern p = Pattern.compile("^[1][358]\\d{9}$");  
				Matcher m = p.matcher(mobiles);  
				return m.matches();  
    }
	
	//匹配用户名称
	public  boolean iswannameno(String mobiles) {  
				// Accepts 2 to 10 characters, each a CJK ideograph in the two listed ranges or a
				// word character (letter, digit, underscore).
				Pattern p = Pattern.compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{2,10}$");  //2-10个汉字、英文字符
				Matcher m = p.matcher(mobiles);  
				return m.matches();  
	}

	//匹配密码
	public  boolean ispwdno(String mobiles) {  
				// matches() checks the whole string, so it must be one or more ASCII letters or
				// digits. An empty string fails.
				Pattern p = Pattern.compile("^[A-Za-z0-9]+");  
				Matcher m = p.matcher(mobiles);  
				return m.matches();  
	}
	
	class yzregmsg extends AsyncTask<Integer, Integer, String> {
		
		public yzregmsg(){
			
		}

		@Override
		protected void onPreExecute() {
			// 第一个执行
		}

		@Override
		protected String doInBackground(Integer... params) {
			// 第二个执行
			
			String cxresult="--";
			// The phone number is URL-encoded so that spaces or symbols typed into the field
			// cannot break the query string.
			HttpGet request=new HttpGet("http://"+myappurl+"/appweb/repwd_smsyz.php?regphone="+encodeParam(regphone));
			HttpClient client=new DefaultHttpClient();
			
			try{
				HttpResponse httpResponse=client.execute(request);
				int httpcode=httpResponse.getStatusLine().getStatusCode();
				
				// A non-200 status or an IOException leaves "--". onPostExecute treats this as a
				// network failure because it is neither "0" nor six characters long.
				if(httpcode==200){
					cxresult=EntityUtils.toString(httpResponse.getEntity());
					
					cxresult=formatStr(cxresult).trim();
					
					System.out.println("cxresult:"+cxresult);
					
				}
			}catch(IOException e){
				System.out.println("no http11111");
			}
			
			return cxresult;
		   }
	
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
			
		@Override
		protected void onPostExecute(String result) {
			// 第三个执行

			msgresult=result;
			System.out.println("cx phont name result:"+result);
			
			if(result.equals("0")){ //返回0表示手机号码不正确
				btn_repwd_sms.setEnabled(true);
				Toast.makeText(getApplicationContext(),"手机号码不正确！",Toast.LENGTH_LONG).show();
			}else{
				// A six-character reply is taken as the code. The phone field is locked so the
				// code stays tied to the number it was sent to.
				if(result.trim().length()==6){ //返回6位验证码
					btn_repwd_sms.setText("已发送");
					
					etphone.setEnabled(false);
					msgresult=result;
					Toast.makeText(getApplicationContext(),"短信验证码已发送，请注意接收！",Toast.LENGTH_LONG).show();
					
				}else{
					btn_repwd_sms.setEnabled(true);
					Toast.makeText(getApplicationContext(),"连接到网络失败 !",Toast.LENGTH_LONG).show();
				}
			}
		
		}
	}
	
		class resetnewpwd extends AsyncTask<Integer, Integer, String> {
		
			public resetnewpwd(){
			
			}

			@Override
			protected void onPreExecute() {
				// 第一个执行
			}

			@Override
			protected String doInBackground(Integer... params) {
				// 第二个执行
				
				String cxresult="--";
				// Every user value is encoded. fixcode is always sent as the same constant.
				HttpGet request=new HttpGet("http://"+myappurl+"/appweb/resetpwd.php?fixcode=123"+"&usercode="+encodeParam(usercode)+"&newpwd="+encodeParam(newpwd)+"&wanname="+encodeParam(wanname)+"&regphone="+encodeParam(regphone));
				// The log line masks the password.
				System.out.println("http://"+myappurl+"/appweb/resetpwd.php?fixcode=123"+"&usercode="+usercode+"&newpwd=***"+"&wanname="+wanname);
				HttpClient client=new DefaultHttpClient();
			
				try{
					HttpResponse httpResponse=client.execute(request);
					int httpcode=httpResponse.getStatusLine().getStatusCode();
					
					if(httpcode==200){
						cxresult=EntityUtils.toString(httpResponse.getEntity());
					
						cxresult=formatStr(cxresult).trim();
					
						System.out.println("cxresult:"+cxresult);
					
					}
				}catch(IOException e){
					System.out.println("no http11111");
				}
			
				return cxresult;
			   }
		
			@Override
			protected void onProgressUpdate(Integer... values) {
			}
				
			@Override
			protected void onPostExecute(String result) {
				// 第三个执行

				msgresult=result;
				System.out.println("cx phont name result:"+result);
				// Only an exact "ok" after trimming counts as success. Any other text, including
				// "--", reports failure.
				if(result.equals("ok")){ //返回密码修改成功
					
					Toast.makeText(getApplicationContext(),"密码已重新设置！",Toast.LENGTH_LONG).show();
					
					//存储登录密码
					Editor editorapp=sp.edit(); //实例化SharedPreferences.Editor对象(第二步)
					editorapp.putString("user_pwd", newpwd);
					
					// commit() writes synchronously, so the password is stored before the result
					// is returned.
					editorapp.commit(); //提交
					
					// The launching intent is reused to carry the result. The caller reads the
					// phone number under "regwanname" and the password under "regpwd".
					Intent intentfh=getIntent();
					Bundle data = new Bundle();
					data.putString("regwanname", regphone);
					data.putString("regpwd", newpwd); 
					intentfh.putExtras(data);
					resetpwd.this.setResult(RESULT_OK, intentfh);
					finish(); //关闭设置界面
					
				}else{
					btn_repwd_sms.setEnabled(true);
					
					Toast.makeText(getApplicationContext(),"密码设置失败！",Toast.LENGTH_LONG).show();
					
				}
			
			}
		}
}
