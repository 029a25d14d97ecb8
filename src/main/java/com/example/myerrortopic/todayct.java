/*
 * Shows one student's mistakes for a subject in a full-screen WebView. The student code and
 * subject come from the launching intent's extras, and the server address comes from the
 * application object. The close icon finishes the screen.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

// 查看学生当天某科目的错题
public class todayct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.showtodayct);
		MyApp myApp = (MyApp) getApplication();
		// getExtras returns null when the intent carries no extras, so the launcher must pass both
		// subject and dqstucode.
		Bundle bundle = getIntent().getExtras();
		String subject = bundle.getString("subject");
		String dqstucode = bundle.getString("dqstucode");
		WebView web_todayct = (WebView) findViewById(R.id.web_todayct);
		ImageView img_today_close = (ImageView) findViewById(R.id.img_today_close);
		web_todayct.setWebViewClient(new WebViewClient());
		web_todayct.getSettings().setJavaScriptEnabled(true);
		try {
			// Only the subject is URL-encoded as UTF-8, since it can hold non-ASCII text; the
			// student code is appended as it is.
			web_todayct.loadUrl("http://" + myApp.getappurl() + "/wap/todayct.php?usercode="
					+ dqstucode + "&subject=" + URLEncoder.encode(subject, "utf-8"));
		} catch (UnsupportedEncodingException e) {
		}
		img_today_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
