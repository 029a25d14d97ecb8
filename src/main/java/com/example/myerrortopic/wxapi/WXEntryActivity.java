/*
 * Receives WeChat SDK callbacks for both share requests and login authorization, which
 * handleIntent dispatches into onResp. A share response (type 2) stores its outcome in
 * share2result and runs sharelog. sharelog reports the outcome to the app server, parses reward
 * fields into sharefree and freemoney, and then shows the result dialog. An auth response starts a
 * chain of requests: getUsertoken exchanges the code for openid and access token, getUserInfo
 * writes openid, nickname and city into fields, and QqLoginTask sends them to the app server,
 * saves the returned account in MyApp and SharedPreferences, and opens main. Each step reads
 * fields written by the one before it, and any failure shows a toast and finishes the activity.
 */
package com.example.myerrortopic.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myerrortopic.MyApp;
import com.example.myerrortopic.R;
import com.example.myerrortopic.login;
import com.example.myerrortopic.main;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	/**
	 * Created in onCreate; every incoming intent is passed through it to this handler.
	 */
	private IWXAPI api;
	private MyApp myApp;
	private String myappurl;
	/**
	 * sharetype is overwritten in onCreate from MyApp. share2result is the outcome string that
	 * showshareresult branches on. sharefree and freemoney are filled by sharelog's background
	 * parse.
	 */
	private String sharetype="pyq", share2result="",sharefree="",freemoney="";
	/**
	 * sfclose is never reassigned in this class. openid, nickName and city are written by
	 * getUserInfo and read by QqLoginTask on its background thread.
	 */
	private String sfclose = "closeok",wxyhcode ="",nickName="",openid="",city="";
	/**
	 * Reset and filled by QqLoginTask.doInBackground; onPostExecute tests this field, which holds
	 * the same string as its result parameter.
	 */
	private String cxresult = ""; 
	/**
	 * The "userInfo" preferences, where a successful login saves openid, password and nickname.
	 */
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before handleIntent below, since both onCreate and onNewIntent dispatch
		// through it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
	    myApp = (MyApp)this.getApplication();
	    myappurl= myApp.getappurl();
	    System.out.println("myurl:"+myappurl);
	    // Read once here, so sharelog reports the share type MyApp held when the activity was
	    // created.
	    this.sharetype=myApp.getSharetowxtype();    
	    sp = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
	        // Parses the launching intent and calls onReq or onResp on this object.
	        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	        
	    // Keeps getIntent in step with the intent now being handled when the activity is reused.
	    setIntent(intent);
	    api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 2: 发送消息到微信（分享）的回调
		if ( 2 == resp.getType() ) {
			// Error codes other than these three send no report and show no dialog, and the
			// activity stays open.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// 分享成功，返回应用
				this.share2result="shareok";
				// The dialog opens from onPostExecute, so sharefree and freemoney are already
				// parsed when showshareresult reads them.
				new sharelog().execute(10); 
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				this.share2result="sharecancel";
				new sharelog().execute(10); 
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				this.share2result="shareerror";
				new sharelog().execute(10); 
				break;
			}
		}else {
			// Every response that is not a share is cast to SendAuth.Resp; a non-OK code just
			// closes the activity.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
		        SendAuth.Resp sendResp = (SendAuth.Resp) resp;
		        wxyhcode = sendResp.code;
		        // The auth code goes to the app server, whose JSON reply must carry openid and
		        // access_token for the next step.
		        String codeurl = "http://www.app-server.example/wx2ctb.php?wxcode="+wxyhcode;
	            getUsertoken(codeurl);
		      }else{
		    	WXEntryActivity.this.finish();  
		      }

		 }
	}
	
	/**
	 * Builds a full-screen translucent dialog from R.layout.shareresult. For "shareok", the text
	 * depends on sharefree: "1" shows freemoney, and any other value shows the once-a-day message.
	 * That includes an empty value when the report failed. Every other result shows the same
	 * apology text.
	 */
	public void showshareresult(String shareresult){
		Dialog sharejg = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		sharejg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sharejg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏显示
        sharejg.setContentView(R.layout.shareresult);// 加载定义好的xml布局文件
        
        Button btn_shareresult_ok = (Button) sharejg.findViewById(R.id.btn_shareresult_ok);// 取得确定按钮的对象
        TextView tv_shareresult_title = (TextView) sharejg.findViewById(R.id.tv_shareresult_title);
        TextView tv_shareresult_nr = (TextView) sharejg.findViewById(R.id.tv_shareresult_nr);
        if(shareresult.equals("shareok")){
        	tv_shareresult_title.setText("感谢您的分享！");
        	if(sharefree.equals("1")){
            	tv_shareresult_nr.setText("您的芝麻积分:"+freemoney);
            }else{
            	tv_shareresult_nr.setText("每天只能获取一次积分,谢谢!");
            }
        }else{
        	if(shareresult.equals("sharecancel")){
        		tv_shareresult_title.setText("太遗憾了！");
            	tv_shareresult_nr.setText("使用中有任何疑问请联系客服QQ:100000001");
        	}else {
        		if(shareresult.equals("shareerror")){
        			tv_shareresult_title.setText("太遗憾了！");
                	tv_shareresult_nr.setText("使用中有任何疑问请联系客服QQ:100000001");
        		}else{
        			tv_shareresult_title.setText("太遗憾了！");
                	tv_shareresult_nr.setText("使用中有任何疑问请联系客服QQ:100000001");
        		}
        		
        	}
        }
        // sfclose chooses between ending the whole process and finishing only this activity.
        btn_shareresult_ok.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
            	 	if(sfclose.equals("closeok")){
             			System.exit(0);
            	 	}else{
            	 		WXEntryActivity.this.finish();
            	 	}
             }
         });
        sharejg.show();
	}
	
	
	/**
	 * First login step: on success it builds the user-info request from openid and access_token
	 * and passes it to getUserInfo. A missing key throws JSONException, which the catch turns into
	 * a toast and finish.
	 */
	private void getUsertoken(String user_info_url){
	    	AsyncHttpClient client = new AsyncHttpClient();
	        client.get(user_info_url,
	                new JsonHttpResponseHandler() {
	                    @Override
	                    public void onSuccess(int statusCode, JSONObject response) {
	                        super.onSuccess(statusCode, response);
	                        try {
	                            if (!response.equals("")) {
	                            	String openid0 = response.getString("openid");
	                            	String access_token0 = response.getString("access_token");
	                            	String nameurl = "https://api.weixin.qq.com/sns/userinfo?access_token="+access_token0+"&openid="+openid0;
	                            	getUserInfo(nameurl);
	                            }
	                            
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                            Toast.makeText(getApplicationContext(),"登录失败!!!" , Toast.LENGTH_LONG).show();
	                            WXEntryActivity.this.finish();
	                        }
	                    }
	                });
	            
	    }
	 
	  /**
	   * Second login step: fills openid, nickName and city before starting QqLoginTask, which
	   * reads those fields instead of taking parameters.
	   */
	  private void getUserInfo(String user_info_url){
	    	AsyncHttpClient client = new AsyncHttpClient();
	        client.get(user_info_url,
	                new JsonHttpResponseHandler() {
	                    @Override
	                    public void onSuccess(int statusCode, JSONObject response) {
	                        super.onSuccess(statusCode, response);
	                        try {
	                            if (!response.equals("")) {
	                            	// All three keys are required; if any is missing, the catch
	                            	// runs and QqLoginTask is never started.
	                            	openid = response.getString("openid");
	                            	nickName = response.getString("nickname");
	                            	city = response.getString("city");
	                            	System.out.println("获取用户信息:"+openid+"   name:"+nickName+"  city:"+city);
	                            	QqLoginTask qtdl1 = new QqLoginTask();
	                           	 	qtdl1.execute(10); 	
	                            }
	                            
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                            Toast.makeText(getApplicationContext(),"登录失败!!!" , Toast.LENGTH_LONG).show();
	                            WXEntryActivity.this.finish();
	                        }
	                    }
	                });
	  }
	  
	 /**
	  * Third login step: a blocking Apache HttpClient GET runs off the UI thread, and the JSON
	  * reply is handled back on the UI thread.
	  */
	 class QqLoginTask extends AsyncTask<Integer,Integer,String>{
       
		public QqLoginTask() { 
  	         //在这个构造器中可以传一些参数  
   	 }  
        @Override  
		protected String doInBackground(Integer... param) { 
        	// 参数需编码，昵称中的空格或&会破坏请求地址
        	String qopenid = encodeParam(openid), qnickname = encodeParam(nickName), qcity = encodeParam(city);
     	  HttpGet request = new HttpGet("http://"+myappurl+"/appweb/login_qt.php?wxopenid="+qopenid+"&wxnickname="+qnickname+"&dsfapp=QQ&city="+qcity);
  			System.out.println("http://"+myappurl+"/appweb/login_qt.php?wxopenid="+qopenid+"&wxnickname="+qnickname+"&dsfapp=QQ&city="+qcity);
  			HttpClient client = new DefaultHttpClient();
  			// Cleared first so that a non-200 status or an IOException leaves "", which
  			// onPostExecute treats as failure.
  			cxresult = "";
  			try {
  			HttpResponse httpResponse = client.execute(request);
  				if (httpResponse.getStatusLine().getStatusCode() == 200){
  					cxresult = EntityUtils.toString(httpResponse.getEntity());
  					// If the body was decoded as ISO-8859-1, formatStr recovers its bytes and
  					// reads them as GBK. Trimming strips surrounding whitespace before JSON
  					// parsing. formatStr's UnsupportedEncodingException is an IOException, so the
  					// catch below handles it.
  					cxresult = formatStr(cxresult).trim();
  					System.out.println("httpg result ok:"+cxresult);
  				}else{
  					System.out.println("httpg result no");
  				}
  			} catch (IOException e) {  System.out.println("http gx error");  }
  			return cxresult;  
         }  
        @Override  
		 protected void onPostExecute(String result) {  
  	              //在这里ui界面开始处理dopBackground方法  
        	if(!cxresult.equals("")){
        		try {
        	    JSONObject jsonObject = new JSONObject(result);
        	    // The keys usercode, userpwd, ispayed, freemoney, grade and payendrptdate must all
        	    // be present. A missing one jumps to the JSONException handler, and any setters
        	    // that already ran keep their new values.
        	    myApp.setucode(jsonObject.getString("usercode"));
    			myApp.setuname(openid);
    			myApp.setshowname(nickName);
    			myApp.setupwd(jsonObject.getString("userpwd"));
    			myApp.setpaystatus(jsonObject.getString("ispayed"));
    			myApp.setphone("10010");
    			myApp.setMsgrq1("5");
    			myApp.setMsgrq2("5");
    			myApp.setFreemoney(jsonObject.getString("freemoney"));
    			myApp.setgrade(jsonObject.getString("grade"));
    			myApp.setyxq(jsonObject.getString("payendrptdate"));
    			// Saves openid, password and nickname in "userInfo" under these three keys.
    			SharedPreferences.Editor editor = sp.edit(); 
    			editor.putString("user_wanname",openid); 
    			editor.putString("user_pwd",jsonObject.getString("userpwd")); 
    			editor.putString("user_name",nickName); 
    			editor.apply(); 
    			Intent intent = new Intent(); 
    			intent.setClass(WXEntryActivity.this, main.class); 
    			startActivity(intent); 
    			// Finishes the login screen held in login.instance as well as this activity,
    			// leaving main on top.
    			login.instance.finish();
    			WXEntryActivity.this.finish();
    		
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),"登录失败!!!" , Toast.LENGTH_LONG).show();
					WXEntryActivity.this.finish();
				}
        	}else{
				Toast.makeText(getApplicationContext(),"登录失败!!!" , Toast.LENGTH_LONG).show();
				WXEntryActivity.this.finish();
			}
        	

          }
		 @Override  
		 protected void onPreExecute() {
			 
		 }    
		 @Override  
	     protected void onProgressUpdate(Integer... values) {  
		  
		}   
	}
	

	/**
	 * Reports the share outcome, sharetype and MyApp's user code to the server, then parses the
	 * reply as comma-separated fields.
	 */
	class sharelog extends AsyncTask<Integer,Integer,String>{
	       
		public sharelog() { 
	         //在这个构造器中可以传一些参数  
	 	 }  
	 @Override  
	protected String doInBackground(Integer... param) {
		try {
			  HttpGet request = new HttpGet("http://"+myappurl+"/sharetofriend.php?usercode="+myApp.getucode()
	  					+"&sharetype="+sharetype+"&shareresult="+share2result);
				HttpClient client = new DefaultHttpClient();
				// Starts as "--", which has no comma, so a failed request leaves sharefree and
				// freemoney at their earlier values.
				String cxresult = "--";
				try {
				HttpResponse httpResponse = client.execute(request);
					if (httpResponse.getStatusLine().getStatusCode() == 200){
						cxresult = EntityUtils.toString(httpResponse.getEntity());
					}else System.out.println("httpL noresult");
				} catch (IOException e) {  System.out.println("httpL error");  }
				
				// p is the last comma found, startp the start of the current field, and pos the
				// field number. For "1,50,", the comma at 1 gives sharefree "1" and the comma at 4
				// gives freemoney "50". Text after the last comma and any third field are ignored.
				// Because the search starts at p+1, a comma at index 0 is skipped.
				int p = 0 ,startp=0,pos=1;   // 解析逗号分隔的结果
			 	while (p != -1) {
			 		p=cxresult.indexOf(",",p+1);
			 		if(p!=-1){
			 			switch(pos){  
			 				case 1:  sharefree=cxresult.substring(startp, p); break; //是否有免费领取资格
			 				case 2:  freemoney=cxresult.substring(startp, p); // 免费积分数量
			 			}
			 			startp=p+1;
			 			pos++;
			 		}	
			 	} 
			 	
		} catch (Exception e) {
			e.printStackTrace();
			} 
	         // Echoes the passed number; onPostExecute ignores it and uses share2result.
	         return ""+param[0];  
	     }  
	   @Override  
	  protected void onPostExecute(String result) {  
	              //在这里ui界面开始处理dopBackground方法  
	        	  showshareresult(share2result);
	          }
	 @Override  
	 protected void onPreExecute() {   
	     }    
	 @Override  
	     protected void onProgressUpdate(Integer... values) {  
		  
		}   
	}
	  
	/**
	 * Single-request login to a different endpoint. It sends the encoded openid, nickname and
	 * city, then stores the reply the same way QqLoginTask.onPostExecute does.
	 */
	private void wxlogin(String wxopenid, final String wxnickname, String wxcity){
		 AsyncHttpClient client = new AsyncHttpClient();
		 String qopenid = encodeParam(wxopenid), qnickname = encodeParam(wxnickname), qcity = encodeParam(wxcity);
		  client.get("http://"+myappurl+"/login_wx.php?wxopenid="+qopenid+"&wxnickname="+qnickname+"&dsfapp=Weixin&city="+qcity,
		  new JsonHttpResponseHandler() {
		  @Override
		  public void onSuccess(int statusCode, JSONObject response) {
		  super.onSuccess(statusCode, response);
		  	try {
		  		 // length() counts keys, so an empty object {} takes the failure branch.
		  		 if (response.length() > 0) {
			  			myApp.setucode(response.getString("usercode"));
		  				myApp.setuname(wxopenid);
			  			myApp.setshowname(wxnickname);
			  			myApp.setupwd(response.getString("userpwd"));
			  			myApp.setpaystatus(response.getString("ispayed"));
			  			myApp.setphone("10010");
			  			myApp.setMsgrq1("5");
			  			myApp.setMsgrq2("5");
			  			myApp.setFreemoney(response.getString("freemoney"));
			  			myApp.setgrade(response.getString("grade"));
			  			myApp.setyxq(response.getString("payendrptdate"));
			  			SharedPreferences.Editor editor = sp.edit(); 
		 	  			editor.putString("user_wanname",wxopenid); 
		 	  			editor.putString("user_pwd",response.getString("userpwd")); 
		 	  			editor.putString("user_name",wxnickname); 
		 	  			editor.apply(); 
		 	  			Intent intent = new Intent(); 
		 	  			intent.setClass(WXEntryActivity.this, main.class); 
		 	  			startActivity(intent); 
		 	  			login.instance.finish();
		 	  			WXEntryActivity.this.finish();
			  			
					  }else{
						Toast.makeText(getApplicationContext(),"登录失败!!!" , Toast.LENGTH_LONG).show();
						WXEntryActivity.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),"登录失败!!!" , Toast.LENGTH_LONG).show();
					WXEntryActivity.this.finish();
				}  
		  }
		  });
	   }
  
   //URL参数编码
   private static String encodeParam(String value) {
	   // Encodes a query value as UTF-8, e.g. a space becomes "+" and "&" becomes "%26". UTF-8 is
	   // always supported, so the fallback branch does not run.
	   try {
		   return URLEncoder.encode(value, "UTF-8");
	   } catch (UnsupportedEncodingException e) {
		   return value;
	   }
   }

   /**
    * Returns "" for null or empty input. Otherwise it takes the string's ISO-8859-1 bytes and
    * decodes them as GBK, which recovers text whose GBK bytes were each read as one ISO-8859-1
    * character.
    */
   public static String formatStr(String str) throws UnsupportedEncodingException {  
       if (str == null || str.length() == 0) {  
           return "";  
       }  
       return new String(str.getBytes("ISO-8859-1"), "gbk");  
   }
}
