/*
 * Handles WeChat payment callbacks. A type-5 response with errCode 0 starts PayConfirmTask, which
 * asks the app server to confirm the bill number held in MyApp. Unless the reply is "OK!", that
 * reply is shown in the dialog as the new expiry date. Any other errCode shows the failure text
 * directly. The dialog closes the activity only through its button, because the back key is
 * consumed.
 */
package com.example.myerrortopic.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.example.myerrortopic.MyApp;
import com.example.myerrortopic.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
		
	private IWXAPI api;
	private MyApp myApp;
	private String myappurl="";
		
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Must exist before handleIntent below, since both onCreate and onNewIntent dispatch
    	// through it.
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
	    myApp = (MyApp)this.getApplication();
	    myappurl=myApp.getappurl();
		api.handleIntent(getIntent(), this);	    
	}

	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    setIntent(intent);
	    api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: 微信支付的回调
		if(resp.getType()==5){
			if(resp.errCode==0){
			   PayConfirmTask payqanqi0 = new PayConfirmTask();
				payqanqi0.execute(10); 
			 }else{
			   showpayresult("payerror");
			 }
		}
	}
	
	public void showpayresult(String payresult0){
		Dialog payjg = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		payjg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		payjg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏显示
        payjg.setContentView(R.layout.paydeal);// 加载定义好的xml布局文件
        TextView tv_paydeal_title = (TextView) payjg.findViewById(R.id.tv_paydeal_title);
        TextView tv_paydeal_content = (TextView) payjg.findViewById(R.id.tv_paydeal_content);
        Button btn_paydeal_close = (Button) payjg.findViewById(R.id.btn_paydeal_close);// 取得关闭按钮的对象
       
        if(payresult0!="payerror"){
        	tv_paydeal_content.setText("有效期已延至:"+payresult0);
		}else{
			tv_paydeal_content.setText("付款失败，请检查后重新付款!");
		}
        btn_paydeal_close.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
            	WXPayEntryActivity.this.finish();	
             }
         });
        // Returning true for KEYCODE_BACK consumes the key, so only the close button dismisses the
        // dialog; other keys return false and get default handling.
        payjg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK ;
            }
        });
        payjg.show();
	}
	
	class PayConfirmTask extends AsyncTask<Integer,Integer,String>{
		   /**
		    * Stays "--" if the request fails or the status is not 200.
		    */
		   String cxresult = "--"; 
			public PayConfirmTask() { 
		         //在这个构造器中可以传一些参数  
		 	 }  
		 @Override  
		protected String doInBackground(Integer... param) {
			try {
				  // The bill number is read from MyApp when the background task runs.
				  HttpGet request = new HttpGet("http://"+myappurl+"/pay/wxpayok.php?wxpayno="+myApp.getWxpaybillno());
						HttpClient client = new DefaultHttpClient();
						try {
						HttpResponse httpResponse = client.execute(request);
							if (httpResponse.getStatusLine().getStatusCode() == 200){
									cxresult = EntityUtils.toString(httpResponse.getEntity());
									System.out.println("cxresult:"+cxresult);
							}else System.out.println("httpL noresult");
						} catch (IOException e) {  System.out.println("httpL error");  }
				 	
			} catch (Exception e) {
					e.printStackTrace();
				} 
		         return ""+cxresult;  
		     }  
		   @Override  
		  protected void onPostExecute(String result) {  
		   
				// Any reply other than exactly "OK!", including "--" from a failed request, is
				// shown as the expiry date. "OK!" shows no dialog and leaves the activity open.
				if(!cxresult.equals("OK!")){
					showpayresult(cxresult);
		        }	 	
		         // 显示有效期
	         }
		 @Override  
		 protected void onPreExecute() {   
		 }    
		 @Override  
		     protected void onProgressUpdate(Integer... values) {  
			  
			}   
		}
}
