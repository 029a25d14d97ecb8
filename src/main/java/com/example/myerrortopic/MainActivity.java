/*
 * Runs the main screen that opens a photo-capture activity, takes the captured images back by
 * broadcast, uploads them and keeps per-subject counts of today's entries. onCreate binds views,
 * registers broadcastReceiver and then starts the capture activity, so the receiver is in place
 * before any result can arrive. It also starts cxtodayctsl, which fills subjectctsl from the
 * server. When a "photook" broadcast arrives, the receiver stores the subject and notes in fields
 * and calls saveupnew, which JPEG-compresses the two bitmaps held by MyApp into baos and baos2 and
 * runs photowifi. On "scok", photowifi adds one to that subject through countsubsl and taps the
 * camera button to start the next capture.
 */
package com.example.myerrortopic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SdCardPath", "SimpleDateFormat" })
public class MainActivity extends Activity {
	
	protected static final int start = 2;
	protected static final int nowifi = 3;
	private Vibrator mVibrator01;		// 震动
	// 获取应用程序实例
	private MyApp myApp;
	// context对象
	private static Context sContext = null;
	
	private LinearLayout 	layhelp;
	
	// Returns the activity stored by the most recent onCreate, or null if onCreate has never run.
	public static Context getContext() {    
	    return sContext;    
	}
	

	private ImageButton btn_photo, imgbtn_ctlist, imgbtn_weixin;
	private Button btn_fx_onphone,btn_qq, reload, reloading, btn_save,btn_subject_curr;

	public ImageView img_subject_yuwen, img_subject_shuxue, img_subject_yingyu,
	img_subject_wuli, img_subject_huaxue, img_subject_shengwu,
	img_subject_lishi, img_subject_dili, img_subject_zhengzhi;
		public TextView tv_subject_yuwen,tv_subject_shuxue,tv_subject_yingyu,tv_subject_wuli,tv_subject_huaxue,tv_subject_shengwu,
		tv_subject_lishi,tv_subject_dili,tv_subject_zhengzhi;



	private ImageView imgksjbico,imgbegico;
	private TextView tv_status, tv_errlx_gn, tv_errlx_cx, tv_errlx_st,
			tv_photo_hint,tv_errlx_ht, tv_errlx_sl, tvtestselected;

	private RelativeLayout   rlay_main_jrms, rlay_addphone,  rlay_titlebar;



	private ImageView scctpic2, iv_image, scctpic;
	private Bitmap srcbitmap2;

	private String testlevel, myappurl = "";
	private ListView myListView;
	private HorizontalScrollView scview;


	private ProgressBar pgbmx,pgbsc;
	private View loadbg,loadingbg,txtestlev;

	private TextView pogstatus;		//进度条状态


	private TextView  tv_newct_subject, tv_title_msg, tv_help_tishiwww;
	private GridView gv_newct_subject;
	private String[][] bcnewct;


	// 用于操作Sharedpreferences的对象
	private SharedPreferences spphone;
	private ProgressDialog dialogts;			// 弹出提示框



	private File tempFile;

	private String bz = "", photolx = "";
	private String dealsubject = "" ;
	private String grade =  "" ;	// 年级
	private String deallevel = "", zsd1 = "", zsd2 = "", zsd3 = "",scnr = "";
	private String usercode = "", zsdhttp = "", scresult = "",phototag="0",xxrq="",xxnr="",photoall="0";
	private String txsj ="",txrptdate1 ="",txrptdate2="",newsj ="",newrq1 ="",newrq2 ="";
	private String wanname ="", pwdresult = "hellomyerrtopic", phone = "",phonetag = "1",gradecode = "99",msgfxrq="",msgrq="",ctfxtx="",dqstucode="";

	private Bitmap bitmapnew, bitmapold;

	private RadioButton sellx;

	int maxH = 800; // 定义拉伸后的最大长宽
	int maxW = 800;
	int kmsel = 0; // 科目选择
	int prog = 100, tpgd = 0;
	// yszl2 (60) is the JPEG quality saveupnew uses for both uploaded images. yszl3 (70) is the
	// first quality compressImage tries.
	int yszl = 70, yszl2 = 60, yszl3 = 70,yszl6 = 40,txsjsel = 0;			// 原始质量

	private Bitmap  bitmappop, bitmaptemp;

	private int newctxh = 0;
	private int photo_jrms = 0;

	// new一个ByteArrayOutputStream,用于储存压缩后的图片，准备上传服务器
	ByteArrayOutputStream baostemp = new ByteArrayOutputStream();
	// baos and baos2 hold the last compressed question and answer images. saveupnew replaces them
	// and photowifi clears them only after "scok", so after a failure reuploadct sends the same
	// bytes again.
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
	ByteArrayOutputStream baos3 = new ByteArrayOutputStream();

	ArrayList<HashMap<String, String>> myArrayList = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> GzsdArrayList = new ArrayList<HashMap<String, String>>();




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 隐藏 状态栏部分
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);    
        // The custom title has to be requested before setContentView; Android rejects window
        // features requested after content is set.
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN );
		setContentView(R.layout.activity_main);

        // setFeatureInt for the custom title only works after setContentView, and only because
        // FEATURE_CUSTOM_TITLE was requested first.
        getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar );    
	
		
		// A Handler dismisses this dialog after a fixed 3 seconds, whether or not the capture
		// activity has opened by then.
		dialogts = ProgressDialog.show(MainActivity.this," 学习助手 ", "相机打开中...");
		new Handler().postDelayed(new Runnable() {
		public void run() {
		dialogts.dismiss();
		}},3*1000); // 3秒后关闭信息框	
		
		
		mVibrator01 = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);

		// 定义全局变量
		myApp = (MyApp) getApplication();
		// Setting usetype to "fast" here means the check below always selects a capture class when
		// onCreate runs.
		myApp.setusetype("fast");
		sContext = this;
		PushService.addNotification(0, "", "", "");

		// The user code, server host and user name come from the shared MyApp instance. myappurl
		// becomes the host part of every request URL built in this class.
		usercode = myApp.getucode();
		myappurl = myApp.getappurl();
		wanname = myApp.getuname();
		// Replaces the default savepath with the external storage root when it is mounted,
		// otherwise the app's files directory, plus "/mytopic/".
		savepath = getSDPath() + "/mytopic/";
		spphone = getSharedPreferences("userInfo", Context.MODE_PRIVATE); // 实例化
																			// SharedPreferences对象
		// 初始化控件
		// 科目选择框的控件
		tvtestselected = (TextView) findViewById(R.id.tv_test_selected);
		
		rlay_titlebar = (RelativeLayout) findViewById(R.id.rlay_titlebar);

		tv_photo_hint = (TextView) findViewById(R.id.tv_photo_hint);

		tv_help_tishiwww = (TextView) findViewById(R.id.tv_help_tishiwww);
		
		scctpic = (ImageView) findViewById(R.id.scctpic);
		scctpic2 = (ImageView) findViewById(R.id.scctpic2);
		
		pgbmx = (ProgressBar) findViewById(R.id.prog);
		loadbg = findViewById(R.id.loadbg);
		reload = (Button) findViewById(R.id.reload);


		tv_newct_subject = (TextView) findViewById(R.id.tv_newct_subject);

		msgfxrq = myApp.getsmstx();
		
		// Creates only the last directory level if it is missing; the boolean result is ignored.
		isFolderExists(savepath);
		
		
		btn_photo = (ImageButton) findViewById(R.id.bt_camera);
		
	
		//各科目初始化
		subjectinit();
        
        IntentFilter filter=new IntentFilter("jason.broadcast.action");
        // Only broadcasters holding the PHOTOOK permission can reach the receiver. It is
        // registered before the capture activity starts below and is unregistered in photo_exit.
        registerReceiver( broadcastReceiver, filter, "com.example.myerrortopic.permission.PHOTOOK", null);// 注册处理模块，只收本应用发出的广播

         
		bcnewct = new String[100][5]; // 纠错题目的解决情况	
		bitmapnew = null;
		bitmapold = null;
		scbitmap = null;
		
		
		// The title bar height is passed to MyApp only when it measures above 50 pixels.
		if( rlay_titlebar.getMeasuredHeight()>50){
			myApp.setgdvalue(rlay_titlebar.getMeasuredHeight() );				// 设置顶部高度传值
		}

		// 上传错题图片
		Intent intent = new Intent();
		// A photojr value of "0" selects photo; any other value selects photophone.
		if(myApp.getusetype().equals("fast")){
			if(myApp.getphotojr().equals("0")){
				intent.setClass(MainActivity.this, photo.class); // 由当前类到目标类的构造
	
			}else{
				intent.setClass(MainActivity.this, photophone.class); // 由当前类到目标类的构造

			}
		}
		Bundle b = new Bundle();
		intent.putExtras(b);
		// Request code 0 is shared with photonew and photo_phone.
		startActivityForResult(intent, 0);

			
		// When a student name is set, it is appended in parentheses to the today's-new-items hint.
		if(!myApp.getstudname().equals("")){
			tv_photo_hint.setText("今日新题("+myApp.getstudname()+")");
		}
		
		
		//统计与显示今日新题
		new cxtodayctsl().execute(10);
		
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
	     super.onConfigurationChanged(newConfig);
	}

	
	// 各科目初始化
	public void subjectinit() {
		// Binds the nine subject icon and label pairs and resets each to its "_0" icon and a count
		// of 0. The order yuwen through zhengzhi matches indices 0 to 8 of subjectctsl, which
		// cxtodayctsl and countsubsl later update.
		img_subject_yuwen = (ImageView) findViewById(R.id.img_subject_yuwen);
		img_subject_shuxue = (ImageView) findViewById(R.id.img_subject_shuxue);
		img_subject_yingyu = (ImageView) findViewById(R.id.img_subject_yingyu);
		img_subject_wuli = (ImageView) findViewById(R.id.img_subject_wuli);
		img_subject_huaxue = (ImageView) findViewById(R.id.img_subject_huaxue);
		img_subject_shengwu = (ImageView) findViewById(R.id.img_subject_shengwu);
		img_subject_lishi = (ImageView) findViewById(R.id.img_subject_lishi);
		img_subject_dili = (ImageView) findViewById(R.id.img_subject_dili);
		img_subject_zhengzhi = (ImageView) findViewById(R.id.img_subject_zhengzhi);		

		tv_subject_yuwen = (TextView) findViewById(R.id.tv_subject_yuwen);
		tv_subject_shuxue = (TextView) findViewById(R.id.tv_subject_shuxue);
		tv_subject_yingyu = (TextView) findViewById(R.id.tv_subject_yingyu);
		tv_subject_wuli = (TextView) findViewById(R.id.tv_subject_wuli);
		tv_subject_huaxue = (TextView) findViewById(R.id.tv_subject_huaxue);
		tv_subject_shengwu = (TextView) findViewById(R.id.tv_subject_shengwu);
		tv_subject_lishi = (TextView) findViewById(R.id.tv_subject_lishi);
		tv_subject_dili = (TextView) findViewById(R.id.tv_subject_dili);
		tv_subject_zhengzhi = (TextView) findViewById(R.id.tv_subject_zhengzhi);

		img_subject_yuwen.setImageResource(R.drawable.ico_yuwen_0);	
		tv_subject_yuwen.setText("语文(0)");	
		
		img_subject_shuxue.setImageResource(R.drawable.ico_shuxue_0);	
		tv_subject_shuxue.setText("数学(0)");
		
		
		img_subject_yingyu.setImageResource(R.drawable.ico_yingyu_0);	
		tv_subject_yingyu.setText("英语(0)");	
		
		img_subject_wuli.setImageResource(R.drawable.ico_wuli_0);	
		tv_subject_wuli.setText("物理(0)");
		
		img_subject_huaxue.setImageResource(R.drawable.ico_huaxue_0);	
		tv_subject_huaxue.setText("化学(0)");	
		
		img_subject_shengwu.setImageResource(R.drawable.ico_shengwu_0);	
		tv_subject_shengwu.setText("生物(0)");	
		
		img_subject_lishi.setImageResource(R.drawable.ico_lishi_0);	
		tv_subject_lishi.setText("历史(0)");
		
		
		img_subject_dili.setImageResource(R.drawable.ico_dili_0);	
		tv_subject_dili.setText("地理(0)");	
		img_subject_zhengzhi.setImageResource(R.drawable.ico_zhengzhi_0);	
		tv_subject_zhengzhi.setText("政治(0)");

	}



	// Starts another capture. It runs as a click handler and also through photowifi's performClick
	// on btn_photo after a successful upload.
	public void photonew(View source) {
		// 设置震动毫秒数
        long [] pattern = {30,30,0,0};   // 停止 开启 停止 开启		
        // Android reads the pattern as alternating off and on times starting with off, so this
        // waits 30 ms and then vibrates 30 ms. A repeat index of -1 plays it once.
        mVibrator01.vibrate(pattern,-1);
		bitmapnew = null;
		bitmapold = null;
		scbitmap = null;
		
		if( rlay_titlebar.getMeasuredHeight()>50){
			myApp.setgdvalue(rlay_titlebar.getMeasuredHeight() );				// 设置顶部高度传值
		}
		
		Intent intent = new Intent();
		
		if(myApp.getusetype().equals("fast")){
			if(myApp.getphotojr().equals("0")){
				intent.setClass(MainActivity.this, photo.class); // 由当前类到目标类的构造
	
			}else{
				intent.setClass(MainActivity.this, photophone.class); // 由当前类到目标类的构造
				// In photophone mode the camera button also switches to its photojrms background.
				btn_photo.setBackgroundResource(R.drawable.photojrms);
			}
		}
		Bundle b = new Bundle();
		intent.putExtras(b);
		startActivityForResult(intent, 0);
		
		if( rlay_titlebar.getMeasuredHeight()>50){
			myApp.setgdvalue(rlay_titlebar.getMeasuredHeight() );				// 设置顶部高度传值
		}			
	}

	

	public void photo_exit(View source) {
		// The receiver registered in onCreate is removed here, before the activity finishes.
		unregisterReceiver(broadcastReceiver); // 反注册
		finish(); // 结束当前的Activity，返回前一个Activity
	}
	

	public void reuploadct(View source) {
		// Sends the same baos, baos2 and scnr as the last attempt. Those survive a failed upload
		// because photowifi resets the streams only on "scok".
		new photowifi(baos, baos2, baos3, scnr,pogstatus,
				loadingbg, reloading, btn_photo).execute(10);

	}

	
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			
			// Only broadcasts whose "data" extra is "photook" are handled. dealsubject must be set
			// before saveupnew because photowifi's onPostExecute passes it to countsubsl.
			if(intent.getExtras().getString("data").equals("photook")){
			 dealsubject = intent.getExtras().getString("dealsubject");
			 photolx = intent.getExtras().getString("photolx");
			 zsd1 = intent.getExtras().getString("zsd1");
			 grade = intent.getExtras().getString("grade");
			 scnr = intent.getExtras().getString("scnr");
			 

			saveupnew(); // 更新界面和保存图片到服务端
		}					
		}
	};
		

	
    // 调用通用拍照界面功能
	public void photo_phone(View source) {
		// Unlike photonew, this path always opens photophone regardless of the photojr setting,
		// and it marks the upload type in MyApp as "xiaoti".
		myApp.setphototype("xiaoti");// 小点题上传
		myApp.setusetype("fast");
		if (rlay_main_jrms != null) rlay_main_jrms.setVisibility(View.INVISIBLE);	//关闭另外一个浮动框
		
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, photophone.class); // 由当前类到目标类的构造
		Bundle b = new Bundle();
		intent.putExtras(b);
		startActivityForResult(intent, 0);
	}


	

	
	
	// 查看当天纠错题目
	public void showtodayct(View source){
		// 设置震动毫秒数
        long [] pattern = {30,30,0,0};   // 停止 开启 停止 开启		
        mVibrator01.vibrate(pattern,-1);	
        
		
		// Maps each subject icon to its subjectctsl index 0 to 8. The detail screen opens only
		// when that count is above 0, so tapping a subject with no entries does nothing beyond the
		// vibration.
		switch(source.getId()){
		  case R.id.img_subject_yuwen:
			if( subjectctsl[0]>0){
				showtodayctmx("语文");
			}		  
			  break;
		  case R.id.img_subject_shuxue:
			if( subjectctsl[1]>0){
				showtodayctmx("数学");
			}		  
			  break;
		  case R.id.img_subject_yingyu:
			if( subjectctsl[2]>0){
				showtodayctmx("英语");
			}		  
			  break;
		  case R.id.img_subject_wuli:
			if( subjectctsl[3]>0){
				showtodayctmx("物理");
			}		  
			  break;
		  case R.id.img_subject_huaxue:
			if( subjectctsl[4]>0){
				showtodayctmx("化学");
			}		  
			  break;
		  case R.id.img_subject_shengwu:
			if( subjectctsl[5]>0){
				showtodayctmx("生物");
			}		  
			  break;
		  case R.id.img_subject_lishi:
			if( subjectctsl[6]>0){
				showtodayctmx("历史");
			}		  
			  break;
		  case R.id.img_subject_dili:
			if( subjectctsl[7]>0){
				showtodayctmx("地理");
			}		  
			  break;
		  case R.id.img_subject_zhengzhi:
			if( subjectctsl[8]>0){
				showtodayctmx("政治");
			}		  
			  break;			  			  			  			  			  			  
		}
	}
	
	public void showtodayctmx(String subject){

		// 打开当日纠错题的
		if(myApp.getstudcode()!=""){
			// The != "" test chooses MyApp's student code, otherwise falling back to usercode. The
			// chosen code and the subject label are passed to todayct as extras.
			dqstucode = myApp.getstudcode();
		}else{
			dqstucode = usercode;
		}		
		Intent intent = new Intent(MainActivity.this,todayct.class);
		Bundle bundle=new Bundle();
		bundle.putString("subject", subject);
		bundle.putString("dqstucode", dqstucode);
		intent.putExtras(bundle);
		MainActivity.this.startActivity(intent);
	}
	
	
	
	// 异步读取当日拍照的纠错题数量
	class cxtodayctsl extends AsyncTask<Integer, Integer, String> {
		/**
		 * Every count defaults to "0", and onPostExecute skips "0". So a failed request, an
		 * unparseable reply or a missing key leaves that subject's display as it was.
		 */
		private String yuwen ="0",shuxue="0",yingyu="0",wuli="0",huaxue="0",shengwu="0",lishi="0",dili="0",zhengzhi="0";
		public cxtodayctsl(){
			
		}
		@Override
		protected String doInBackground(Integer... param) {

	
			// Uses the same student-code selection as showtodayctmx. This writes the shared
			// dqstucode field from the background thread.
			if(myApp.getstudcode()!=""){
				dqstucode = myApp.getstudcode();
			}else{
				dqstucode = usercode;
			}
			
		HttpGet request = new HttpGet("http://" + myappurl + "/appweb/cxtodayctsl.php?usercode=" + dqstucode+"&cxtag=CXTAG_PLACEHOLDER");

		HttpClient client = new DefaultHttpClient();
		
		String cxresult = "";
		try {
			// On a non-200 status or an IOException, cxresult stays "". new JSONObject("") then
			// throws JSONException, which is caught, so all counts stay "0".
			HttpResponse httpResponse = client.execute(request);
			// 连接成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				// 取出响应字符串
				cxresult = EntityUtils.toString(httpResponse.getEntity());
				// formatStr can throw UnsupportedEncodingException; it is caught by the
				// IOException handler because it is a subclass.
				cxresult = formatStr(cxresult);
				
			}
		} catch (IOException e) {
			System.out.println("no http11111");
		}

		// 获取各科目数量
		try {

			// Keys are read in order. If one is missing, getString throws, the earlier subjects
			// keep their parsed values and the rest stay "0".
			JSONObject jsonObject = new JSONObject(cxresult);
			yuwen = jsonObject.getString("yuwen");
			shuxue = jsonObject.getString("shuxue");
			yingyu = jsonObject.getString("yingyu");
			wuli = jsonObject.getString("wuli");
			huaxue = jsonObject.getString("huaxue");
			shengwu = jsonObject.getString("shengwu");
			lishi = jsonObject.getString("lishi");
			dili = jsonObject.getString("dili");
			zhengzhi = jsonObject.getString("zhengzhi");	


		} catch (JSONException e) {
			e.printStackTrace();
		}
			return "";
		}

		
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread. Unlike countsubsl, it overwrites a count rather than adding
			// to it. For example, "3" for shuxue sets subjectctsl[1] to 3, switches to the
			// coloured icon and shows 3 in the label.
			if( !yuwen.equals("0")){
				subjectctsl[0] = Integer.parseInt(yuwen);
				img_subject_yuwen.setImageResource(R.drawable.ico_yuwen);	
				tv_subject_yuwen.setText("语文("+subjectctsl[0]+")");
			}
			
			if( !shuxue.equals("0")){
				subjectctsl[1] = Integer.parseInt(shuxue);
				img_subject_shuxue.setImageResource(R.drawable.ico_shuxue);	
				tv_subject_shuxue.setText("数学("+subjectctsl[1]+")");
			}			

			if( !yingyu.equals("0")){
				subjectctsl[2] = Integer.parseInt(yingyu);
				img_subject_yingyu.setImageResource(R.drawable.ico_yingyu);	
				tv_subject_yingyu.setText("英语("+subjectctsl[2]+")");
			}			
			
			if( !wuli.equals("0")){
				subjectctsl[3] = Integer.parseInt(wuli);
				img_subject_wuli.setImageResource(R.drawable.ico_wuli);	
				tv_subject_wuli.setText("物理("+subjectctsl[3]+")");
			}			
								
			if( !huaxue.equals("0")){
				subjectctsl[4] = Integer.parseInt(huaxue);
				img_subject_huaxue.setImageResource(R.drawable.ico_huaxue);	
				tv_subject_huaxue.setText("化学("+subjectctsl[4]+")");
			}			
								
			if( !shengwu.equals("0")){
				subjectctsl[5] = Integer.parseInt(shengwu);
				img_subject_shengwu.setImageResource(R.drawable.ico_shengwu);	
				tv_subject_shengwu.setText("生物("+subjectctsl[5]+")");
			}			
								
			if( !lishi.equals("0")){
				subjectctsl[6] = Integer.parseInt(lishi);
				img_subject_lishi.setImageResource(R.drawable.ico_lishi);	
				tv_subject_lishi.setText("历史("+subjectctsl[6]+")");
			}			
								
			if( !dili.equals("0")){
				subjectctsl[7] = Integer.parseInt(dili);
				img_subject_dili.setImageResource(R.drawable.ico_dili);	
				tv_subject_dili.setText("地理("+subjectctsl[7]+")");
			}			
								
			if( !zhengzhi.equals("0")){
				subjectctsl[8] = Integer.parseInt(zhengzhi);
				img_subject_zhengzhi.setImageResource(R.drawable.ico_zhengzhi);	
				tv_subject_zhengzhi.setText("政治("+subjectctsl[8]+")");
			}	
				
		}
	
	}
	
	
	
	
	
	// 异步加载图片到服务器
	class photowifi extends AsyncTask<Integer, Integer, String> {

		/**
		 * These fields shadow the activity's baos, baos2 and btn_photo. The constructor also
		 * receives loadbg and reload but does not store them, so onPostExecute works on the
		 * activity's own loadbg, reload and pgbmx.
		 */
		private ByteArrayOutputStream baos = null;
		private ByteArrayOutputStream baos2 = null;
		private String bznr = null;
		private TextView scstatus = null;
		private ImageButton btn_photo = null;

		public photowifi(ByteArrayOutputStream baos,
				ByteArrayOutputStream baos2, ByteArrayOutputStream baos3,
				String bznr, TextView scstatus, View loadbg, Button reload,
				ImageButton btn_photo) {
			this.baos = baos;
			this.baos2 = baos2;
			this.bznr = bznr;
			this.scstatus = scstatus;
			this.btn_photo = btn_photo;

		}

		@Override
		protected String doInBackground(Integer... param) {

				// 将baos转换成字符串，在网络上传，form表单模式 ，PHP来接收并处理。
				byte[] bs = baos.toByteArray();
				// Base64.DEFAULT wraps the output with line breaks; the receiving side gets the
				// images as form fields in this text form.
				String tp1 = Base64.encodeToString(bs, Base64.DEFAULT);

				byte[] bs2 = baos2.toByteArray();
				String tp2 = Base64.encodeToString(bs2, Base64.DEFAULT);

				byte[] bs3 = baos3.toByteArray();
				Base64.encodeToString(bs3, Base64.DEFAULT);

				Map<String, String> map = new HashMap<String, String>();
				map.put("photo", tp1);
				map.put("photo2", tp2);
				map.put("bz", bznr);
				System.out.println("scbznr:"+bznr);
				// The usercode uses the same student-code fallback as elsewhere. The grade is read
				// from MyApp, not from the grade field set by the broadcast.
				if (myApp.getstudcode() != "") {
					map.put("usercode", myApp.getstudcode());
				} else{
					map.put("usercode", usercode);
				}
				map.put("grade", myApp.getgrade());
				map.put("wanname", myApp.getuname());
				map.put("yhstatus",  myApp.getyhstatus()); 

				String url = "http://" + myappurl + "/appweb/uploadctinfo.php";


				try {
					// Concatenating with "" turns a null reply into "null". If postRequest throws,
					// scresult keeps its earlier value ("" or "未赋值"), which also takes the failure
					// branch.
					scresult= ""+HttpUtil.postRequest(url, map);
					System.out.println("aa:"+scresult);
				} catch (Exception e) {
					e.printStackTrace();
				}

		

			// The returned string is ignored by onPostExecute, which decides only from scresult.
			return "" + param[0];
		}

		@Override
		protected void onPostExecute(String result) {

			// 主界面状态
			// 隐藏进度条
			pgbmx.setVisibility(View.INVISIBLE);
			// On "scok" the streams are cleared and the camera button is tapped programmatically
			// to start the next capture. The counter for dealsubject then goes up by one.
			if (scresult.trim().equals("scok")) {
				loadbg.setVisibility(View.INVISIBLE);
				baos.reset();
				baos2.reset();
				btn_photo.performClick();
				reload.setVisibility(View.INVISIBLE);
				countsubsl(dealsubject.trim());
			} else {
				reload.setVisibility(View.VISIBLE);
				// "scovercount" gets its own limit message; any other reply shows the generic
				// network-failure toast. In both cases the reload button stays visible so
				// reuploadct can retry.
				if (scresult.trim().equals("scovercount")) {
					Toast.makeText(getApplicationContext(), "错题数量超过普通用户上限!",
							Toast.LENGTH_LONG).show();
				}

				else {
					Toast.makeText(getApplicationContext(),
						       "上传失败!请检查网络是否畅通!或重新启动APP", Toast.LENGTH_LONG).show();
				}
			}
			// Resetting scresult to a value that is never "scok" means a later run whose request
			// throws cannot reuse an old success reply.
			scresult = "未赋值";
		}

		@Override
		protected void onPreExecute() {

			// 主界面状态
			// 显示进度条
			pgbmx.setVisibility(View.VISIBLE);
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

	}

	

	private void restapp() {
		// A full-screen translucent dialog whose only button finishes this activity. saveupnew
		// shows it when MyApp has no user code.
		final Dialog restDialog = new Dialog(MainActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		restDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		restDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		restDialog.setContentView(R.layout.resetapp);

		Button btn_restapp = (Button) restDialog.findViewById(R.id.btn_restapp);
		btn_restapp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish(); // 结束当前的Activity，返回前一个Activity

			}
		});
		restDialog.show();
	}

	private Bitmap bitmapnew2 = null;


	private void saveupnew() {
		
			// Both images are shown through adjustPhotoRotation with 0 degrees, so they are only
			// scaled to about 450 pixels high.
			scctpic.setImageBitmap(adjustPhotoRotation(myApp.getBitmap("phototitle"),0));
			scctpic2.setImageBitmap(adjustPhotoRotation(myApp.getBitmap("photodaan"),0));
			
			tv_newct_subject.setText("科目:" + dealsubject);

			// 提交服务器

				if(myApp.getusetype().equals("fast")){
					// Fresh streams are created each time, so a photowifi task still running keeps
					// its own bytes. Outside "fast" mode the previous contents of baos and baos2
					// are sent again.
					baos = new ByteArrayOutputStream();
					myApp.getBitmap("phototitle").compress(Bitmap.CompressFormat.JPEG, yszl2, baos);
					baos2 = new ByteArrayOutputStream();
					myApp.getBitmap("photodaan").compress(Bitmap.CompressFormat.JPEG, yszl2, baos2);
				}
				

				
				// An upload is attempted only when MyApp has a user code; otherwise the restart
				// dialog appears.
				if (!myApp.getucode().equals("")) {
					new photowifi(baos, baos2,baos3, scnr, pogstatus,loadingbg, reloading, btn_photo).execute(10);
				} else {
					restapp();
				}
	}							



	// Has ten slots, of which indices 0 to 8 are used in subjectinit order. cxtodayctsl and
	// countsubsl write them, and showtodayct reads them to decide whether a subject can be opened.
	private int[] subjectctsl = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }; // 科目错题数量数量

	
	// 累计各科目数量
	public void countsubsl(String subject){
		// Each independent if adds one to the matching slot. The icon switches only when the count
		// first reaches 1, while the label is rewritten every time: going from 2 to 3 changes only
		// the label. A subject string that matches none of the labels changes nothing.
		if( subject.equals("语文")){
			subjectctsl[0] += 1;
			if( subjectctsl[0]==1){
			  img_subject_yuwen.setImageResource(R.drawable.ico_yuwen);	
			}
			tv_subject_yuwen.setText("语文("+subjectctsl[0]+")");
		}

		if( subject.equals("数学")){
			subjectctsl[1] += 1;
			if( subjectctsl[1]==1){
			  img_subject_shuxue.setImageResource(R.drawable.ico_shuxue);	
			}
			tv_subject_shuxue.setText("数学("+subjectctsl[1]+")");
		}
		
		if( subject.equals("英语")){
			subjectctsl[2] += 1;
			if( subjectctsl[2]==1){
			  img_subject_yingyu.setImageResource(R.drawable.ico_yingyu);	
			}
			tv_subject_yingyu.setText("英语("+subjectctsl[2]+")");
		}		
		
		if( subject.equals("物理")){
			subjectctsl[3] += 1;
			if( subjectctsl[3]==1){
			  img_subject_wuli.setImageResource(R.drawable.ico_wuli);	
			}
			tv_subject_wuli.setText("物理("+subjectctsl[3]+")");
		}			
		
		if( subject.equals("化学")){
			subjectctsl[4] += 1;
			if( subjectctsl[4]==1){
			  img_subject_huaxue.setImageResource(R.drawable.ico_huaxue);	
			}
			tv_subject_huaxue.setText("化学("+subjectctsl[4]+")");
		}			
				
		if( subject.equals("生物")){
			subjectctsl[5] += 1;
			if( subjectctsl[5]==1){
			  img_subject_shengwu.setImageResource(R.drawable.ico_shengwu);	
			}
			tv_subject_shengwu.setText("生物("+subjectctsl[5]+")");
		}			
				
		if( subject.equals("历史")){
			subjectctsl[6] += 1;
			if( subjectctsl[6]==1){
			  img_subject_lishi.setImageResource(R.drawable.ico_lishi);	
			}
			tv_subject_lishi.setText("历史("+subjectctsl[6]+")");
		}			
					
				
		if( subject.equals("地理")){
			subjectctsl[7] += 1;
			if( subjectctsl[7]==1){
			  img_subject_dili.setImageResource(R.drawable.ico_dili);	
			}
			tv_subject_dili.setText("地理("+subjectctsl[7]+")");
		}					
				
		if( subject.equals("政治")){
			subjectctsl[8] += 1;
			if( subjectctsl[8]==1){
			  img_subject_zhengzhi.setImageResource(R.drawable.ico_zhengzhi);	
			}
			tv_subject_zhengzhi.setText("政治("+subjectctsl[8]+")");
		}					
	}
	
	// 图片质量压缩
	private Bitmap compressImage(Bitmap image) {

		// The first pass uses yszl3. While the result exceeds 500 KB, it recompresses from the
		// full image at qualities 100, 90, 80 and so on. Integer division means the loop runs
		// while the length is 513024 bytes or more; 513023 / 1024 is 500.
		ByteArrayOutputStream baostemp = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, yszl3, baostemp); // 质量压缩方法，把压缩后的数据存放到baostemp中
		int options = 100;
		while (baostemp.toByteArray().length / 1024 > 500) { // 循环判断如果压缩后图片是否大于500kb,大于继续压缩
			baostemp.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baostemp);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baostemp.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		// Returns a new bitmap decoded from the final JPEG bytes; the input bitmap is left as it
		// is.
		return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
	}

	   // This default is overwritten in onCreate with the path from getSDPath.
	   private String  savepath = "/sdcard/mytopic/";
	   private File   popfile ;
	   boolean isFolderExists(String strFolder)
	   {
	       File file = new File(strFolder);
	       // Returns true when the path already exists, otherwise mkdir's result. mkdir creates
	       // only the last level, so the parent directory must already exist.
	       if (!file.exists())
	       {
	           return file.mkdir();
	       }
	       return true;
	   }	
	   
	   private String photoyt = "photoyt.jpg",photoxg = "photoxg.jpg",photoxg2 = "photoxg2.jpg";
	   private Bitmap scbitmap = null;
	   private fileDown  mfileDown;
	// 中文处理
	public static String formatStr(String str) throws UnsupportedEncodingException {
		// Null or empty input returns "". Otherwise each character is turned back into a single
		// ISO-8859-1 byte and those bytes are decoded as GBK. This recovers GBK text that the HTTP
		// entity was read with as Latin-1.
		return str == null || str.length() == 0 ? ""
				: new String(str.getBytes("ISO-8859-1"), "gbk");
	}
	
	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the back key, so it never finishes this activity. All other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 取得内存卡的路径
	public String getSDPath() {
		// Defaults to the app's private files directory and switches to the external storage root
		// only when its state is MEDIA_MOUNTED.
		File sdDir = getFilesDir();// sd卡不存在时用应用自己的目录
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		return sdDir.toString();
	}
	
	// 按原始高度缩放到约450像素高，再旋转
	public Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree)
    {
        // The scale is round(45000 / h) / 100, where the integer division happens before
        // Math.round. For a height of 1000 this gives 45, so the scale is 0.45 and the result is
        // 450 pixels high; for 1200 it gives 37, so the result is 444 pixels high.
        int hwl = bm.getHeight();	// 原始高度
        int zysczd = Math.round(45000/hwl);
        float sfbl = zysczd / 100f;
         
        Matrix m = new Matrix();
        m.postScale(sfbl,sfbl);
        // Rotation is applied after scaling, about the origin. createBitmap then resizes the
        // output to fit the transformed bounds, with filtering on.
        m.postRotate(orientationDegree);
        

        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
     }	

}
