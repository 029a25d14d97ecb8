/*
 * Full-screen screen that receives a TwoBean and an xsh value through its intent and sets up a
 * fixed table of eight image URLs; onCreate only stores these fields.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

public class ctsltlist extends Activity{
	
	private ListView lv_cticolist;
	private ImageDownloader mDownloader;
	
	private String[] URLS;//图片网址数组
	private String[][] ctcxlistString;
	private String urlstemp[];
	private int xsh=0;
	
	private Vibrator mVibrator01;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
 		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
         		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
 		
		setContentView(R.layout.ctsltlist);
		
		mVibrator01=(Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		
		// 接收传入的参数
		Intent intent=getIntent();
		
		// The intent must carry extras with a TwoBean under data; without extras, bundle is null
		// and the next line throws.
		Bundle bundle=intent.getExtras();
		TwoBean twobean=(TwoBean)bundle.get("data");
		
		ctcxlistString=new String[100][5];
		// This replaces the 100x5 array just made with a reference to twobean.ss itself, so both
		// share the same rows.
		ctcxlistString=twobean.ss;
		
		// getInt returns 0 when xsh is absent.
		xsh = intent.getExtras().getInt("xsh");
		
		// The array has a fixed size of 8, and indices 0 to 7 are all filled below.
		URLS = new String[8];//8-图片数
		URLS[0] ="http://www.mediahost.example/img/yd_9.png";
		URLS[1] ="http://www.mediahost.example/img/yd_9.png";
		URLS[2] ="http://www.mediahost.example/img/yd_2.png";
		URLS[3] ="http://www.mediahost.example/picimg/201510/0001/20151002_114423.jpg";
		URLS[4] ="http://www.mediahost.example/picimg/201510/0001/20151002_114701.jpg";
		URLS[5] ="http://www.mediahost.example/picimg/201510/0001/20151002_115033.jpg";
		URLS[6] ="http://www.mediahost.example/picimg/201510/0001/20151002_115909.jpg";
		URLS[7] ="http://www.mediahost.example/picimg/201510/0001/20151002_115909.jpg";

	}
}
