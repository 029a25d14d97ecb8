/*
 * Attaches a phone number to the logged-in user in two server round trips. Tapping the send button
 * disables it and runs yzregmsg, which checks the number with regcheckphone.asp. A reply of "0"
 * means the number is taken, while a six-character reply is kept in msgresult and locks the number
 * field. addphone then compares the typed code with msgresult and, if they match, runs addmobio to
 * save the number. An "ok" reply stores the phone in MyApp and returns RESULT_OK to the calling
 * activity.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class addphone extends Activity {
	
	
    private MyApp myApp;
    /**
     * msgresult holds the last yzregmsg reply; addphone accepts the typed code only when msgresult
     * is exactly six characters long and equal to that code.
     */
    private String myappurl="",msgresult="";	
    private String regphone="";
    private String usercode="";
    private Vibrator mVibrator01;
    private Button btnmsg; 
    private TextView etphone;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,   
		WindowManager.LayoutParams.FLAG_FULLSCREEN); //去掉信息栏
		setContentView(R.layout.addphone);
		
		mVibrator01 =(Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		btnmsg= (Button) findViewById(R.id.btn_addphone_sms);
		etphone= (EditText) findViewById(R.id.et_addphone_phone);
		
		//通过this得到全局变量
		myApp= (MyApp)getApplication();
	    // Read once here, so later changes to these MyApp values are not seen by this screen.
	    usercode= myApp.getucode();
	    myappurl= myApp.getappurl();
	    
	    btnmsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With repeat -1, this waits 30 ms, vibrates for 30 ms and plays only once.
				mVibrator01.vibrate( new long[]{30,30,0,0}, -1);
		      // Stays disabled until yzregmsg replies, which blocks a second request; it is
		      // enabled again only when that reply is a failure.
		      btnmsg.setEnabled(false);	
		      // Stored in a field that yzregmsg reads on its worker thread.
		      regphone= etphone.getText().toString().trim();
		      yzregmsg yzregmsg1= new yzregmsg();   
		      yzregmsg1.execute(10);
		
			}
		});
	    
	  
}



/**
 * Has the public void (View) signature Android requires for an android:onClick handler. After the
 * reply "123456", typing "123456" starts addmobio; a failure reply "--" has length 2, so every
 * code is rejected.
 */
public void addphone(View view){	
	
	mVibrator01.vibrate( new long[]{30,30,0,0}, -1);
	EditText yanzhengcode= (EditText) findViewById(R.id.et_addphone_sms);			
    // The number field is disabled once a code is sent, so the number saved is the one the code
    // was requested for.
    if(!etphone.getText().toString().trim().equals("")) {
   	  if( msgresult.length()==6 && msgresult.equals(yanzhengcode.getText().toString().trim()) ) {		  
   		  addmobio addmobio1= new addmobio(etphone.getText().toString().trim());
   		     	 addmobio1.execute(10);		  
   	   }
      else {
   	    Toast.makeText(getApplicationContext(),"验证码不正确！",Toast.LENGTH_SHORT).show();
       }		
    }
   else {
  	 Toast.makeText(getApplicationContext(),"手机号没填写！",Toast.LENGTH_SHORT).show();   	
     }
	
		
 }

public void addphoneexit(View view){	
	
	mVibrator01.vibrate( new long[]{30,30,0,0}, -1);
	finish();
 }




//编码转化
public static String formatStr(String str) throws UnsupportedEncodingException{
	// 编码转换 iso-8859-1, gbk
	if(str!=null && str.length()!=0){
		// The same reinterpretation as PushService.formatStr: each ISO-8859-1 char goes back to
		// its byte, and the bytes are decoded as GBK.
		return new String(str.getBytes("ISO-8859-1"), "gbk");
	}
	return "";
 } 

//URL参数编码
private static String encodeParam(String value) {
	// Percent-encodes the value as UTF-8 for a query string, so "138 0" becomes "138+0"; if UTF-8
	// were unsupported, the raw value is returned.
	try {
		return URLEncoder.encode(value, "UTF-8");
	} catch (UnsupportedEncodingException e) {
		return value;
	}
}

public boolean isMobileNO(String mobiles) 
{    
	Pattern p = Pattern.compile("^[1][358]\\d{9}$");
	Matcher m = p.matcher(mobiles);
    return m.matches();    
}

public boolean iswannameno(String mobiles) 
	{    
	Pattern p = Pattern.compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{2,10}$");
	Matcher m = p.matcher(mobiles);   
	  return m.matches();    
	}
	
  public boolean ispwdno(String mobiles) 
	{    
	 Pattern p = Pattern.compile("^[A-Za-z0-9]+");
	 Matcher m = p.matcher(mobiles);   
	 return m.matches();    
	} 

  
/**
 * Sends the entered number to regcheckphone.asp and passes the reply, or "--" after a non-200
 * status or an I/O error, to onPostExecute.
 */
class yzregmsg extends AsyncTask<Integer, Integer, String> {
	
	@Override
	protected void onPreExecute() {
		
 	}	
	

	@Override
	protected String doInBackground(Integer... params) {
		           
		  HttpGet request =null;
			 // regphone is read here on the worker thread, after onClick has set it.
			 request= new HttpGet("http://"+myappurl+"/regcheckphone.asp?regphone="+encodeParam(regphone));
		
		   HttpClient client = new DefaultHttpClient();
		   // This starting value remains the result when no 200 reply arrives, and onPostExecute
		   // treats it as a failure.
		   String cxresult="--";
			
           // uri为网址。request是一个发送请求
			try {	    	    
				HttpResponse httpResponse = client.execute(request);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
				
					cxresult="--"; // 得到反馈结果......
					cxresult = EntityUtils.toString(httpResponse.getEntity());
					cxresult=formatStr(cxresult).trim();
					System.out.println("cxresult:"+cxresult);
					
					
				}
				

			} catch (IOException e) {
				System.out.println("no http11111");
			}
		 		
		
		 
		 //返回参数到 onPostExecute
		      return cxresult;	
	
	 
	  }
	
	
	
	@Override
	protected void onPostExecute(String result) {
		
		// Stored before any check, so every reply, failure markers included, replaces a code sent
		// earlier.
		msgresult=result;
		System.out.println("cx phont name result:"+result);
		if(result.equals("0")){
			Toast.makeText(getApplicationContext(),"手机号码已被注册！",Toast.LENGTH_LONG).show();
		    btnmsg.setEnabled(true);
		}
		else if (result.trim().length()==6)
		  {
			    // The button stays disabled and the number field locked, so no second code can be
			    // requested and the number cannot change before submission.
			    btnmsg.setText("已发送");
				etphone.setEnabled(false);
				msgresult=result;
				Toast.makeText(getApplicationContext(),"短信验证码已发送，请注意接收！",Toast.LENGTH_LONG).show();
		  }
		else {
			btnmsg.setEnabled(true);
			Toast.makeText(getApplicationContext(),"提交失败！！！",Toast.LENGTH_SHORT).show();
		  }
					
	}
}


  
/**
 * Saves the verified number through regaddphone.asp; the number is passed in when the task is
 * built rather than read from the field later.
 */
class addmobio extends AsyncTask<Integer, Integer, String> {
	
	private String newphone;
	 public addmobio(String np)
	 {
		 newphone=np;
		 	
	 }
	
	@Override
	protected void onPreExecute() {

 	}	
	

	@Override
	protected String doInBackground(Integer... params) {

		  HttpGet request =null;
			// The phone is URL-encoded; usercode is appended exactly as read from MyApp in
			// onCreate.
			request= new HttpGet("http://"+myappurl+"/appweb/regaddphone.asp?regphone="+encodeParam(newphone)+"&usercode="+usercode+"&fixcode=123");

			//把数据发送出去...
			HttpClient client = new DefaultHttpClient();
			// uri为网址。request是一个发送请求
			String cxresult="--";
			try {	    	    
				HttpResponse httpResponse = client.execute(request);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
				
					cxresult = EntityUtils.toString(httpResponse.getEntity());
					cxresult=formatStr(cxresult).trim();
					System.out.println("cxresult:"+cxresult);
					
				}

			} catch (IOException e) {
				System.out.println("no http11111");
			}
			 		

			// "--" unless a 200 reply arrived; in that case, the trimmed text after GBK
			// conversion.
			return cxresult;	

		  }
	
	
	
	@Override
	protected void onPostExecute(String result) {
		
		System.out.println("cx phont name result:"+result);
		// Only the exact reply "ok" counts as success.
		if(result.equals("ok")) {		
			Toast.makeText(getApplicationContext(),"手机号码增加成功！",Toast.LENGTH_SHORT).show();		
			// Updates the shared MyApp phone so other screens read the new number.
			myApp.setphone(newphone); //更新手机
			
			 Intent intentfh = getIntent();	   
			 Bundle bundle = new Bundle();
			 // An empty bundle is attached to the launching intent, which goes back as the result
			 // with RESULT_OK.
			 intentfh.putExtras(bundle);
			 setResult(RESULT_OK,intentfh);  //告诉父窗口数据发生了变化
		     finish();
			
		}
		else {
			Toast.makeText(getApplicationContext(),"提交失败！！！",Toast.LENGTH_SHORT).show();
	    	}
	}
}
 
}
