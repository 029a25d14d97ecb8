/*
 * Signs the user in with a Xiaomi account and then with the app's own server. onCreate starts the
 * Xiaomi OAuth access-token request, and getAccessToken waits for it off the UI thread and stores
 * the outcome in results. Its onPostExecute starts getyhinfo, which calls the profile and openid
 * APIs with that token. Once an openid is known, QQDL sends it with the nickname to login_wx.asp.
 * On a non-empty JSON reply it fills MyApp, saves the account to the "userInfo" preferences and
 * opens main. Every failure path ends with a toast and finish().
 */
package com.example.myerrortopic;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.tauth.Tencent;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class milogin extends Activity {
	private static final String TAG = "OAuthDemoActivity";
	public static final String redirectUri = "http://www.app-host.example";
	public static final Long appId = 0L;
	
    private Tencent mTencent;
    private String nickName = "";
    private String openid = "";
    private TextView tv_qq_value;
    private SharedPreferences sp;
    private MyApp myApp;
    private String myappurl = "";
    private XiaomiOAuthFuture<XiaomiOAuthResults> future ;
    
    /**
     * Set by getAccessToken only when the token request succeeds. It stays null after an error or
     * a caught exception, and every later API call reads it.
     */
    XiaomiOAuthResults results;
    
	private AsyncTask waitResultTask;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 设置显示界面
        setContentView(R.layout.qqlogin);
        // 根据id在布局中找到相应组件
        tv_qq_value = (TextView)findViewById(R.id.tv_qq_value);
        tv_qq_value.setText("小米登录中...");
        myApp = (MyApp)getApplication();
        myappurl = myApp.getappurl();
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);


        // The request must be started on this activity before getAccessToken runs, because that
        // task blocks on this future.
        future = new XiaomiOAuthorize()
				        .setAppId(getAppId())
				        .setRedirectUrl(getRedirectUri())
				        .startGetAccessToken(this);
        new getAccessToken().execute(10);  
	}
    
    private String getRedirectUri() {
		return redirectUri;
	}
	
	private Long getAppId() {
		return appId;
	}
   
    class getAccessToken extends AsyncTask<Integer, Integer, String> {
    	public getAccessToken() {
            
        }
 
        @Override
        protected void onPreExecute() {
            // 在执行后台任务之前执行
        }
 
        // 后台运行的方法,可以运行非UI线程，可以执行耗时的方法
        @Override
        protected String doInBackground(Integer... params) 
        {
			try {
				// getResult blocks the background thread until authorization finishes or is
				// cancelled. Cancellation, auth errors and IO errors are all caught without
				// action, which leaves results null.
				XiaomiOAuthResults result = future.getResult();//注意此处的getResult()仍然需要捕获异常。
				if(result.hasError())
				{//if error
					result.getErrorCode();
					result.getErrorMessage();
				}
				else
				{//if normal
					String accessToken = result.getAccessToken();
					String macKey = result.getMacKey();
					String macAlgorithm = result.getMacAlgorithm();
					System.out.println("accessToken and macKey received");
					milogin.this.results = result;
				}
			} catch (OperationCanceledException e) {
			} catch (XMAuthericationException e) {
			} catch (IOException e) {
			}
             
            return "";// 返回结果，传到下面参数是String类型的方法中
        }
 
        // 更新进度,该方法是在主线程中执行
        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
 
        // 这里的result是上面doInBackground执行后的返回值
        @Override
        protected void onPostExecute(String result) {
        	// The /user/relation call runs only when a token arrived. getyhinfo starts either way,
        	// and with no token it ends on the failure toast.
        	if (results != null) {
        		new XiaomiOAuthorize().callOpenApi(milogin.this, getAppId(), "/user/relation", results.getAccessToken(), results.getMacKey(), results.getMacAlgorithm());
        	}

            new getyhinfo().execute(10);
        }
        
        /**
         * Both helpers read results directly, so with results still null they throw a
         * NullPointerException. getyhinfo catches that and treats it as a failed login.
         */
        public XiaomiOAuthFuture<String> getnickname()
        {
        	return new XiaomiOAuthorize().callOpenApi(milogin.this, getAppId(), "/user/profile", results.getAccessToken(), results.getMacKey(), results.getMacAlgorithm());  
        }
        
        public XiaomiOAuthFuture<String> getopenid()
        {
        	return new XiaomiOAuthorize().callOpenApi(milogin.this, getAppId(), "/user/openidV2", results.getAccessToken(), results.getMacKey(), results.getMacAlgorithm());  
        }

        //登录的方法
	    private void QQDL(String wxopenid,String wxnickname,String wxcity)
	    {
	    	// If UTF-8 encoding throws, the raw values assigned on the line below are sent
	    	// unencoded.
	    	AsyncHttpClient client1 = new AsyncHttpClient();
	    	String qopenid = wxopenid, qnickname = wxnickname;
	    	try {
	    		qopenid = URLEncoder.encode(wxopenid, "UTF-8");
	    		qnickname = URLEncoder.encode(wxnickname, "UTF-8");
	    	} catch (UnsupportedEncodingException e) { e.printStackTrace(); }
	    	System.out.println("http://"+myappurl+"/login_wx.asp?wxopenid="+qopenid+"&wxnickname="+qnickname);
	    	// 用get方式传递参数 
	    	client1.get("http://"+myappurl+"/login_wx.asp?wxopenid="+qopenid+"&wxnickname="+qnickname, new JsonHttpResponseHandler() {
	        
	            @Override
	            public void onSuccess(int statusCode, JSONObject response) {
	                super.onSuccess(statusCode, response);
	                
	                try {
						// An empty JSON object counts as a rejected login. A reply missing any key
						// read here throws a JSONException, and the catch below turns it into the
						// same failure toast.
						if (response.length() > 0) {
							myApp.setucode(response.getString("usercode"));// 用户号码
							myApp.setuname(wxnickname);// 用户名称
							myApp.setupwd(response.getString("userpwd"));// 用户密码
							myApp.setpaystatus(response.getString("ispayed"));
							myApp.setphone("10010");
							myApp.setMsgrq1("5");
							myApp.setMsgrq2("5");

							myApp.setFreemoney(response.getString("freemoney"));
							myApp.setyxq(response.getString("payendrptdate"));
							myApp.setgrade(response.getString("grade"));

							SharedPreferences.Editor editor = sp.edit();
							// The openid is stored under user_wanname, the password returned by
							// the server under user_pwd, and the Xiaomi nickname under user_name.
							editor.putString("user_wanname", wxopenid);
							editor.putString("user_pwd", response.getString("userpwd"));
							editor.putString("user_name", wxnickname);

							editor.apply();

							Intent intent = new Intent();
							intent.setClass(milogin.this, main.class);
							startActivity(intent);

							// Closes the activity held in login.instance as well as this one,
							// after main has been started.
							login.instance.finish();

							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									"登录失败!!!", Toast.LENGTH_LONG).show();

							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(),
								"登录失败!!!", Toast.LENGTH_LONG).show();
						finish();
					}
	            }
	        });
	    }
    	
        /**
         * Runs after getAccessToken and fetches the nickname, then the openid; each getResult
         * blocks its background thread.
         */
        class getyhinfo extends AsyncTask<Integer, Integer, String> {
            public getyhinfo() {
                
            }
     
            @Override
            protected void onPreExecute() {
                // 在执行后台任务之前执行
            }
     
            @Override
            protected String doInBackground(Integer... params) 
            {
                try {
                    // Any failure, including a missing data or miliaoNick key, stops the block
                    // here. So a failed nickname lookup also leaves openid empty, even if the
                    // openid call would have succeeded.
                    nickName = new JSONObject(getnickname().getResult()).getJSONObject("data").getString("miliaoNick");
                    openid = new JSONObject(getopenid().getResult()).getJSONObject("data").getString("openId");
                } catch (Exception e) {}
                return "";
            }
     
            @Override
            protected void onProgressUpdate(Integer... progress) {
            }
     
            @Override
            protected void onPostExecute(String result) {
                // Example: a cancelled authorization leaves results null, getnickname throws, and
                // openid stays "", so this branch shows the failure toast and closes the screen.
                if (openid.equals("")) {
                    Toast.makeText(getApplicationContext(), "登录失败!!!", Toast.LENGTH_LONG).show();
                    finish();
                } else QQDL(openid, nickName, "");
            }
        }
    }
}
