/*
 * Starts an Alipay app payment from a button and reports the outcome as a toast. payV2 spawns a
 * worker thread that fetches an order string from the server over HTTP GET, normalises it and
 * passes it to PayTask.payV2, which blocks until the payment flow returns. The result map is
 * wrapped in a Message and posted to mHandler, which runs on the main thread, builds a PayResult
 * and picks the success or failure toast from its status.
 */
package com.example.myerrortopic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class alipay extends Activity {

	// 商户PID
	public static final String PID = "YOUR_PID";
	public static final String APPID = "YOUR_APP_ID";
	
	private MyApp myApp;
	private String myappurl = "";
	private String usercode = "";
	private Vibrator mVibrator01;
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;

	/**
	 * Written only on the worker thread; when the request fails or the status is not 200 it keeps
	 * its previous value, empty on the first call, and that value is still passed to PayTask.
	 */
	private String orderInfo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	/**
	 * 支付宝支付业务示例
	 */
	public void payV2(View v) {

		// Both the HTTP call and PayTask.payV2 block, so they run off the UI thread.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				String body="芝麻错题本1年";
				String subject="芝麻错题本1年";
				String paytotal="199";
				HttpGet request = new HttpGet("http://www.app-server.example/app_alipay/app_getinfo.php?body="+body+"&subject="+subject+"&paytotal="+paytotal);
				HttpClient client = new DefaultHttpClient();
				try {
					HttpResponse httpResponse = client.execute(request);
					if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
						orderInfo = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");
						
						  // Turns HTML-escaped separators back into plain ones, e.g. "a=1&amp;b=2"
						  // becomes "a=1&b=2".
						  orderInfo = orderInfo.replace("amp;", "");
					}
				} catch (IOException e) {
					System.out.println("no http11111");
				}

				PayTask alipay = new PayTask(alipay.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(alipay.this, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(alipay.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			
			default:
				break;
			}
		};
	};

}
