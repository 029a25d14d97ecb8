/*
 * Runs the login screen. On creation a worker thread checks connectivity and the server's version
 * number, and myMessageHandler receives the outcome as a message. Depending on that outcome the
 * handler starts the updater, shows the offline panel, or refills the saved login and submits it
 * through the short TimeCount timer. The mytopiclogin task sends the credentials, splits the
 * comma-separated reply into fields, stores them in MyApp and opens main. In parallel, gxinfo
 * fetches the update text that the updater receives. The string flags netstatus, exittag and
 * banbengengxintag are shared by these paths and gate the login button, the back key and
 * auto-login.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class applogin extends Activity {
	private static final String TAG = "Scrawl";
	/**
	 * Holds the most recently created login activity; it is set in onCreate and never cleared in
	 * this class.
	 */
	public static applogin instance =null;
	private Button btnlogin,btnreg,btnpay,btn_relinknet,btn_userlogin_help;
	private EditText etuser,etuserpwd;
	private TextView tv_pay,tv_logints;
	private Vibrator mVibrator01;
	private SharedPreferences sp;
	private MyApp myApp;
	private ProgressBar loginbar;
	private RelativeLayout rlayldlogo,rlaynonet;
	private LinearLayout rlaylogin;
	/**
	 * Timer of 100 ms whose finish clicks the login button; it is started when saved or
	 * just-registered credentials should be sent without user input.
	 */
	private TimeCount txlogintime;
	/**
	 * wanname and upwd hold the name and password of the login about to be sent; each click path
	 * reloads them from the text fields before starting mytopiclogin.
	 */
	private String myappurl="",myqqid="YOUR_QQ_APP_ID",isgx="",ucode="",upwd="",uname="",ugrade="",uvip="0",sfjz="1",wanname="";
	/**
	 * While an update is pending, exittag is "0" and onKeyDown swallows the back key; verresult
	 * holds the decoded version number from the server.
	 */
	private String exittag="1",verresult="",cxgxnr="",phonesup="";
	private String phonemodel="",androidver="";
	private int ksxuanze=0;
	/**
	 * banbengengxintag becomes "0" when the guide screen is opened this launch, which stops the
	 * islogin message from auto-logging in; netstatus is "1" only after a status 200 reply and
	 * gates the login button.
	 */
	private String banbengengxintag="1",netstatus="0";
    private long versionCode;
    private IWXAPI wxApi;
    private IUiListener loginListener;
    private Tencent mTencent;

	/**
	 * Message codes that linknet's worker thread sends to myMessageHandler.
	 */
	protected static final int netnoserver = 1;
	protected static final int start = 2;
	protected static final int nowifi = 3;
	protected static final int islogin = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.userlogin);

		// Registration lets wxlogin send its auth request later; mTencent is built with myqqid for
		// qqlogin.
		wxApi= WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID",true);
		wxApi.registerApp("YOUR_WX_APP_ID");
		mTencent= Tencent.createInstance(myqqid, getApplicationContext());

		instance = this;		
	    // These preferences keep the saved login, the stored app version and the navtag, sharetag
	    // and photohint flags across launches.
	    sp =getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	    txlogintime = new TimeCount(100, 100);
	    
	    rlaynonet=(RelativeLayout) findViewById(R.id.rlay_userlogin_nonet);
	    rlayldlogo=new RelativeLayout(this);// userlogin 布局里没有 logo 视图
		rlaylogin=(LinearLayout) findViewById(R.id.lay_userlogin_login);

		myApp = (MyApp) getApplication();
		myappurl=myApp.getappurl();
		// Maker, model and OS release, with spaces turned into dashes, are sent as query
		// parameters with every login request.
		phonesup=Build.MANUFACTURER.replace(" ", "-");
		phonemodel=Build.MODEL.replace(" ", "-");
		androidver=Build.VERSION.RELEASE.replace(" ", "-");
	    
	    exittag="1";
	    
		btnlogin = (Button) findViewById(R.id.btn_userlogin_login);
		btnreg = (Button) findViewById(R.id.btn_userlogin_reg);
		etuser = (EditText) findViewById(R.id.et_userlogin_user);
		etuserpwd = (EditText) findViewById(R.id.et_userlogin_pwd);
		tv_logints = (TextView) findViewById(R.id.tv_userlogin_hint);
		btn_relinknet = (Button) findViewById(R.id.btn_userlogin_relinknet);
	 	mVibrator01 =(Vibrator)getApplication().getSystemService(VIBRATOR_SERVICE);
	 	loginbar=(ProgressBar) findViewById(R.id.pgb_userlogin);
	    // Fields are prefilled from the last saved non-guest login; on first run they are empty.
	    etuser.setText(sp.getString("user_wanname", ""));
	    etuserpwd.setText(sp.getString("user_pwd", ""));
		
	    btnlogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mVibrator01.vibrate(new long[]{30,30,0,0}, -1);
				wanname=etuser.getText().toString().trim();
				upwd=etuserpwd.getText().toString().trim();
				
				// A login is sent only after a server reply has set netstatus to "1"; before that,
				// or after a failure, a click only vibrates.
				if(netstatus=="1"){
					if (!wanname.equals("")) {
						mytopiclogin mplogin=new mytopiclogin(wanname,upwd,sfjz);
						mplogin.execute(10);
						// The button stays disabled until onPostExecute reports a failure, so a
						// second login task cannot start while one is running.
						btnlogin.setEnabled(false);
					}else{
						Toast.makeText(applogin.this, "用户名密码为空！", Toast.LENGTH_LONG).show();
					}
				}
			}
		});				
		btnreg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mVibrator01.vibrate(new long[]{30,30,0,0}, -1);			
				Intent intent = new Intent();
				intent.setClass(applogin.this,userreg.class);			
				// Request code 0 is shared with resetpwd and softnav; onActivityResult tells the
				// results apart by resultCode and extras, not by request code.
				startActivityForResult(intent,0);
			}
		});					
		
		// Starts the asynchronous connectivity and version check; the result reaches
		// myMessageHandler later, after onCreate has finished.
		linknet();
		 String currentapiVersion = String.valueOf(Build.VERSION.SDK_INT);
		 Editor editor2 = sp.edit();
		 editor2.putString("apiversion", currentapiVersion);
		 editor2.apply();
		 PackageManager packageManager = getPackageManager();
		 try {
			// If the lookup fails, versionCode stays 0, so any positive server version counts as
			// newer.
			versionCode = packageManager.getPackageInfo("com.example.myerrortopic", 0).versionCode;
		 } catch (NameNotFoundException ee) {
			 ee.printStackTrace();
		 }
		  
		 // An empty appversion means first run: the defaults are written and softnav opens, and
		 // banbengengxintag "0" stops the auto-login that islogin would otherwise start.
		 if (TextUtils.isEmpty(sp.getString("appversion", ""))) {
			 banbengengxintag="0";			 
			 Editor editorapp = sp.edit();
			 editorapp.putString("appversion", versionCode+"");
			 editorapp.putString("navtag", "0");
			 editorapp.putString("sharetag", "0");
			 editorapp.putString("photohint", "0");
			 editorapp.apply();
			 Intent intentnav = new Intent();
			 intentnav.setClass(this,softnav.class);
			 startActivityForResult(intentnav,0);
			   
			 // startActivityForResult only queues the launch, so navtag is written before softnav
			 // appears; it holds versionCode, so the guide returns only when the version changes.
			 Editor editor77 = sp.edit();
			 editor77.putString("navtag", versionCode+"");
			 editor77.apply();
		  } else {
			  String verbanben=versionCode+"";
			  // Example: navtag "12" with versionCode 13 opens softnav again and resets sharetag
			  // and photohint, so the share screen is offered on the next exit.
			  if (!verbanben.equals(sp.getString("navtag", ""))) {
			 			  banbengengxintag="0";
			 			  Intent intentnav = new Intent();
			 			  intentnav.setClass(this,softnav.class);
			 			  startActivityForResult(intentnav,0);
			 			   
			 						Editor editor77 = sp.edit();
			 						editor77.putString("navtag", versionCode+"");
			 						editor77.putString("sharetag", "0");
			 						editor77.putString("photohint", "0");
			 						editor77.apply();
			 	}
		 }				
		// The update text lands in cxgxnr in parallel with linknet; the start message reads
		// cxgxnr, so it is still empty if this task has not finished by then.
		gxinfo gxinfo1 = new gxinfo();
		gxinfo1.execute(10);		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// QQ login result
		if (requestCode == 10100) {
			if (resultCode == 11101) {
				Tencent.handleResultData(data, loginListener);
			}
			super.onActivityResult(requestCode, resultCode, data);
		} else if (resultCode == RESULT_OK) {
			if(data!=null){
				rlayldlogo.setVisibility(View.VISIBLE);
				loginbar.setVisibility(View.INVISIBLE);
				rlaylogin.setVisibility(View.VISIBLE);
				if (!(data.getStringExtra("regwanname").equals(""))) {
					wanname=data.getStringExtra("regwanname");
					upwd=data.getStringExtra("regpwd");
					etuser.setText(wanname);
					etuserpwd.setText(upwd);
					txlogintime.start();
				}
			}
		}else if (resultCode == 9) {
			rlayldlogo.setVisibility(View.VISIBLE);
			loginbar.setVisibility(View.INVISIBLE);
			rlaylogin.setVisibility(View.VISIBLE);
			wanname=etuser.getText().toString().trim();
			upwd=etuserpwd.getText().toString().trim();
			if (!wanname.equals("")) {
				mytopiclogin mplogin=new mytopiclogin(wanname,upwd,sfjz);
				mplogin.execute(10);
				btnlogin.setEnabled(false);
			}else{
				Toast.makeText(applogin.this, "用户名密码为空！", Toast.LENGTH_LONG).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	 /**
	  * The reset screen uses request code 0, so any RESULT_OK it returns goes through the same
	  * branch of onActivityResult as registration.
	  */
	 public void resetpwd(View v){
			mVibrator01.vibrate(new long[]{30,30,0,0}, -1);			
			Intent intent = new Intent();
			intent.setClass(applogin.this,resetpwd.class);			
			startActivityForResult(intent,0);
	 }
	 
	 
		 /**
		  * Returns true as soon as any network reports CONNECTED; a missing ConnectivityManager or
		  * no connected network gives false.
		  */
		 public static boolean isNetworkAvailable(Context context) {
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (manager == null) {
					return false;
				}
				NetworkInfo[] info = manager.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
				return false;
			}	
		 
		 /**
		  * Guest login with fixed credentials; onPostExecute does not save them, so the fields
		  * keep the previous real account on the next launch.
		  */
		 public void youke_click(View v){
				mVibrator01.vibrate(new long[]{30,30,0,0}, -1);						
				wanname="游客";upwd="youke123";
				
				if (!wanname.equals("")) {
					mytopiclogin mplogin=new mytopiclogin(wanname,upwd,sfjz);
					mplogin.execute(10);
					btnlogin.setEnabled(false);
				}else{
					Toast.makeText(applogin.this, "用户名密码为空！", Toast.LENGTH_LONG).show();
				}				
		 }		 

	
		/**
		 * Back is consumed in both of its branches: while exittag is "0" nothing happens,
		 * otherwise the exit dialog opens; other keys get the default handling.
		 */
		@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean isexit=true;
			
			  if (keyCode == KeyEvent.KEYCODE_BACK) {
				  if(!exittag.equals("0")){

		  	           	final Dialog exitDialog =new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
		  	            // 使用自定义的样式来建立对话框
		  	            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		  	    	 	exitDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		    	    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    				exitDialog.setContentView(R.layout.exitctb);
		    				Button btn_exit_cancel=(Button) exitDialog.findViewById(R.id.btn_exit_cancel);
		    				Button btn_exit_ok=(Button) exitDialog.findViewById(R.id.btn_exit_ok);
		    				CheckBox ckb_share=(CheckBox) exitDialog.findViewById(R.id.ckbox_home_share);
		    				
		    				btn_exit_ok.setOnClickListener(new OnClickListener() {
		    					public void onClick(View v) {
		    						exitDialog.dismiss();
		    						// sharetag "0" shows the share screen once and closes the
		    						// activity; after that, exit goes through the countdown dialog
		    						// in showapplog.
		    						if(sp.getString("sharetag", "").equals("0")){
		    	  						Intent intent2=new Intent();
		    	  			   			Bundle bundle2=new Bundle();
		    	  			   			bundle2.putString("sfclose", "closeok");	
		    	  							intent2.putExtras(bundle2);
		    	  	    	            intent2.setClass(applogin.this,sharetofriend.class);
		    	  	    	            startActivity(intent2);
		    	  	    	            
				    						Editor editorapp = sp.edit();
				    						editorapp.putString("sharetag", "1");
				    						editorapp.apply();
				    						
		    	  	                    finish();
		    						}else{
		    							showapplog();
		    						}
		    					}
		    				});
		    				btn_exit_cancel.setOnClickListener(new OnClickListener(){
		    						public void onClick(View v) {
		    							exitDialog.dismiss();
		    						}				
		    				});
		    				exitDialog.show();
					}
			   }else{
				   isexit =super.onKeyDown(keyCode, event);
			   }
			  return isexit;
		}
		
	    /**
	     * EntityUtils.toString decodes with ISO-8859-1 when the response names no charset, so
	     * taking those bytes back and decoding them as GBK recovers the server's text; null or
	     * empty input gives "".
	     */
	    public static String formatStr(String str) throws UnsupportedEncodingException{
			String retStr = "";
			if(str != null && str.length() != 0)
			{
				  retStr = new String(str.getBytes("ISO-8859-1"),"gbk");
			}
			return retStr;
		}
	    
	    public void linknet(){
	    	// The network calls run off the main thread; the results go back through
	    	// myMessageHandler because views may only be touched on the main thread.
	    	new Thread(new Runnable() {
	     	public void run() {
	     		String isnetwork="nonono";
	     		if (isNetworkAvailable(applogin.this)) {
	     			isnetwork="okwifi";
	     		}else {	
	     			runOnUiThread(new Runnable() { public void run() { rlayldlogo.setVisibility(View.VISIBLE); } });
	     			System.out.println("无网络");
	     		}
	     		
	     		Message m = new Message();
	     		if(isnetwork.equals("okwifi")){
	     				HttpGet requestver = new HttpGet("http://"+myappurl+"/vercheck.asp");     				
	     				// 创建HttpClient对象
	     				HttpClient clientver = new DefaultHttpClient();
	     				HttpResponse httpResponsever;
	     				try {
	     					httpResponsever = clientver.execute(requestver);
	     					// 若状态码为200 ok
	     					if (httpResponsever.getStatusLine().getStatusCode() == 200) {
	     						// 取出响应字符串
	     						verresult = EntityUtils.toString(httpResponsever.getEntity());
	     						verresult=formatStr(verresult);
	     						netstatus="1";
	     						// Example: a reply of "15" with versionCode 14 sends start, and
	     						// "14" sends islogin; a non-numeric reply raises
	     						// NumberFormatException and is reported as netnoserver.
	     						if (Integer.parseInt(verresult.trim()) > Integer.parseInt(versionCode+"")) {
		     						exittag="0";
		     						m.what = start;
		     						myMessageHandler.sendMessage(m);
		     					}else{
		     						m.what = islogin;
		     						myMessageHandler.sendMessage(m);
		     					}
	     					}else{
	     						netstatus="0";
	     						m.what = netnoserver;
	     						myMessageHandler.sendMessage(m);
	     					}
	     				} catch (IOException | NumberFormatException e) {
	     					System.out.println("555555555555555");
	     					netstatus="0";
	     					m.what = netnoserver;
	     					myMessageHandler.sendMessage(m);
	     				}	
	     		}else {
	     			m.what = nowifi;
	     			myMessageHandler.sendMessage(m);
	     		}		     		
	     	}
	     }).start();	    		
	    }
	    
	    public void relinknet(View v){
	    	mVibrator01.vibrate(new long[]{30,30,0,0}, -1);
			linknet();
	    }	    
	    
		/**
		 * The handler is created while the activity is built on the main thread, so its cases run
		 * there and may change views.
		 */
		Handler myMessageHandler = new Handler() {
			public void handleMessage(Message m) {
				switch (m.what) {
				case netnoserver:
					Toast.makeText(applogin.this, "连接到网络失败 !", Toast.LENGTH_LONG).show();
	     			btnlogin.setVisibility(View.INVISIBLE);
	     			btnreg.setVisibility(View.INVISIBLE);
	     			etuser.setVisibility(View.INVISIBLE);
	     			etuserpwd.setVisibility(View.INVISIBLE);
	     			tv_logints.setVisibility(View.VISIBLE);
	     			tv_logints.setText("连接到网络失败 !");
	     			loginbar.setVisibility(View.INVISIBLE);
	     			
	     			rlayldlogo.setVisibility(View.VISIBLE);
	     			rlaynonet.setVisibility(View.VISIBLE);
					break;
				case start:
					System.out.println("aaaaaaaaaaaaaaaa");
					// linknet sets netstatus to "1" just before sending start, but gxinfo writes
					// the same field, and a failed gxinfo can reset it to "0", which leads to the
					// offline branch.
					if(netstatus=="1"){
						btnlogin.setEnabled(true);
						btnreg.setEnabled(true);
							Editor editorapp = sp.edit();
							editorapp.putString("sharetag", "0");
							editorapp.commit();
							// Removes the cached pop_ico.jpg before the update, then restores
							// exittag to "1" so the back key opens the exit dialog again.
							deleteFile();
							appupdate manager = new appupdate(applogin.this);
							// The APK is fetched from the same host on port 8070, with cxgxnr as
							// the text shown to the user.
							manager.checkUpdate("http://"+myappurl+":8070/www/mybook.apk",cxgxnr);
							exittag="1";
					}else{
						Toast.makeText(applogin.this, "连接到网络失败 !", Toast.LENGTH_LONG).show();
		     			btnlogin.setVisibility(View.INVISIBLE);
		     			btnreg.setVisibility(View.INVISIBLE);
		     			etuser.setVisibility(View.INVISIBLE);
		     			etuserpwd.setVisibility(View.INVISIBLE);
		     			tv_logints.setVisibility(View.VISIBLE);
		     			tv_logints.setText("连接到网络失败  !");
		     			loginbar.setVisibility(View.INVISIBLE);
		     			
		     			rlayldlogo.setVisibility(View.VISIBLE);
		     			rlaynonet.setVisibility(View.VISIBLE);
					}
					break;
				case nowifi:
					Toast.makeText(applogin.this, "没有找到网络 !", Toast.LENGTH_LONG).show();
	     			btnlogin.setVisibility(View.INVISIBLE);
	     			btnreg.setVisibility(View.INVISIBLE);
	     			etuser.setVisibility(View.INVISIBLE);
	     			etuserpwd.setVisibility(View.INVISIBLE);
	     			tv_logints.setVisibility(View.VISIBLE);
	     			tv_logints.setText("没有找到网络 !");
	     			loginbar.setVisibility(View.INVISIBLE);
	     			
	     			rlayldlogo.setVisibility(View.VISIBLE);
	     			rlaynonet.setVisibility(View.VISIBLE);
					break;
				// Fields are refilled from preferences; auto-login starts only when a name is
				// saved and no guide screen was opened this launch, otherwise the login form is
				// shown.
				case islogin:
	     			btnlogin.setEnabled(true);
	     			btnreg.setEnabled(true);
	     			etuser.setText(sp.getString("user_wanname", ""));
	     		    etuserpwd.setText(sp.getString("user_pwd", ""));
					wanname=etuser.getText().toString().trim();
					upwd=etuserpwd.getText().toString().trim();
					
	     			rlayldlogo.setVisibility(View.VISIBLE);
					if (!wanname.equals("")) {
						if(banbengengxintag.equals("1")){
							txlogintime.start();
						}
					}else{
						loginbar.setVisibility(View.INVISIBLE);
						rlaylogin.setVisibility(View.VISIBLE);
					}
					break;					
				default:
					break;
				}
				super.handleMessage(m);
			} // handleMessage
		};
		
		
		/**
		 * Returns true only if pop_ico.jpg existed in the public mytopic folder and was deleted; a
		 * missing file gives false.
		 */
		public boolean deleteFile() {
			File albumPath = Environment.getExternalStoragePublicDirectory("mytopic");
			File file = new File(albumPath, "pop_ico.jpg");
			if (file.isFile() && file.exists()) {
				return file.delete();
			} else
				return false;
		}
		
		/**
		 * With 100 ms and a 100 ms interval, the timer finishes almost at once and then clicks the
		 * login button, so it acts as a short delayed submit.
		 */
		class TimeCount extends CountDownTimer {
			public TimeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}
			
			@Override
			public void onFinish() {
				btnlogin.performClick();
	        }
			
			@Override
			public void onTick(long millisUntilFinished) {
				// Any tick here is under 1000 ms, so the label shows 0 seconds.
				btnlogin.setText("登      录("+millisUntilFinished / 1000+"秒)");
			}
		}
		
		/**
		 * Sends one login attempt: the reply fields are filled in doInBackground and read in
		 * onPostExecute on the main thread.
		 */
		class mytopiclogin extends AsyncTask<Integer, Integer, String> {
	        /**
	         * The task's own wanname shadows the activity's; reply segment 2 overwrites it, and
	         * that value is saved and passed to main.
	         */
	        private String wanname = "";  
	        private String userpwd = "";  
	        private String sfjz = "";
	        private String msgrq1 = "0", msgrq2 = "0",msgtime="0",msgfxrq1="",msgfxrq2="",poptag="";
	        private String loginresult=null;
	        private String logincheck="no",username="",usergrade="",uservip="",usercode="",phone="",sfoutpay="1";
	       	public mytopiclogin(String wanname, String userpwd,String sfjz) {
			 	this.wanname = wanname;  
	            this.userpwd = userpwd;
	            this.sfjz = sfjz;
			}

			protected String doInBackground(Integer... params) {
	                Map<String, String> map = new HashMap<String, String>();
	                map.put("wanname", wanname);
	                map.put("userpwd", userpwd);
	    			try {
	    				// Every parameter is URL-encoded in UTF-8, so names with spaces or Chinese
	    				// characters reach the server intact.
	    				HttpGet request = new HttpGet("http://"+myappurl+"/appweb/tslogin.asp?tscode="+URLEncoder.encode(wanname, "UTF-8") +"&"+ "tspwd=" + URLEncoder.encode(userpwd, "UTF-8")+"&phonesup="+URLEncoder.encode(phonesup, "UTF-8")+"&phonemodel="+URLEncoder.encode(phonemodel, "UTF-8")+"&androidver="+URLEncoder.encode(androidver, "UTF-8"));

	    				// 2、获取服务器的响应
	    				// 2.1创建HttpClient对象
	    				HttpClient client = new DefaultHttpClient();
	    				// 客户端执行请求到服务器
	    				HttpResponse httpResponse;
	    					try {
	    						httpResponse = client.execute(request);

	    						// 若状态码为200 ok
	    						if (httpResponse.getStatusLine().getStatusCode() == 200) {
	    							// 取出响应字符串
	    							String cxresult = EntityUtils.toString(httpResponse.getEntity());
	    							// The trimmed text is kept in loginresult only on status 200;
	    							// otherwise loginresult stays null.
	    							cxresult=formatStr(cxresult).trim();	    							
	    							System.out.println("httpL result ok");
	    							loginresult=cxresult;
	    						}else {
		    						System.out.println("httpL noresult");
	    						}
				    		} catch (IOException e) {
				    			System.out.println("httpL error");
				    		}
	    					
	    					
							   // Split the comma-separated reply into the login fields; the cases fall through
							   int index=0,ii=1,indexa=0;				    					
							   // Because each case falls through, segment k overwrites fields k to
							   // 13, so field k ends up with segment k. Example: "loginok,bob,2,"
							   // sets logincheck "loginok", wanname "bob", and usergrade through
							   // poptag all "2".
							   while(index!=-1){
								// Only segments followed by a comma are read, so text after the
								// last comma is ignored; the search starts at index+1, so a comma
								// at position 0 is never found.
								index=loginresult.indexOf(",", index+1);
								if(index!=-1){
									switch (ii) {
										case 1 :
											logincheck=loginresult.substring(indexa,index);
										case 2 :
											wanname=loginresult.substring(indexa,index);
										case 3 :
											usergrade=loginresult.substring(indexa,index);
										case 4 :
											uservip=loginresult.substring(indexa,index);
										case 5 :
											usercode=loginresult.substring(indexa,index);
										case 6 :
											phone=loginresult.substring(indexa,index);
										case 7 :
											sfoutpay=loginresult.substring(indexa,index);
										case 8 :
											msgrq1=loginresult.substring(indexa,index);
										case 9 :
											msgrq2=loginresult.substring(indexa,index);
										case 10 :
											msgtime=loginresult.substring(indexa,index);
										case 11 :
											msgfxrq1=loginresult.substring(indexa,index);
										case 12 :
											msgfxrq2=loginresult.substring(indexa,index);
										case 13 :
											poptag=loginresult.substring(indexa,index);
											break;
									}
								}
								// The next segment starts just past the comma; once ii passes 13,
								// no case matches and further segments are skipped.
								indexa=index+1;
								ii++;
							}
	                		} catch (Exception e) {
                                e.printStackTrace();
                            }
	                	
						// The return value is the request count passed to execute and is not used
						// by onPostExecute.
						return params[0] + "";
	        }

	        @Override
	        protected void onPostExecute(String result) {
	        	loginbar.setVisibility(View.INVISIBLE);
	        	// Success needs segment 1 to read "loginok" after trimming; MyApp receives the
	        	// reply fields before main is opened.
	        	if(logincheck.trim().equals("loginok")){
	        		myApp.setpaystatus(sfoutpay.trim());
                	myApp.setucode(usercode);
                	myApp.setuname(wanname);
					myApp.setupwd(userpwd);
                	myApp.setphone(phone);
                	myApp.setgrade(usergrade);
                	myApp.setyxq(uservip);
                	myApp.setsmstx("第"+msgfxrq1+"天和"+msgfxrq2+"天");
					// Guest and empty names are not saved, so the saved login always belongs to a
					// named account.
					if((!wanname.equals("游客"))&&(!wanname.equals(""))){
                		Editor editor = sp.edit();
                		editor.putString("user_wanname", wanname);
                		editor.putString("user_pwd", userpwd);
                		editor.apply();
					}
					// main opens one second later on the main thread; finish removes this screen
					// from the back stack.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Intent intent2 = new Intent();
							intent2.putExtra("usercode", usercode);
							intent2.putExtra("username", wanname);
							intent2.putExtra("phone", phone);
							intent2.putExtra("ksselect", ksxuanze+"");							
							intent2.putExtra("msgrq1", msgrq1);
                			intent2.putExtra("msgrq2", msgrq2);
                			intent2.putExtra("msgtime", msgtime);
                			intent2.putExtra("msgfxrq", "第"+msgfxrq1+"天和第"+msgfxrq2+"天");                			                			
							
							myApp.setucode(usercode);
							myApp.setuname(wanname);
							myApp.setphone(phone);
							myApp.setMsgrq1(msgrq1);
							myApp.setMsgrq2(msgrq2);
							myApp.setFreemoney(poptag);
							intent2.setClass(applogin.this, main.class);
			                startActivity(intent2);
			                applogin.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			                finish();
						}
					},1000);
				}else{
					 // A null loginresult means no usable reply arrived, so the message reports a
					 // network failure instead of wrong credentials; the button is enabled again
					 // for a retry.
					 Toast.makeText(getApplicationContext(), loginresult == null ? "连接到网络失败 !" : "用户名或密码错误!", Toast.LENGTH_LONG).show();
					btnlogin.setEnabled(true);
				}
	         	
	        }

	        @Override
	        protected void onPreExecute() {
	                loginbar.setVisibility(View.VISIBLE);
	        }

	        @Override
	        protected void onProgressUpdate(Integer... values) {

	        }
		}
		
		/**
		 * Fetches the update text for the updater and also sets netstatus from whether the request
		 * succeeded.
		 */
		class gxinfo extends AsyncTask<Integer, Integer, String> {
			public gxinfo() {			
			}
			
			protected String doInBackground(Integer... params) {
				// 1、客户端请求报文
				HttpGet request = new HttpGet("http://"+myappurl+"/appweb/vergxinfo.asp");
				// 2、获取服务器的响应
				// 2.1创建HttpClient对象
				HttpClient client = new DefaultHttpClient();
				// 客户端执行请求到服务器
				HttpResponse httpResponse;
				// Returns "--" on failure and leaves cxgxnr unchanged.
				String cxresult="--";					
				try {
					httpResponse = client.execute(request);
					// 若状态码为200 ok
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// 取出响应字符串
						cxresult = EntityUtils.toString(httpResponse.getEntity());
						cxresult=formatStr(cxresult).trim();						
						System.out.println("httpg result ok");
						cxgxnr=cxresult;
						netstatus="1";
					}else {
						System.out.println("httpg result no");
						netstatus="0";
					}
				} catch (IOException e) {
					System.out.println("http gx error");
					netstatus="0";
				}
				return cxresult;
			}
			
			protected void onPostExecute(String result) {
			}
			
			protected void onPreExecute() {
			}
			
			protected void onProgressUpdate(Integer... values) {
			}
		}
	
		/**
		 * Shows a dialog that ends the process after three seconds, or at once when its exit text
		 * is tapped.
		 */
		private void showapplog(){
			final Dialog exitDialog =new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
            // 使用自定义的样式来建立对话框
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	 	exitDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
				exitDialog.setContentView(R.layout.applog);
				TextView tv_applog_exit=(TextView) exitDialog.findViewById(R.id.tv_applog_exit);
				final TextView tv_applog_djs=(TextView) exitDialog.findViewById(R.id.tv_applog_djs);
				
				tv_applog_exit.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
   					    System.exit(0);             
					}
				});
				
			// Ticks arrive about every second, so the label counts down from about 3 before
			// System.exit runs in onFinish.
			new CountDownTimer(3000, 1000) {
		        @Override
		        public void onTick(long millisUntilFinished) {
		        	tv_applog_djs.setText((millisUntilFinished / 1000) + "秒");
		        }
		        @Override
		        	public void onFinish() {
					System.exit(0);
		        }
		    }.start();
				
				exitDialog.show();
	    }
   
	    /**
	     * Only sends the auth request with the user-info scope.
	     */
	    public void wxlogin(View v){
	    	mVibrator01.vibrate(new long[]{30,30,0,0}, -1);
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			wxApi.sendReq(req);
	    }
		
    	/**
    	 * Passes loginListener, which initQqLogin assigns; its callbacks only show a toast.
    	 */
    	public void qqlogin(View v) {
			mTencent.login(this, "all", loginListener);
		}

		/**
		 * The listener's callbacks only show toasts and log errors; the login result is not stored
		 * or used to open main.
		 */
		private void initQqLogin(){
			loginListener = new IUiListener() {
				@Override
				public void onComplete(Object o) {
					Toast.makeText(applogin.this, "登录成功", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onError(UiError uiError) {
					Toast.makeText(applogin.this, "登录失败", Toast.LENGTH_SHORT).show();
					Log.e("LoginError:", uiError.toString());
				}

				@Override
				public void onCancel() {
					Toast.makeText(applogin.this, "取消登录", Toast.LENGTH_SHORT).show();
				}
			};
		}

}
