/*
 * Shows the signed-in user's account page from values cached in MyApp and sends each button to
 * another screen. onCreate reads the cached user fields and fills the labels. For the 游客 account
 * it blanks the phone line and disables the phone and password controls. Grade and phone edits are
 * started for result, so onActivityResult can reread MyApp and refresh the labels; the other
 * buttons just start activities. Every click handler first gives a short vibration. The back key
 * is intercepted to show an exit confirmation, which leads either to the share screen or to a
 * three-second countdown that ends the process.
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
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class viphome extends Activity {
	private TextView tv_viphome_wanname;
	private TextView tv_viphome_grade;
	private TextView tv_viphome_phone;
	private TextView tv_viphome_freemoney;
	private TextView tv_viphome_yxq;
	private TextView tv_viphome_pwd;
		/**
		 * Preferences file "userInfo": read for the "sharetag" flag on exit, and cleared of the
		 * saved name and password on logout.
		 */
		private SharedPreferences sp;		
		private MyApp myApp;
		private Vibrator mVibrator01;
		private String myappurl = "";
		private String usercode = "";
		private String wanname = "";
		private String grade = "";
		private String phone = "";
		private String yxq = "";
		private String smstx = "";
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.viphome);
        myApp = (MyApp) getApplication();
		usercode = myApp.getucode();
		myappurl = myApp.getappurl();
		wanname = myApp.getuname();
		grade = myApp.getgrade();
		phone = myApp.getphone();
		// A phone value of "10010" is shown as 无 rather than as a number.
		if(phone.equals("10010")){
			phone = "无";
		}
		yxq = myApp.getyxq();
		smstx = myApp.getsmstx();
		
		   // Fetched once here and shared by every click handler below.
		   mVibrator01 = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
			 sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		tv_viphome_wanname = (TextView) findViewById(R.id.tv_viphome_wanname);
		tv_viphome_grade = (TextView) findViewById(R.id.tv_viphome_grade);
		tv_viphome_phone = (TextView) findViewById(R.id.tv_viphome_sms);
		tv_viphome_freemoney = (TextView) findViewById(R.id.tv_viphome_freemoney);
		// These two ids are cast to Button, which still fits the TextView fields because Button
		// extends TextView.
		tv_viphome_yxq = (Button) findViewById(R.id.tv_viphome_yxq);
		tv_viphome_pwd = (Button) findViewById(R.id.tv_viphome_pwd);
		if(wanname.length() <= 10){
			tv_viphome_wanname.setText(usercode); 
					}else{
						tv_viphome_wanname.setText(usercode);
					}
		tv_viphome_phone.setText("手机号:  "+phone);
		tv_viphome_grade.setText("年级：   "+grade);
		tv_viphome_yxq.setText("账号有效期:   "+yxq);
		tv_viphome_freemoney.setText("芝麻积分 :    "+myApp.getFreemoney()+"    个");
		// Guest account: the phone label is blanked, and the phone label and password control are
		// disabled so they can't be tapped.
		if(wanname.equals("游客")){
				tv_viphome_phone.setText("手机号:  ");
				tv_viphome_phone.setEnabled(false);
				tv_viphome_pwd.setEnabled(false);
		}
    }
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Both edit screens use request code 0, so the code is not checked; any RESULT_OK with
		// data rereads grade, phone, validity and smstx from MyApp and redraws three labels.
		if(resultCode == RESULT_OK && data!=null){
			grade = myApp.getgrade();
			phone = myApp.getphone();
			yxq = myApp.getyxq();
			smstx = myApp.getsmstx();
			tv_viphome_phone.setText("手机号:  "+phone);
			tv_viphome_grade.setText("年级：   "+grade);
			tv_viphome_yxq.setText("账号有效期:   "+yxq);
		 }
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 年级变更
	 * @param v
	 */
	public void viphomegrade(View v){
		// Pattern {30,30,0,0} waits 30 ms, vibrates 30 ms, then has zero-length steps; repeat
		// index -1 plays it once. Every handler uses the same pattern.
		mVibrator01.vibrate( new long[]{30,30,0,0}, -1);
		Intent intent = new Intent();
		intent.setClass(this, updategrade.class);
		// Started for result so that onActivityResult redraws the labels after the grade screen
		// returns.
		startActivityForResult(intent, 0);
	}
	public void fanhui(View v){
		mVibrator01.vibrate( new long[]{30,30,0,0}, -1);
		finish();
	}
	/**
	 * 修改手机号主函数
	 * @param v
	 */
	public void viphomeupphone(View v){
		mVibrator01.vibrate( new long[]{30,30,0,0}, -1);
		Intent intent = new Intent();
		intent.setClass(this, addphone.class);
		startActivityForResult(intent, 0);
	}
	/**
	 * VIP客服
	 * @param v
	 */
	public void vipkefu(View v){
		mVibrator01.vibrate( new long[]{30,30,0,0}, -1);
		Intent intent = new Intent();
		intent.setClass(this, uly.class);
		startActivity(intent);
	}
	/**
	 * app帮助
	 * @param v
	 */
	public void goapphelp(View v){
		mVibrator01.vibrate( new long[]{30,30,0,0}, -1);
		 Intent intent = new Intent();
		 intent.setClass(this, apphelp.class);
		 startActivity(intent);
	}
	public void phonesmstx(View v){
		mVibrator01.vibrate( new long[]{30,30,0,0}, -1);
		 Intent intent = new Intent();
		 intent.setClass(this, smstx.class);
		 startActivity(intent);
	}
	public void buyapp(View v){
		mVibrator01.vibrate( new long[]{30,30,0,0}, -1);
		 Intent intent = new Intent();
		 intent.setClass(this, payapp.class);
		 startActivity(intent);
	}
	public void xgpwd(View v){
		mVibrator01.vibrate( new long[]{30,30,0,0}, -1);
		Intent intent = new Intent();
		intent.setClass(this, resetpwd.class);
		startActivity(intent);
	}
	/**
	 * 推荐给朋友
	 * @param v
	 */
	public void sharetofirend(View v){
		mVibrator01.vibrate( new long[]{30,30,0,0}, -1);
		Intent intent = new Intent();
		Bundle bu = new Bundle();
		// Extra sfclose=closeok, the same extra the back-key exit path passes to this screen.
		bu.putString("sfclose", "closeok");
		intent.putExtras(bu);
		intent.setClass(this, sharetofriend.class);
		startActivity(intent);
	}
	/**
	 * 游客注销
	 * @param v
	 */
	 public void unloginexit(View v){
		 mVibrator01.vibrate( new long[]{30,30,0,0}, -1);
		 // Blanks the saved name and password. apply() writes asynchronously, so the finish below
		 // does not wait for the disk write.
		 SharedPreferences.Editor editorappe = sp.edit();
	     editorappe.putString("user_wanname", "");
	     editorappe.putString("user_pwd", "");
	     editorappe.apply();
	     // Returns RESULT_OK with action "zxgb" to whichever activity started this one for result.
	     setResult(RESULT_OK, (new Intent()).setAction("zxgb"));
		 finish();
	}
	 public void showuserewm(View v){
		 	mVibrator01.vibrate( new long[]{30,30,0,0}, -1);
		 	// Full-screen translucent dialog hosting a WebView that loads a page keyed by the
		 	// current usercode.
		 	final Dialog myewm = new Dialog(viphome.this, android.R.style.Theme_Translucent_NoTitleBar);
				myewm.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				myewm.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
				myewm.setContentView(R.layout.userewm);
				WebView web_userewm = (WebView) myewm.findViewById(R.id.web_userewm);
				web_userewm.loadUrl("http://www.app-site.example/appweb/userewm.php?usercode="+usercode);
				
				
				myewm.show();

	 }
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back is consumed by returning true, so the activity doesn't finish by default; the
			// dialog's buttons decide what happens.
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				final Dialog exitDialog = new Dialog(viphome.this,
						android.R.style.Theme_Translucent_NoTitleBar);
				exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				exitDialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
						LayoutParams.FLAG_FULLSCREEN);
				exitDialog.setContentView(R.layout.exitctb);

				Button btn_exit_cancel = (Button) exitDialog.findViewById(R.id.btn_exit_cancel);
				Button btn_exit_ok = (Button) exitDialog.findViewById(R.id.btn_exit_ok);
				btn_exit_ok.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exitDialog.dismiss();
						// If "sharetag" is "0", the share screen opens and this one closes. A
						// missing key reads as "" and takes the else branch, as does any other
						// value, which shows the countdown.
						if (sp.getString("sharetag", "").equals("0")) {
							Intent intent = new Intent();
							Bundle bu = new Bundle();
							bu.putString("sfclose", "closeok");
							intent.putExtras(bu);
							intent.setClass(viphome.this, sharetofriend.class);
							startActivity(intent);
							finish();
						} else {
							showapplog();
						}
							
		            
					}
				});
				btn_exit_cancel.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exitDialog.dismiss();					
					}
				});
				exitDialog.show();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
	    /**
	     * Shows a full-screen dialog with a countdown, and ends the whole process either when its
	     * exit label is tapped or when the timer finishes.
	     */
	    private void showapplog(){
	    	Dialog applog = new Dialog(viphome.this, android.R.style.Theme_Translucent_NoTitleBar);
	    	applog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    	applog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
	    	applog.setContentView(R.layout.applog);
	    	TextView tv_applog_exit = (TextView) applog.findViewById(R.id.tv_applog_exit);
	    	final TextView tv_applog_djs = (TextView) applog.findViewById(R.id.tv_applog_djs);
	    	tv_applog_exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.exit(0);
				}
			});
	    	// Runs 3000 ms in total and ticks every 1000 ms. onTick shows whole seconds left by
	    	// integer division (e.g. 2999 ms gives "2秒"), and onFinish calls System.exit(0) about
	    	// three seconds after start.
	    	new CountDownTimer(3000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					tv_applog_djs.setText(millisUntilFinished / 1000 + "秒");
				}
				@Override
				public void onFinish() {
					System.exit(0);			
				}
			}.start();

	    	applog.show();
	    }
}
