/*
 * Shows the help page in a full-screen WebView. The URL is built from the application object's
 * server address, user code and user type. A progress bar stays visible until a page finishes
 * loading. The back action vibrates briefly and then closes the screen.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.app.Service;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

// 使用帮助
public class apphelp extends Activity {

	private ProgressBar pgb_help_web;
	private Vibrator mVibrator01;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.apphelp);
		mVibrator01 = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		MyApp myApp = (MyApp) getApplication();
		TextView tv_help_hint = (TextView) findViewById(R.id.tv_help_hint);
		tv_help_hint.setText("使用帮助");
		pgb_help_web = (ProgressBar) findViewById(R.id.pgb_help_web);
		WebView web_help = (WebView) findViewById(R.id.web_help);
		web_help.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The bar is only hidden, so later page loads inside the WebView do not show it
				// again.
				pgb_help_web.setVisibility(View.INVISIBLE);
			}
		});
		WebSettings webSettings = web_help.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		web_help.loadUrl("http://" + myApp.getappurl() + "/wap/help_wap.php?usercode="
				+ myApp.getucode() + "&usertype=" + myApp.getusertype());
	}

	public void fanhui(View view) {
		// The pattern waits 30 ms and vibrates for 30 ms; the trailing zeros add nothing. A repeat
		// index of -1 plays it once.
		mVibrator01.vibrate(new long[] { 30, 30, 0, 0 }, -1);
		finish();
	}
}
