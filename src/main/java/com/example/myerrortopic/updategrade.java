/*
 * Lets the user pick a term half and a grade on a full-screen page, sends the combined grade to
 * the server, and stores it in the app on success. onCreate reads the user code and server host
 * from the application object. The button handlers selxueqi and selgrade share the gradexq and
 * grade fields, so the term must be chosen before the grade for it to be included. selgrade starts
 * the xggrade background task; its request uses those fields, and its result decides whether the
 * app's grade is updated and the page closed.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.app.Service;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class updategrade extends Activity
{
	/**
	 * Application-wide object that supplies the user code and host here and receives the new grade
	 * after a successful submit.
	 */
	private MyApp myApp;
	private String myappurl = "" ;
	private String grade = "" ;
	private String gradexq = "" ;
	private String usercode = "" ;
	private Vibrator mVibrator01;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		this.setContentView(R.layout.updategrade);

		myApp = (MyApp) getApplication();
		usercode = myApp.getucode().trim();
		myappurl = myApp.getappurl();
		
		mVibrator01 = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
	}

	//返回按钮
	public void fanhui(View v)
	{
		// In this pattern the first value is a delay, so the device waits 30 ms and then vibrates
		// for 30 ms; -1 means no repeat. Every button uses the same short pulse.
		mVibrator01.vibrate(new long[]{30, 30, 0, 0}, -1);
		finish();
	}

	public void selxueqi(View v)
	{
		mVibrator01.vibrate(new long[]{30, 30, 0, 0}, -1);
        // Any other view id leaves gradexq unchanged.
        switch (v.getId()) 
        {
        case R.id.rbtn_upg_up://上
        	gradexq = "上";
			break;
        case R.id.rbtn_upg_down://下
        	gradexq = "下";
			break;
        }
	}
	
	public void selgrade(View v)
	{
		mVibrator01.vibrate(new long[]{30, 30, 0, 0}, -1);
        switch (v.getId()) 
        {
        case R.id.btn_upg_xx_1://一年级
        	// The suffix is taken from gradexq at the moment of the click: picking 上 then 三年级
        	// gives 三年级上. Changing the term afterwards has no effect until a grade button is
        	// pressed again.
        	grade = "一年级" + gradexq;
			break;
        case R.id.btn_upg_xx_2://二年级
        	grade = "二年级" + gradexq;
			break;
        case R.id.btn_upg_xx_3://三年级
        	grade = "三年级" + gradexq;
			break;
        case R.id.btn_upg_xx_4://四年级
        	grade = "四年级" + gradexq;
			break;
        case R.id.btn_upg_xx_5://五年级
        	grade = "五年级" + gradexq;
			break;
        case R.id.btn_upg_xx_6://六年级
        	grade = "六年级" + gradexq;
			break;
        case R.id.btn_upg_xx_7://七年级
        	grade = "七年级" + gradexq;
			break;
        case R.id.btn_upg_xx_8://八年级
        	grade = "八年级" + gradexq;
			break;
        case R.id.btn_upg_xx_9://九年级
        	grade = "九年级" + gradexq;
			break;
        case R.id.btn_upg_xx_g1://高一
        	grade = "高一" + gradexq;
			break;
        case R.id.btn_upg_xx_g2://高二
        	grade = "高二" + gradexq;
			break;
        case R.id.btn_upg_xx_g3://高三
        	grade = "高三" + gradexq;
			break;
        }
        //提交年级到服务器，返回成功或者失败，如果成功将更新后的年级保存，关闭窗口
        if(gradexq.equals(""))
        {
        	// grade has already been overwritten without a suffix, but nothing is sent until a
        	// term is set.
        	Toast.makeText(getApplicationContext(), "未选择学期!",Toast.LENGTH_LONG).show();
        }
        else
        {
        	Toast.makeText(getApplicationContext(), "正在提交"+grade,Toast.LENGTH_LONG).show();
        	// 执行任务
			xggrade task = new xggrade();
			// Runs the request off the UI thread; onPostExecute then runs back on the UI thread.
			task.execute(10);
        }
	}
	
	class xggrade extends AsyncTask<Integer, Integer, String>
	{
		protected void onPreExecute()
		{
		}

		protected String doInBackground(Integer... params)
		{
			HttpGet httpRequest = new HttpGet("http://"+myappurl+
					"/appweb/app_xggrade.php?fixcode=123&usercode="+usercode+
					"&grade="+grade);
			HttpClient httpClient = new DefaultHttpClient();
			
			// This value is kept if the status is not 200 or an IOException occurs, so
			// onPostExecute reports failure.
			String cxresult = "--";
			try 
			{
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				//请求成功
				if (httpResponse.getStatusLine().getStatusCode() == 200)
				{
					// 取得返回的字符串
					cxresult = EntityUtils.toString(httpResponse.getEntity());
					// UnsupportedEncodingException is a subclass of IOException, so a failure in
					// formatStr is caught below and "--" is returned.
					cxresult = formatStr(cxresult).trim();
					System.out.println("xiugaigrade:"+cxresult);
			    }
			}
			catch(IOException e){System.out.println("no http11111");}
	
			return cxresult;
		}

		protected void onPostExecute(String result)
		{
			// Only an exact "ok" after decoding and trimming counts as success; any other reply
			// keeps the page open.
			if(result.equals("ok"))
			{
				//提交成功
				myApp.setgrade(grade);
				Toast.makeText(getApplicationContext(), "年级已更新为:"+grade,Toast.LENGTH_LONG).show();
				finish();
			}
			else
			{
				//提交失败
				Toast.makeText(getApplicationContext(), "提交失败!"+grade,Toast.LENGTH_LONG).show();
			}
		}

		protected void onProgressUpdate(Integer... values)
		{
			
		}
	}
	
	//字符串解码
    public static String formatStr(String str) throws UnsupportedEncodingException
    {
    	// A null or empty input returns "". Otherwise the characters are turned back into their
    	// ISO-8859-1 bytes, which are then decoded as GBK text.
    	return (str == null || str.length() == 0) ? "" : new String(str.getBytes("ISO-8859-1"), "gbk");
    }
}
