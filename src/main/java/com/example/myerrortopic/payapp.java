/*
 * Shows the account expiry and points read from the application object, and opens the alipay
 * screen from the pay button. Both the pay and back actions start with the same short vibration.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

// 付费购买界面：显示有效期和积分，付款交给alipay界面
public class payapp extends Activity {

	private MyApp myApp;
	private Vibrator mVibrator01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.payapp);
		mVibrator01 = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		myApp = (MyApp) getApplication();
		TextView tv_payapp_1y = (TextView) findViewById(R.id.tv_payapp_1y);
		TextView tv_payapp_jefen = (TextView) findViewById(R.id.tv_payapp_jefen);
		// These values are read only in onCreate, so returning from the payment screen does not
		// refresh them.
		tv_payapp_1y.setText("账号有效期: " + myApp.getyxq());
		tv_payapp_jefen.setText("芝麻积分: " + myApp.getFreemoney() + " 个");
	}

	// 支付宝付款
	public void gotopay(View v) {
		// Waits 30 ms, then vibrates for 30 ms, once, because repeat is -1.
		mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		Intent intent = new Intent();
		intent.setClass(this, alipay.class);
		startActivity(intent);
	}

	public void fanhui(View v) {
		mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		finish();
	}
}
