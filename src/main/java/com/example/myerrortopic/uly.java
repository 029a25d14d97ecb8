/*
 * Sends a user's message to a web server and briefly shows the result. onCreate reads the host,
 * user code and name from MyApp and shows the name and code passed in the Intent. The submit
 * button copies the trimmed text into viply and starts ulysc, which URL-encodes the message and
 * name and issues an HTTP GET. Its onPostExecute sets lynr and starts the shared CountDownTimer,
 * which shows lynr in tvlyjg and hides it again when it finishes.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class uly extends Activity {

    private Button btnexit;
    private Button btntj;
    private EditText etly;
    private Vibrator mVibrator01;
    private TextView tv_wanname;
    private TextView tv_usercode;
    private MyApp myApp;
    private String ucode="";
    private String uname="";
    private String myappurl="";
    private String viply="";
    private TextView tvlyjg;
    /**
     * Text shown by the timer; it must be set before timer.start() because onTick reads it.
     */
    private String lynr="";
    // 设置倒计时3秒，每隔2秒执行一次onTick()
    private CountDownTimer timer = new CountDownTimer(3000, 2000) {
        // CountDownTimer calls onTick right after start(), so the text appears at once; onFinish
        // hides it when the 3 seconds run out.
        public void onTick(long millisUntilFinished) {
            tvlyjg.setVisibility(View.VISIBLE);
            tvlyjg.setText(lynr);
        }
        public void onFinish() {
            tvlyjg.setVisibility(View.INVISIBLE);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.utalk);
        //获取数据
        mVibrator01=(Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        myApp =(MyApp)getApplication();
        myappurl=myApp.getappurl();
        //控件
        btnexit=(Button)findViewById(R.id.btn_uly_exit);
        btntj=(Button)findViewById(R.id.btn_uly_tj);
        etly=(EditText)findViewById(R.id.et_viply);
        tv_wanname=(TextView)findViewById(R.id.tv_ly_wanname);
        tv_usercode=(TextView)findViewById(R.id.tv_ly_usercode);
        tvlyjg=(TextView)findViewById(R.id.tv_ly_tx);
        // The Intent extras only feed the two labels; the request uses the name and code stored in
        // MyApp.
        Intent intently=this.getIntent();
        tv_wanname.setText(intently.getStringExtra("username"));
        tv_usercode.setText(intently.getStringExtra("usercode"));
        ucode=myApp.getucode();
        uname=myApp.getuname();
        //绑定按钮
        btnexit.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                mVibrator01.vibrate(new long[]{30, 30, 0, 0}, -1);
                uly.this.finish();
            }
        });
        btntj.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                mVibrator01.vibrate(new long[]{30, 30, 0, 0}, -1);
                // The text is read here on the UI thread before the task starts, because
                // doInBackground reads viply.
                viply=etly.getText().toString().trim();
                ulysc ulyTask=new ulysc();
                ulyTask.execute(10);
            }
        });

    }
    //提交用户留言
    class ulysc extends AsyncTask<Integer, Integer, String> {
        private AutoCompleteTextView zsdsr1 = null;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Integer... params) {
            String tag = "";

            // 留言内容和用户名编码后再放入URL
            String lyparam, nameparam;
            try {
                // Encoding keeps spaces, ampersands and non-ASCII text from breaking the query
                // string. UTF-8 is a standard charset, so the raw-text fallback should not be
                // reached.
                lyparam = URLEncoder.encode(viply, "UTF-8");
                nameparam = URLEncoder.encode(uname, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                lyparam = viply;
                nameparam = uname;
            }
            String urlpath = "http://" + myappurl + "/appweb/app-uly.asp?fixcode=123&usercode=" + ucode + "&wanname=" + nameparam
                    + "&uly=" + lyparam;
            HttpGet request = new HttpGet(urlpath);
            HttpClient httpClient = new DefaultHttpClient();

            HttpResponse httpResponse;
            // Non-200 replies and IO errors leave tag empty, which onPostExecute treats as a
            // failure.
            try {
                httpResponse = httpClient.execute(request);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {

                    tag = EntityUtils.toString(httpResponse.getEntity());
                    System.out.println("yonghuliuyan:"+tag);
                }
            } catch (IOException e) {
                System.out.println("no http11111");
            }
            return tag;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {

            // Only an exact lyok body counts as success, and hiding the submit button stops
            // further sends from this screen; any other body, including an empty one, shows the
            // retry message.
            if (result.equals("lyok")){
                btntj.setVisibility(View.INVISIBLE);
                lynr="您的留言已成功提交！谢谢您对我们的关心支持！";
                timer.start();
            }
            else{
                lynr="提交失败！再试一次";
                timer.start();
            }
        }
    }
}
