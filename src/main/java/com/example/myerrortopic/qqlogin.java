/*
 * Starts a QQ login through the Tencent SDK when created, registers the account with the app's
 * server and then opens the main screen. loginListener receives the openid and token, sets them on
 * mTencent and requests the user's profile. userInfoListener takes the nickname and city and
 * starts qtdl, which sends them with the openid to login_qt.php off the UI thread. onPostExecute
 * copies the reply's fields into MyApp and the userInfo preferences, then closes this activity and
 * login.instance. Failure or cancellation shows a toast and finishes.
 */
package com.example.myerrortopic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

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

public class qqlogin extends Activity {
	private IUiListener loginListener;
	private Tencent mTencent;
	private SharedPreferences sp;
	private MyApp myApp;
	/**
	 * The app id that onCreate passes to Tencent.createInstance.
	 */
	private String myqqid="YOUR_QQ_APP_ID";
	private String nickName="";//腾讯网腾讯的昵称
	private String openid="";//用户id
	private String myappurl="";
	private String city="";
	private TextView tv_qq_value;
	/**
	 * qtdl.doInBackground resets this to empty and fills it only on success, so an empty value
	 * tells onPostExecute that the request failed.
	 */
	private String cxresult="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.qqlogin);
        tv_qq_value=(TextView) findViewById(R.id.tv_qq_value);
        myApp=(MyApp) getApplication();
        myappurl=myApp.getappurl();
        // Preferences file where a successful login stores the openid, the server password and the
        // nickname.
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        mTencent = Tencent.createInstance(myqqid, getApplicationContext());
        // Must run before login, because login is given loginListener as it stands at that moment.
        initQqLogin();
        mTencent.login(this, "get_user_info", loginListener);
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// Handing the result to the SDK is how loginListener receives the login response.
		Tencent.handleResultData(data, loginListener);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initQqLogin() {
		loginListener = new IUiListener() {
			@Override
			public void onComplete(Object response) {
				// Reads openid, access_token and expires_in; a missing key ends this callback in
				// the empty catch, and no profile request is made.
				JSONObject jo = (JSONObject) response;
				try {
					openid=jo.getString("openid");
					String access_token=jo.getString("access_token");
					String expires=jo.getString("expires_in");
					mTencent.setOpenId(openid);
					// The openid and token must be set before getQQToken is used to build UserInfo
					// below.
					mTencent.setAccessToken(access_token, expires);
					if (null==mTencent.getQQToken()) {
						System.out.println("qqtoken == null");
					}	
					// The profile answer arrives on userInfoListener, which is where the flow
					// continues.
					userInfo = new UserInfo(qqlogin.this, mTencent.getQQToken());
					userInfo.getUserInfo(userInfoListener);
				} catch (Exception e) {}
			
			}

				@Override
				public void onError(UiError uiError) {
	                Toast.makeText(qqlogin.this,"登录失败", Toast.LENGTH_SHORT)
	                .show();
					finish();
				}

				@Override
				public void onCancel() {
					Toast.makeText(qqlogin.this, "取消登录", Toast.LENGTH_SHORT).show();
					finish();
				}
				
		};
		userInfoListener=new IUiListener() {
			@Override
			public void onError(UiError error) {
			}

			@Override
			public void onComplete(Object response) {
				if (response != null) {
					try {
						JSONObject jo2 = (JSONObject) response;
						// When ret equals 100030, mTencent.reAuth is called with scope "all" on
						// the UI thread instead of continuing. Its listener is empty, so the login
						// does not proceed from this path.
						if(jo2.getInt("ret")==100030) {
							Runnable r = new Runnable() {
					             public void run() {
					                        mTencent.reAuth(qqlogin.this, "all", new IUiListener() {
					                                @Override
					                                public void onComplete(Object result) {
					                                }
					                                @Override
					                                public void onError(UiError error) {
					                                	
					                                }
					                                @Override
					                                public void onCancel() {}
					                        });
				                }
	                };
	                runOnUiThread(r);
						}else {
							// Any other ret hands off to qtdl; the 10 passed to execute is never
							// read by doInBackground.
							nickName = jo2.getString("nickname");
							city=jo2.getString("city");
							qtdl qqdl=new qtdl();
							qqdl.execute(10);
						}
					} catch (Exception e) {
					}
				}
			}
				@Override
				public void onCancel() {System.out.println("ffffffffffffffffffffffff");}
		};		
	}
    
	private UserInfo userInfo;
    private  IUiListener userInfoListener;
/**
 * Sends the openid, nickname and city to login_wx.php through AsyncHttpClient. On a non-empty JSON
 * reply it makes the same MyApp and preference updates as qtdl.onPostExecute.
 */
private void QQDL(final String wxopenid,final String wxnickname,String wxcity){
	for (int i = 1; i < 9; i++) {
		System.out.println(i);
	}
	 final AsyncHttpClient client = new AsyncHttpClient();
	 System.out.println("asyn http://"+myappurl+"/login_wx.php?wxopenid="+encodeParam(wxopenid)+"&wxnickname="+encodeParam(wxnickname)+"&dsfapp=QQ&city="+encodeParam(wxcity));
	 client.get("http://"+myappurl+"/login_wx.php?wxopenid="+encodeParam(wxopenid)+"&wxnickname="+encodeParam(wxnickname)+"&dsfapp=QQ&city="+encodeParam(wxcity), new JsonHttpResponseHandler() {
	  @Override
	  public void onSuccess(int statusCode, JSONObject response) {
	   super.onSuccess(statusCode, response);
	   try {
			        System.out.println("qqlogin result received");
			        // An empty JSON object counts as failure. A missing key throws and reaches the
			        // catch, which shows the same failure toast.
			        if (response.length() > 0) {
				        myApp.setucode(response.getString("usercode"));
				        myApp.setuname(wxopenid);
				        myApp.setshowname(wxnickname);
				        myApp.setupwd(response.getString("userpwd"));
				        myApp.setpaystatus(response.getString("ispayed"));
				        // The phone and the two Msgrq values are fixed constants, not taken from
				        // the reply.
				        myApp.setphone("10010");
				        myApp.setMsgrq1("5");
				        myApp.setMsgrq2("5");				       
				        myApp.setFreemoney(response.getString("freemoney"));
				        myApp.setgrade(response.getString("grade"));		         
				        myApp.setyxq(response.getString("payendrptdate"));
			            Editor editor=sp.edit();
			        	editor.putString("user_wanname",wxopenid);
			        	editor.putString("user_pwd", response.getString("userpwd"));
			        	editor.putString("user_name", wxnickname);
			        	editor.apply();			        
				        Intent intent=new Intent();
						intent.setClass(qqlogin.this,main.class);
						startActivity(intent);	
	 					// login.instance must be non-null here, or the NullPointerException lands
	 					// in the catch and shows the failure toast after MyApp is already updated.
	 					login.instance.finish();
						qqlogin.this.finish();	
					}else {
						Toast.makeText(getApplicationContext(), "登录失败!!!", Toast.LENGTH_LONG).show();
						finish();
				}		
	     }  catch (Exception e) {
	    	 e.printStackTrace();
	    	 Toast.makeText(getApplicationContext(), "登录失败!!!", Toast.LENGTH_LONG).show();
	    	 finish();
		}
	  }
	 });	
	}
/**
 * When the response names no charset, EntityUtils.toString decodes each byte as one ISO-8859-1
 * char. This turns those chars back into the same bytes and decodes them as GBK. Null or empty
 * input gives "".
 */
public static String formatStr(String str) throws UnsupportedEncodingException{
    if(str==null||str.length()==0){
    	return "";
    }else{
          return new String(str.getBytes("ISO-8859-1"),"gbk");     
         }
	  }

// URL参数编码,避免昵称等含空格或&时请求出错
private static String encodeParam(String value) {
    // A null passes through, and string concatenation then puts the text "null" into the URL.
    if (value == null) {
        return null;
    }
    try {
        return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
        // UTF-8 is always supported on Java platforms, so this fallback to the raw value is not
        // expected to run.
        return value;
    }
}

/**
 * Reads and writes the outer activity's openid, nickName, city and cxresult fields rather than
 * taking them as parameters or returning them alone.
 */
@SuppressLint("NewApi")
class qtdl extends AsyncTask<Integer, Integer, String> {
	@Override
	protected void onPreExecute() {

	}
	public qtdl() {		
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
	}
	/**
	 * 这里的Integer参数对应AsyncTask中的第一个参数
	 * 这里的String返回值对应AsyncTask的第三个参数
	 * 该方法并不运行在UI线程当中，主要用于异步操作，所有在该方法中不能对UI当中的空间进行设置和修改
	 * 但是可以调用publishProgress方法触发onProgressUpdate对UI进行操作
	 */
	@Override
	protected String doInBackground(Integer... params) {
		  // Each value is URL-encoded, so a nickname "a b&c" becomes "a+b%26c" and cannot split
		  // the query.
		  String uri = "http://"+myappurl+"/appweb/login_qt.php?wxopenid="+encodeParam(openid)+"&wxnickname="+encodeParam(nickName)+"&dsfapp=QQ&city="+encodeParam(city);
		  System.out.println(uri);
		  HttpGet request = new HttpGet(uri);  
		  HttpClient client = new DefaultHttpClient();  
		  HttpResponse httpResponse;
		  cxresult="";
		try {
			  //取得HttpClient  
			  //请求HttpClient，取得HttpResponse  
			  httpResponse = client.execute(request);  
			  //请求成功  
			  if(httpResponse.getStatusLine().getStatusCode()==200)  
			  {  
			   //取得返回的字符串  
			   cxresult= EntityUtils.toString( httpResponse.getEntity() ) ;  
			   // Only a 200 reply fills cxresult. Other statuses and IOExceptions leave it empty,
			   // which onPostExecute treats as failure.
			   cxresult=formatStr(cxresult).trim();
			   System.out.println("httpg result ok");
			  }
			  else
			  {
				  System.out.println("httpg result no");
			  }
		} catch (IOException e) {
			System.out.println("http gx error");
		} 
		return cxresult;
	}
	/**
	 * 当doInBackground方法完成之后，系统将自动调用此方法，并将doInBackground方法返回的值
	 * 传入此方法。通过此方法进行UI的更新。
	 */
	@Override
	protected void onPostExecute(String result) { 
		// cxresult and result hold the same string, since doInBackground returns cxresult.
		if (!cxresult.equals("")) {
			JSONObject jsonObject;
			try {
				// A non-JSON body or a missing key raises JSONException, which shows the failure
				// toast and finishes; any MyApp fields set before the throw stay set.
				jsonObject = new JSONObject(result);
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
		            Editor editor=sp.edit();
		        	editor.putString("user_wanname",openid);
		        	editor.putString("user_pwd", jsonObject.getString("userpwd"));
		        	editor.putString("user_name", nickName);
		        	editor.apply();			        
			        Intent intent=new Intent();
					intent.setClass(qqlogin.this,main.class);
					startActivity(intent);
					// As in QQDL, main is started and both login screens are closed.
					login.instance.finish();
					qqlogin.this.finish();
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "登录失败!!!", Toast.LENGTH_LONG).show();
				finish();
			}				
		}else {
			// With an empty reply, the activity shows the toast and finishes without touching
			// MyApp or the preferences.
			Toast.makeText(getApplicationContext(), "登录失败!!!", Toast.LENGTH_LONG).show();
			finish();
	}		
	}
}
}
