/*
 * Shows the online purchase page in a full-screen WebView. onCreate reads the user code and server
 * host from MyApp, configures the WebView and loads the purchase URL built from them. The inner
 * client keeps every link inside the WebView, hides the progress bar once a page finishes and
 * switches to landscape when the payment page is reached. fanhui gives a short vibration and
 * closes the screen.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.app.Service;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

public class appbuy extends Activity{  
	
	private ProgressBar pgb_help_web;
	private WebView web_help;
	private MyApp myApp;
	private String myappurl="";
	private String usercode="";
	private Vibrator mVibrator01;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	 requestWindowFeature(Window.FEATURE_NO_TITLE);
    	 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    			 WindowManager.LayoutParams.FLAG_FULLSCREEN);  
    	 
        setContentView(R.layout.apphelp);
        
        mVibrator01=(Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        myApp=(MyApp)this.getApplication();
        usercode=myApp.getucode();
        myappurl=myApp.getappurl();
        
        TextView tv_help_hint=(TextView)findViewById(R.id.tv_help_hint);
        tv_help_hint.setText("在线购买");
        
        pgb_help_web=(ProgressBar)findViewById(R.id.pgb_help_web);
        
        web_help=(WebView)findViewById(R.id.web_help);
		web_help.setWebViewClient(new webViewClient());
		WebSettings webSettings = web_help.getSettings();  
		webSettings.setJavaScriptEnabled(true);  
		webSettings.setSupportZoom(true);  //支持缩放
		webSettings.setUseWideViewPort(true);//调整到适合webview大小
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);//图片适应分辨率
		webSettings.setLoadWithOverviewMode(true);
		
		// Cookies set by the pages are kept, so later pages in the same WebView receive them.
		CookieManager.getInstance().setAcceptCookie(true);
		web_help.loadUrl("http://"+myappurl+"/alipay/newsale/buy_app.asp?usercode="+usercode);//打开网站
    }
    
    class webViewClient extends WebViewClient{  
    	     /**
    	      * Loading the URL here and returning true keeps navigation inside this WebView
    	      * instead of handing it to another app.
    	      */
    	     public boolean shouldOverrideUrlLoading(WebView view, String url) {  
    	          view.loadUrl(url);  
    	          return true;  
    	     } 
    	     public void onPageFinished(WebView view, String url) { 
    	    	    // Nothing here shows the bar again, so it stays hidden after the first page
    	    	    // finishes.
    	    	    pgb_help_web.setVisibility(View.INVISIBLE);
    	    	    
    	    	    // Exact string match on the current URL: a query string or different host
    	    	    // text, e.g. after a redirect, leaves the orientation unchanged.
    	    	    if(web_help.getUrl().equals("http://"+myappurl+"/alipay/newsale/alipayapi.asp"))
    	              	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	     }
    }
    
    public void fanhui(View view){
    	// The pattern waits 30 ms, vibrates 30 ms, then has two zero-length entries; repeat index
    	// -1 plays it once.
    	mVibrator01.vibrate(new long[]{30,30,0,0}, -1);
    	finish();
    }

}
