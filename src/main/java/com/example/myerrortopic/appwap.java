/*
 * Hosts the web version of the app in a full-screen WebView and handles leaving it. onCreate signs
 * the user in by loading a login URL carrying the URL-encoded user code and password from MyApp.
 * Pressing back opens an exit dialog. Confirming it either opens sharetofriend with sfclose set to
 * closeok and finishes, when the userInfo preference sharetag is "0", or calls showapplog, whose
 * three-second countdown ends the process. MyWebChromeClient turns page JavaScript confirm() calls
 * into native dialogs, and goback steps back through the WebView history.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class appwap extends Activity{  
	
	private MyApp myApp;
	private WebView web_index;
	private String myappurl="";
	private String usercode="";
	private Vibrator mVibrator01;
	/**
	 * Loaded from the userInfo preferences on each back press, before the OK listener reads
	 * sharetag from it.
	 */
	private SharedPreferences spphone;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	 requestWindowFeature(Window.FEATURE_NO_TITLE);
    	 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    			 WindowManager.LayoutParams.FLAG_FULLSCREEN);  
         setContentView(R.layout.appweb);
         mVibrator01=(Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
         myApp=(MyApp)this.getApplication();
         usercode=myApp.getucode();
         myappurl=myApp.getappurl();
         
         web_index=(WebView)findViewById(R.id.web_index);
 		 web_index.setWebViewClient(new webViewClient());
 		 web_index.setWebChromeClient(new MyWebChromeClient());
 		 
 		 WebSettings webSettings = web_index.getSettings();  
 		 webSettings.setJavaScriptEnabled(true); 
 		 webSettings.setDefaultTextEncodingName("utf-8");
 		 webSettings.setSupportZoom(true);  //支持缩放
 		 webSettings.setUseWideViewPort(true);//调整到适合webview大小
 		 webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);//图片适应分辨率
 		 webSettings.setLoadWithOverviewMode(true);
 		 web_index.getSettings().setJavaScriptEnabled(true);//开启js javascript
 		 
 		 // Encoding keeps reserved characters from breaking the query, e.g. a password "a b&c" is
 		 // sent as "a+b%26c"; if the exception is thrown, no page is loaded.
 		 try {
 			 web_index.loadUrl("http://www.app-server.example/login_app.php?usercode="+URLEncoder.encode(this.usercode, "UTF-8")+"&userpwd="+URLEncoder.encode(myApp.getupwd(), "UTF-8")+"&dlcode=mediahost");
 		 } catch (UnsupportedEncodingException e) {
 			 e.printStackTrace();
 		 }
 		 
     }
    
    class webViewClient extends WebViewClient{  
     /**
      * Returning true after loading here keeps every link inside this WebView.
      */
     public boolean shouldOverrideUrlLoading(WebView view, String url) {  
          view.loadUrl(url);  
          return true;  
     }  
     public void onPageFinished(WebView view, String url) { 
   
           
      }
    }
    
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Stays true for the back key, so the event is consumed and the activity is not finished
        // by the default back handling.
        boolean ret=true;  
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
        	spphone=getSharedPreferences("userInfo",Context.MODE_PRIVATE);
	   		 	final Dialog exitDialog=new  Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
				exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				exitDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				             		WindowManager.LayoutParams.FLAG_FULLSCREEN);
				exitDialog.setContentView(R.layout.exitctb);
				
				Button btn_exit_cancel=(Button)exitDialog.findViewById(R.id.btn_exit_cancel);
				Button btn_exit_ok=(Button)exitDialog.findViewById(R.id.btn_exit_ok);
				
				btn_exit_ok.setOnClickListener(new View.OnClickListener() {  
					 @Override  
					 public void onClick(View v){  
						 exitDialog.dismiss();
						 // A missing sharetag yields the empty default, so it takes the showapplog
						 // path like any value other than "0".
						 if(spphone.getString("sharetag", "").equals("0"))
						 {
						      Intent intent_sharetof=new Intent();
							  Bundle bundle_sharetof=new Bundle();
							  bundle_sharetof.putString("sfclose", "closeok");
							  intent_sharetof.putExtras(bundle_sharetof);
							  intent_sharetof.setClass(appwap.this, sharetofriend.class);
							  startActivity(intent_sharetof);
							  // Finishing after starting sharetofriend removes this screen from
							  // the back stack.
							  finish();
						 }
						 else
							  showapplog();
					 }  
				 });
				 
				 btn_exit_cancel.setOnClickListener(new View.OnClickListener() {  
					 @Override  
					 public void onClick(View v){  
						 exitDialog.dismiss();

					 }  
				 });
				 exitDialog.show();
				 
        } else {  
            ret = super.onKeyDown(keyCode, event);  
        }  
        return ret;  
    } 

	    /**
	     * Shows a full-screen farewell dialog with a countdown; tapping the exit text and the
	     * timer running out both end the process with System.exit(0).
	     */
	    private void showapplog() {
		 final Dialog applog=new  Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
		 applog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 applog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		         		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 
		 applog.setContentView(R.layout.applog);
	
			TextView tv_applog_exit=(TextView)applog.findViewById(R.id.tv_applog_exit);
			final TextView tv_applog_djs=(TextView)applog.findViewById(R.id.tv_applog_djs);
			
			tv_applog_exit.setOnClickListener(new View.OnClickListener() {  
				 @Override  
				 public void onClick(View v){  
					 System.exit(0);

				 }  
			 });
			 
			 CountDownTimer timer = new CountDownTimer(3000, 1000) {//第一个参数表示是总共的时间 第二个参数的话表示每次减少的时间  
	             public void onTick(long millisUntilFinished) {  

	            	 // Shows whole seconds by integer division, e.g. 2400 ms left shows "2秒".
	            	 tv_applog_djs.setText(millisUntilFinished/1000+"秒");

	             }  
	             public void onFinish() {//计时完毕时触发  
	            	 System.exit(0);
	             }  
		     };  
		     timer.start();
		 
			 applog.show();
		}
	
 public void goback(View view){
	 // Moves one entry back in the WebView history; the activity itself stays open.
	 web_index.goBack();
 }
	    
    /**
     * Returning true from onJsConfirm tells the WebView the confirm is handled here; the page
     * waits until a button calls confirm() or cancel() on the JsResult.
     */
    final class MyWebChromeClient extends WebChromeClient {      
		// 以对话框显示网页的确认框
		public boolean onJsConfirm(WebView view, String url, String message,      
		final JsResult result)      
		{      
		new AlertDialog.Builder(appwap.this).setTitle("App Titler").setMessage(message).setPositiveButton( android.R.string.ok,       
		new DialogInterface.OnClickListener(){       
		 public void onClick(DialogInterface dialog, int which) {      
		  result.confirm();      
		 }}).setNegativeButton( android.R.string.cancel,       
		  new DialogInterface.OnClickListener() {      
		  public void onClick(DialogInterface dialog, int which) {      
		   result.cancel();      
		  }}).create().show();      
		 return true;   
		} 

    }   

}
