/*
 * Landing screen that offers sharing and controls how the app is left. sharetoF opens
 * sharetofriend with sfclose set to closeno and keeps this screen. Back opens an exit dialog.
 * Confirming it opens sharetofriend with closeok and finishes when the stored sharetag is "0";
 * otherwise showapplog shows a three-second countdown that ends the process. spphone is loaded
 * once in onCreate and read when OK is tapped.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class downapp extends Activity{

	private MyApp myApp;
	private String myappurl;
	private Vibrator mVibrator01;
	/**
	 * Read when the exit dialog's OK is tapped, so it sees the sharetag value at that moment
	 * rather than at creation.
	 */
	private SharedPreferences spphone;
	
 @Override
 public void onCreate(Bundle savedInstanceState) {
 	 super.onCreate(savedInstanceState);
 	 requestWindowFeature(Window.FEATURE_NO_TITLE);
 	 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
 			 WindowManager.LayoutParams.FLAG_FULLSCREEN);  
 	 	 
 	 setContentView(R.layout.downapp);
 	 
 	 mVibrator01=(Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
 	 
 	 myApp=(MyApp)this.getApplication();
 	 myappurl=myApp.getappurl();// 服务器域名
 	 spphone=getSharedPreferences("userInfo",Context.MODE_PRIVATE);
 	 
 }
  
  public void sharetoF(View view){	  
	    // The pattern waits 30 ms and vibrates 30 ms; repeat index -1 plays it once.
	    mVibrator01.vibrate(new long[]{30,30,0,0}, -1);
	    
	    Intent intent_sharetof=new Intent();
	    Bundle bundle_sharetof=new Bundle();
	    // Sends closeno, unlike the closeok sent on exit, and this activity is not finished, so
	    // back returns here.
	    bundle_sharetof.putString("sfclose", "closeno");
	    intent_sharetof.putExtras(bundle_sharetof);
	    intent_sharetof.setClass(downapp.this, sharetofriend.class);
		startActivity(intent_sharetof);
	}	

  @Override  
  public boolean onKeyDown(int keyCode, KeyEvent event) {  
      // Stays true for the back key, so the event is consumed and only the dialog decides whether
      // to leave.
      boolean ret=true;  
      if (keyCode == KeyEvent.KEYCODE_BACK ) {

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
					 // Dismissed first so the dialog is not left attached when the activity
					 // finishes or the process exits.
					 exitDialog.dismiss();
					 // 判断是否分享好友
					if(spphone.getString("sharetag", "").equals("0"))
					{
		 			    Intent intent_sharetof=new Intent();
				  	    Bundle bundle_sharetof=new Bundle();
						bundle_sharetof.putString("sfclose", "closeok");
						intent_sharetof.putExtras(bundle_sharetof);
		
				  	    intent_sharetof.setClass(downapp.this, sharetofriend.class);
					    startActivity(intent_sharetof);
					    // Finishing removes this screen, so leaving sharetofriend does not come
					    // back to it.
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
   * Tapping the exit text or letting the 3000 ms timer run out both call System.exit(0); ticks
   * every 1000 ms update the countdown text.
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

	            	 // Integer division gives whole seconds, e.g. 1500 ms left shows "1秒".
	            	 tv_applog_djs.setText(millisUntilFinished/1000+"秒");

	             }  
	             public void onFinish() {//计时完毕时触发  
	            	 System.exit(0);
	             }  
		     };  
		     timer.start();
		 
			 applog.show();
	}
}
