/*
 * Lets a logged-in user view and change a notification time and a pair of day bounds stored on a
 * web server. onCreate reads the user code and host from MyApp and starts vip_cxyxq, which fetches
 * the current values over HTTP and fills the spinner and the two number fields. smstxtijiao, a
 * View click handler, validates the fields and starts vipgxtx, which sends the new values as query
 * parameters and reports the outcome in a toast. The fields newsj, newrq1 and newrq2 carry the
 * submitted values from the UI thread into the background task. Both tasks show the progress bar
 * while they run.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class smstx extends  Activity {
    private EditText et_smstx_rq1,et_smstx_rq2;
    private Spinner sp_smstx_time;
    private String usercode="";
    private MyApp myApp;
    private String myappurl="";
    private String newsj="";
    private String newrq1="";
    private String newrq2="";
    private Vibrator mVibrator01;
    private String txsj="";
    private String txrptdate1="";
    private String txrptdate2="";
    /**
     * Spinner position; the selection listener keeps it current, and the loader sets it from the
     * fetched time before positioning the spinner.
     */
    private int txsjsel = 0;
    private ProgressBar pgbsmstx;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.smstx);

        myApp = (MyApp)getApplication();
        usercode = myApp.getucode();
        myappurl=myApp.getappurl();

        //震动
        mVibrator01 =(Vibrator)getApplication().getSystemService(VIBRATOR_SERVICE);

        et_smstx_rq1 = (EditText)findViewById(R.id.et_smstx_rq1);
        et_smstx_rq2 = (EditText)findViewById(R.id.et_smstx_rq2);
        sp_smstx_time =(Spinner)findViewById(R.id.sp_smstx_time);
        // The progress bar must be looked up before the load task starts below, because that
        // task's onPreExecute shows it.
        pgbsmstx =(ProgressBar) findViewById(R.id.pgb_smstx );
        //读取当前通知参数
        vip_cxyxq cxyxq1=new vip_cxyxq();cxyxq1.execute(10);
        //选中事件
        sp_smstx_time.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                // Submission reads the selected item text directly, so this index only serves as
                // the fallback position when a loaded time matches no entry.
                txsjsel = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
                System.out.println(" onNothingSelected   " + adapter);
            }
        });
    }

    public void smstxtijiao(View target){
        // The pattern is a 30 ms wait followed by 30 ms of vibration; repeat index -1 plays it
        // once.
        mVibrator01.vibrate(new long[]{30, 30, 0, 0}, -1);
        //提交更新
        newsj=sp_smstx_time.getSelectedItem().toString().trim();
        newrq1=et_smstx_rq1.getText().toString().trim();
        newrq2=et_smstx_rq2.getText().toString().trim();
        // Both bounds must be 1 to 9 digits, which keeps parseInt within int range;
        // short-circuiting means parseInt never sees non-digits. The second bound must exceed the
        // first and be below 60. Example: 5 and 30 pass, while 30 and 5, or 5 and 60, are
        // rejected.
        if(!newrq1.matches("\\d{1,9}")||!newrq2.matches("\\d{1,9}")||(Integer.parseInt(newrq2)<=Integer.parseInt(newrq1))||(Integer.parseInt(newrq2)>=60)){
            Toast.makeText(getApplicationContext(),"内容填写错误！",Toast.LENGTH_LONG).show();
        }else{
            // Only input that passed the check reaches the server; the task reads newsj, newrq1
            // and newrq2 as set above.
            vipgxtx gxtx=new vipgxtx();gxtx.execute(10);
        }
    }
    public void fanhui(View target){
        mVibrator01.vibrate(new long[]{30, 30, 0, 0}, -1);
        smstx.this.finish();
    }

    /**
     * Fetches the current settings, shows them in the spinner and the two fields, and hides the
     * progress bar when done.
     */
    class vip_cxyxq extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onPreExecute() {
            pgbsmstx.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(Integer... integers) {
            String tag = "";
            String urlpath = "http://" + myappurl + "/appweb/appvip.asp?fixcode=123&user=" + usercode;
            HttpGet request = new HttpGet(urlpath);
            System.out.println( "http://" + myappurl + "/appweb/appvip.asp?fixcode=123&user=" + usercode );
            HttpClient httpClient = new DefaultHttpClient();

            HttpResponse httpResponse;
            try {
                // Non-200 replies and IO errors leave tag empty. formatStr's
                // UnsupportedEncodingException is an IOException, so it lands in the same catch,
                // with tag still holding the undecoded body.
                httpResponse = httpClient.execute(request);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {

                    tag = EntityUtils.toString(httpResponse.getEntity());
                    tag= formatStr(tag).trim();
                    System.out.println("payend:" + tag);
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
            System.out.println(result);
            //处理读取的数据值
            int offset = 0;
            int index = 0;
            int ii = 1;
            // Only fields followed by a comma are taken, and each field also overwrites the
            // variables of the cases after it. After the loop, txsj therefore holds field 3,
            // txrptdate1 field 4 and txrptdate2 field 5. Example: "a,b,08:30,5,30," gives 08:30, 5
            // and 30. An empty result skips the loop entirely.
            while ((index = result.indexOf(',', index + 1)) != -1) {
                switch (ii) {
                    case 1:
                    case 2:
                    case 3:
                        txsj = result.substring(offset, index).trim();
                    case 4:
                        txrptdate1 = result.substring(offset, index);
                    case 5:
                        txrptdate2 = result.substring(offset, index);
                }
                offset = index + 1;
                ii = ii + 1;
            }
           //时间默认值
            if (txsj.equals("06:00")) txsjsel = 0;if (txsj.equals("06:30")) txsjsel = 1;
            // Each half hour from 06:00 adds one, so the index is (hour-6)*2 plus 1 for :30; for
            // example 08:30 gives 5. An unmatched or empty time leaves txsjsel as it was.
            if (txsj.equals("07:00")) txsjsel = 2;if (txsj.equals("07:30")) txsjsel = 3;
            if (txsj.equals("08:00")) txsjsel = 4;if (txsj.equals("08:30")) txsjsel = 5;
            if (txsj.equals("09:00")) txsjsel = 6;if (txsj.equals("09:30")) txsjsel = 7;
            if (txsj.equals("10:00")) txsjsel = 8;if (txsj.equals("10:30")) txsjsel = 9;
            if (txsj.equals("11:00")) txsjsel = 10;if (txsj.equals("11:30")) txsjsel = 11;
            if (txsj.equals("12:00")) txsjsel = 12;if (txsj.equals("12:30")) txsjsel = 13;
            if (txsj.equals("13:00")) txsjsel = 14;if (txsj.equals("13:30")) txsjsel = 15;
            if (txsj.equals("14:00")) txsjsel = 16;if (txsj.equals("14:30")) txsjsel = 17;
            if (txsj.equals("15:00")) txsjsel = 18;if (txsj.equals("15:30")) txsjsel = 19;
            if (txsj.equals("16:00")) txsjsel = 20;if (txsj.equals("16:30")) txsjsel = 21;
            if (txsj.equals("17:00")) txsjsel = 22;if (txsj.equals("17:30")) txsjsel = 23;
            if (txsj.equals("18:00")) txsjsel = 24;if (txsj.equals("18:30")) txsjsel = 25;
            if (txsj.equals("19:00")) txsjsel = 26;if (txsj.equals("19:30")) txsjsel = 27;
            if (txsj.equals("20:00")) txsjsel = 28;if (txsj.equals("20:30")) txsjsel = 29;
            if (txsj.equals("21:00")) txsjsel = 30;if (txsj.equals("21:30")) txsjsel = 31;
            if (txsj.equals("22:00")) txsjsel = 32;

            // Runs on the UI thread, so the views are updated directly; with an empty result both
            // fields are set to empty strings.
            sp_smstx_time.setSelection(txsjsel,true);
            et_smstx_rq1.setText(txrptdate1.trim());
            et_smstx_rq2.setText(txrptdate2.trim());
            pgbsmstx.setVisibility(View.INVISIBLE);
        }

    }
  //开关通知更新
    class vipgxtx extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onPreExecute() {
            pgbsmstx.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Integer... params) {
            String tag = "";

            // The values go into the query string exactly as typed, and the time is the spinner
            // item's text.
            String urlpath = "http://" + myappurl + "/appweb/appvipupdatetx.asp?fixcode=123&user=" + usercode + "&newtime=" + newsj
                    + "&newrq1=" + newrq1 + "&newrq2=" + newrq2;

            HttpGet request = new HttpGet(urlpath);

            HttpClient httpClient = new DefaultHttpClient();

            HttpResponse httpResponse;
            try {
                httpResponse = httpClient.execute(request);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {

                    tag = EntityUtils.toString(httpResponse.getEntity());
                    tag= formatStr(tag).trim();
                    System.out.println("gxtx tag:" + tag);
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
            // Success is judged by the decoded body ending in gxok; an empty body from a failed
            // request produces the failure toast.
            if (result.endsWith("gxok"))Toast.makeText(getApplicationContext(),"更新成功",Toast.LENGTH_LONG).show();
            else Toast.makeText(getApplicationContext(),"更新失败",Toast.LENGTH_LONG).show();

            pgbsmstx.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Treats each char of the body as one ISO-8859-1 byte and decodes those bytes as GBK, which
     * recovers GBK text that was decoded as single-byte characters. Null or empty input returns an
     * empty string.
     */
    public static String formatStr(String cont)
            throws UnsupportedEncodingException {

        if (cont == null || cont.length()==0)
            return "";
        else{
            cont = new String(cont.getBytes("ISO-8859-1"),"gbk");
            return cont;
        }
    }


}
