/*
 * Shows a sharing screen with a web page and four targets that share an app-download link: WeChat
 * chat, WeChat Moments, QQ friends and Qzone. onCreate starts getsharenr, which replaces the
 * default title and icon name with server values. Any share made before that reply arrives uses
 * the defaults. If the "sharetag" preference is "0", it is flipped to "1" and one Moments share is
 * sent at once. QQ and Qzone results come back through onActivityResult to qZoneShareListener,
 * which records the outcome and runs sharelog. sharelog reports the outcome to the server, parses
 * the reward fields and then opens the result dialog. WeChat shares end the activity right after
 * sending and record their scene in MyApp instead.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class sharetofriend extends Activity {
	
	private MyApp myApp;
	private IWXAPI wxApi;
	private Tencent mTencent;
	
	private SharedPreferences spphone;
	
	private Vibrator mVibrator01;  //震动
	
	private WebView web_share_pop;
	private String myappurl;
	
	private String sharetype="";
	/**
	 * Set by qZoneShareListener before sharelog runs. It is sent to the server and also chooses
	 * the dialog text.
	 */
	private String share2result="";
	
	/**
	 * Filled by sharelog from the server reply and read only by showshareresult.
	 */
	private String sharefree=""; //分享是否送积分：1--送
	private String freemoney="";
	
	/**
	 * Replaced in onCreate by the "sfclose" extra. The value "closeok" makes the dialog's OK
	 * button exit the whole process.
	 */
	private String sfclose="closeok";
	
	private String sharetitle="芝麻错题本，一路有我，伴你成长！";
	private String shareico="wx_title_ico.jpg";
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {
		
	        super.onCreate(savedInstanceState);
	        
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			
	        setContentView(R.layout.sharets);
	        
	        mVibrator01 =(Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
	        myApp=(MyApp)getApplication();
	        spphone=super.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			
	        myappurl=myApp.getappurl(); //获取全局变量URL
			
			mVibrator01 =(Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
			
			wxApi=WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
			wxApi.registerApp("YOUR_WX_APP_ID");
			
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
			
			myApp=(MyApp)getApplication();
			myappurl=myApp.getappurl(); //系统服务器地址
			
			// Runs in the background. sharetitle and shareico are updated only when the request
			// and JSON parsing both succeed.
			getsharenr getsharenrTask = new getsharenr();
			getsharenrTask.execute(10);

			
			//分享界面内容
			web_share_pop=(WebView)findViewById(R.id.web_share_pop);
			web_share_pop.getUrl();
			
			// The flag is flipped before sharing, so the automatic Moments share happens once per
			// stored "0". share2wx calls finish(), but the rest of onCreate still runs.
			if(spphone.getString("sharetag","").equals("0")){
				//网页朋友圈分享一次生效
				Editor editorshare=spphone.edit(); //实例化SharedPreferences.Editor对象(第二步)
				editorshare.putString("sharetag", "1");
				editorshare.commit(); //提交
				
				Log.i("分享标志:", spphone.getString("sharetag", ""));
				
				share2wx(1);
			}
			
			WebSettings webSettings = web_share_pop.getSettings();
			webSettings.setJavaScriptEnabled(true); //JS支持
			webSettings.setSupportZoom(true); //支持缩放
			webSettings.setUseWideViewPort(true);//图片自适应手机屏幕
			webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);//图片自适应手机屏幕
			webSettings.setLoadWithOverviewMode(true);//图片自适应手机屏幕
	        
	        //加载需要显示的网页
			web_share_pop.loadUrl("http://www.app-host.example/appweb/share_wap.php");	
			//获取 的数据 
			Bundle bundle = getIntent().getExtras();
			// The value comes from the launching intent's extras.
			sfclose =bundle.getString("sfclose");
			
			ImageView share2wxpyq=(ImageView)findViewById(R.id.img_sharetowxpyq);
			ImageView share2wxhy=(ImageView)findViewById(R.id.img_sharetowxhy);
			ImageView share2qqhy=(ImageView)findViewById(R.id.img_sharetoqqhy);
			ImageView share2qqkj=(ImageView)findViewById(R.id.img_sharetoqqkj);

			//分享朋友圈
			share2wxpyq.setOnClickListener(new View.OnClickListener(){
					
				@Override
				public void onClick(View v) {
					
					mVibrator01.vibrate( new long[]{30,30,0,0}, -1);//震动
					
					sharetype="pyq";
					
					share2wx(1);
					
				}//end onclick
				
			});
			//分享好友
			share2wxhy.setOnClickListener(new View.OnClickListener(){
					
				@Override
				public void onClick(View v) {
					
					mVibrator01.vibrate( new long[]{30,30,0,0}, -1);//震动
					
					sharetype="wxhy";
					
					share2wx(0);
					
				}//end onclick
				
			});
			//腾讯qq好友
			share2qqhy.setOnClickListener(new View.OnClickListener(){
					
				@Override
				public void onClick(View v) {
					
					mVibrator01.vibrate( new long[]{30,30,0,0}, -1);//震动
					
					sharetype="QQhy";
					
					Bundle params = new Bundle();
	                params.putInt("req_type", 1);
	                params.putString("title", sharetitle);
	                params.putString("summary", sharetitle);
	                // req_type 1 with targetUrl shares a link card. For QQ, imageUrl is a single
	                // string built from the current shareico.
	                params.putString("targetUrl","http://a.app.qq.com/o/simple.jsp?pkgname=com.example.myerrortopic");
	                params.putString("imageUrl", "http://www.app-host.example/img/"+shareico);

	                mTencent.shareToQQ(sharetofriend.this, params, qZoneShareListener);
					
				}//end onclick
				
			});

			//腾讯qq空间
			share2qqkj.setOnClickListener(new View.OnClickListener(){
					
				@Override
				public void onClick(View v) {
					
					mVibrator01.vibrate( new long[]{30,30,0,0}, -1);//震动
					
					sharetype="QQkj";
					
					 // QZone分享
					 final Bundle params = new Bundle();
				        params.putInt("req_type", 1);
				        params.putString("title",sharetitle);
				        params.putString("summary", sharetitle);
				        params.putString("targetUrl", "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.myerrortopic");
				        // Qzone expects imageUrl as a list, unlike shareToQQ above.
				        ArrayList<String> imageUrls = new ArrayList<String>();
				        imageUrls.add("http://www.app-host.example/img/"+shareico);
				        params.putStringArrayList("imageUrl", imageUrls);
				        mTencent.shareToQzone(sharetofriend.this, params, qZoneShareListener);  //分享图片
	                
					
				}//end onclick
				
			});

			
	}

	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Passes every returned result to the Tencent SDK, which routes it to
	        // qZoneShareListener. Without this, QQ and Qzone results would never be delivered.
	        Tencent.onActivityResultData(requestCode,resultCode,data,qZoneShareListener);
	    }

	 /**
	  * Shared by the QQ and Qzone buttons. Each callback sets share2result before starting
	  * sharelog, because the task reads that field in the background.
	  */
	 IUiListener qZoneShareListener = new IUiListener() {
         @Override
         public void onCancel() {
         	
         	share2result="sharecancel";
         	sharelog sharelogTask = new sharelog();
 			sharelogTask.execute(10);
             Log.i("sharetoqq", "取消了分享"); 
         }
         @Override
         public void onError(UiError e) {
         	
         	share2result="shareerror";
         	sharelog sharelogTask = new sharelog();
 			sharelogTask.execute(10);
         }
         @Override
         public void onComplete(Object response) {
         	
         	share2result="shareok";
         	sharelog sharelogTask = new sharelog();
 			sharelogTask.execute(10);
         }
    };
			
	private void share2wx(int wxstayint){
		
		// 先判断客户端是否安装
		if (!wxApi.isWXAppInstalled()) {
					// When WeChat is missing, nothing is sent, MyApp is not updated and the screen
					// stays open.
					Toast toast = Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT);
					toast.show();

				} else {
					if(wxstayint==0){
						// Records the scene in MyApp because the activity finishes right after
						// sending and cannot receive the WeChat result itself.
						myApp.setSharetowxtype("wxhy");
					}else{
						myApp.setSharetowxtype("pyq");
					}
					// 初始化一个WXWebpageObject对象
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl="http://a.app.qq.com/o/simple.jsp?pkgname=com.example.myerrortopic";
					// 用WXWebpageObject对象初始化一个WXMediaMessage对象
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title=sharetitle;
					msg.description = sharetitle;
					// The thumbnail always comes from the bundled drawable. The server's shareico
					// is used only for the QQ and Qzone image URLs.
					Bitmap ThumbBmp=BitmapFactory.decodeResource(getResources() , R.drawable.wx_title_ico);
					msg.setThumbImage(ThumbBmp);
					// 构造一个Req
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The current time in milliseconds gives each request a distinct transaction
					// id.
					req.transaction = String.valueOf(System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
					req.message = msg;
					// 0 sends to a chat session. Any other value posts to Moments.
					req.scene = (wxstayint==0)?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
					// 调用api接口发送数据到微信
					wxApi.sendReq(req);
					finish(); //调用好友分享，关闭分享界面
				}

		}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Consuming the back key means the screen can only be left through a share or through the
		// result dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			return true; 
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public void showshareresult(final String shareresult){
		
		// The translucent, title-less theme lets the dialog overlay the share page.
		final Dialog sharejg= new Dialog(sharetofriend.this,android.R.style.Theme_Translucent_NoTitleBar);	
		sharejg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sharejg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		sharejg.setContentView(R.layout.shareresult);
		
		Button btn_shareresult_ok=(Button)sharejg.findViewById(R.id.btn_shareresult_ok);
		TextView tv_shareresult_title=(TextView)sharejg.findViewById(R.id.tv_shareresult_title);
		TextView tv_shareresult_nr=(TextView)sharejg.findViewById(R.id.tv_shareresult_nr);
		ImageView img_shareresult_ico=(ImageView)sharejg.findViewById(R.id.img_shareresult_ico);
		
		if(shareresult.equals("shareok")){  //分享成功
			tv_shareresult_title.setText("感谢您的分享！");
		    // Shows the point total only when the server's first field was "1". Otherwise the
		    // once-a-day message is shown.
		    if(sharefree.equals("1")){
		    tv_shareresult_nr.setText("您的芝麻积分:"+freemoney);
		    }else{
		    	 tv_shareresult_nr.setText("每天只能获取一次积分,谢谢!");
		    }
			img_shareresult_ico.setImageResource(R.drawable.ico_gift);
		}else {
			tv_shareresult_title.setText("感谢您的关注！");
			tv_shareresult_nr.setText("分享可以赚积分哦！");
			img_shareresult_ico.setImageResource(R.drawable.ico_gift);
		}
		
		btn_shareresult_ok.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				if(sfclose.equals("closeok")){ //直接关闭客户端
					
					// System.exit ends the whole process, not just this activity.
					System.exit(0); // 正常退出程序
					
				}else{
					
					finish();
				}
				
			}//end onclick
			
		});

		sharejg.show(); //显示提示框
		
	}
	
	/**
	 * Shows the non-success dialog directly, with no server call.
	 */
	public void cancelshare(View v){
		
		showshareresult("sharecancel");
		
	}
	
	class getsharenr extends AsyncTask<Integer, Integer, String> {

		public getsharenr(){
			
		}

		@Override
		protected void onPreExecute() {
			// 第一个执行
		
		}

		@Override
		protected String doInBackground(Integer... params) {
			// 第二个执行
		
			//从数据服务器获取数据
			try {
			HttpGet request=new HttpGet("http://"+myappurl+"/appweb/getsharetitle.php");
			HttpClient client=new DefaultHttpClient();
				
			try{
				HttpResponse httpResponse=client.execute(request);
		    	int httpcode=httpResponse.getStatusLine().getStatusCode();
		    	
		    	if(httpcode==200){ //执行成功
		    		String cxresult=EntityUtils.toString(httpResponse.getEntity());
		    		
		    		System.out.println("cxresult:"+cxresult);
		    		  
		    		try {
		    			JSONObject jsonObject= new JSONObject(cxresult);
		    			// sharetitle is assigned before the shareico lookup. If the JSON lacks
		    			// "shareico", the title still changes but the icon keeps its previous
		    			// value.
		    			sharetitle=jsonObject.getString("sharetitle");
		    			shareico=jsonObject.getString("shareico");
		    			
		    		} catch (JSONException e) {
		    				e.printStackTrace();
		    		}
			    
		    		}else{
		    		System.out.println("httpL noresult");
			    	}

		  		}catch(IOException e){
		    		
		    		System.out.println("httpL error");
		    	}

			}
		  	catch (Exception e) {
		    		e.printStackTrace();
		    }
				 		
		    // The return value, "10", is not used because onPostExecute is empty.
		    return params[0]+"" ;
		    
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
		
		}
			
		@Override
		protected void onPostExecute(String result) {
			// 第三个执行
			
		}
	}
	
class sharelog extends AsyncTask<Integer, Integer, String> {
		
		public sharelog(){
			
		}

		@Override
		protected void onPreExecute() {
			// 第一个执行
		}

		@Override
		protected String doInBackground(Integer... params) {
			// 第二个执行
			
			try {
			// The user code and the two share values are appended without URL encoding.
			HttpGet request=new HttpGet("http://"+myappurl+"/appweb/sharetofriend.php?usercode="+myApp.getucode()+"&sharetype="+sharetype+"&shareresult="+share2result);
			HttpClient client=new DefaultHttpClient();
			
			String cxresult = "--";
            
            try
            {
                HttpResponse httpResponse = client.execute(request);
                int httpcode = httpResponse.getStatusLine().getStatusCode();
                if (httpcode == 200)
                { // 执行成功
                    cxresult = EntityUtils.toString(httpResponse.getEntity());
                } else
                {
                    System.out.println("httpL noresult");
                }
            } catch (IOException e)
            {
                System.out.println("httpL error");
            }
            
            // 按逗号拆分返回结果，查找从第二个字符开始
            int postion = 0;
            int prev_postion = 0;
            int act = 1;
            
            while ((postion = cxresult.indexOf(",", postion + 1)) != -1){
            	
                switch(act)
                {
                case 1: // 是否送积分
                    sharefree = cxresult.substring(prev_postion, postion);
                case 2: // 积分
                    freemoney = cxresult.substring(prev_postion, postion);
                    break;
                }

                prev_postion = postion + 1;
                
                act += 1;
                
            }
			
		}catch(Exception e){
			e.printStackTrace();
		}
			 		
		    return params[0]+"" ;
		    
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
			
		@Override
		protected void onPostExecute(String result) {
			// 第三个执行
			
			showshareresult(share2result);
		}
		
	}
	
}
