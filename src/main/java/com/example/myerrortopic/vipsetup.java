/*
 * Edits the user's reminder settings and shows the account validity date. The settings are a
 * reminder time picked from a spinner and two day counts. onCreate starts vip_cxyxq, which fetches
 * a comma-separated account record from the host held in MyApp, fills the form and moves the
 * spinner to the saved time. The submit button validates the two day counts and starts vipgxtx,
 * which sends the new time and counts as query parameters. It toasts success only when the reply
 * ends with "gxok". Both tasks read the activity's fields directly, so they send the values set on
 * the UI thread just before execute().
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class vipsetup extends Activity{
	private EditText etrp1;
	private EditText etrp2;
	private EditText etphone;
	private TextView yhyxq;
	private Button btntj;
	private Button btnclose;
	private Button btnviply;
	private Spinner sptxsj;
	private ProgressBar pgbvipinfo;
	private String myappurl = "";
	private String txsj = "";		//新提醒时间
	private String txrptdate1 = "";	//新提醒天数1
	private String txrptdate2 = "";	//新提醒天数2
	
	private String newsj = "";		//修改提醒时间
	private String newrq1 = "";		//修改提醒天数1
	private String newrq2 = "";		//修改提醒天数2
	private String wanname = "";
	private String usercode = "";
	private String yxq = "";
	private String grade = "";
	 private String msgtime = "";
		private String msgfirst = "";
		private String msgsec = "";
		private MyApp myApp;
		private String phone = "";
		/**
		 * Spinner index for the reminder time. It starts at 10 and is updated by the spinner
		 * listener and by the fetched record.
		 */
		private int txsjsel = 10;		//选择时间
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
    	setContentView(R.layout.vipsetup);
    	myApp = (MyApp) getApplication();
		usercode = myApp.getucode();
		myappurl = myApp.getappurl();
    	wanname = myApp.getuname();
    	etrp1 = (EditText) findViewById(R.id.et_tx_rq1);
    	etrp2 = (EditText) findViewById(R.id.et_tx_rq2);
    	etphone = (EditText) findViewById(R.id.et_tx_phone);
    	yhyxq = (TextView) findViewById(R.id.tv_vipyxq);
    	btntj = (Button) findViewById(R.id.btn_tx_tj);
    	btnclose = (Button) findViewById(R.id.btn_exit_vip);
    	btnviply = (Button) findViewById(R.id.btn_uly_vip);
        sptxsj = (Spinner) findViewById(R.id.sp_tx_time);
        pgbvipinfo = (ProgressBar) findViewById(R.id.pgb_vipinfo);
       vip_cxyxq cxyxq = new vip_cxyxq(yhyxq);
		  cxyxq.execute(10);
	     
	    sptxsj.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Tracks the user's pick; the submit path reads the selected item's text directly
				// rather than this index.
				txsjsel = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				System.out.println(" onNothingSelected   "+parent);
			}

		});

	    btntj.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// newsj is the spinner's visible text, which vipgxtx sends as the newtime
					// parameter.
					newsj = sptxsj.getSelectedItem().toString().trim();   //修改后txsj newsj;
					newrq1 = etrp1.getText().toString().trim();         //新提醒天数1
					newrq2 =  etrp2.getText().toString().trim();         //新提醒天数2
							// Both counts must be 1–9 digits, and the second must be greater than
							// the first and below 60. The regex checks run first, so parseInt
							// never sees non-digits, and nine digits stay under Integer.MAX_VALUE.
							// E.g. 5 and 20 pass, while 20 and 5, or 5 and 60, show the error
							// toast.
							if(!newrq1.matches("\\d{1,9}")||!newrq2.matches("\\d{1,9}")||
									Integer.parseInt(newrq2) <=Integer.parseInt(newrq1)||
									Integer.parseInt(newrq2) >=60){
								Toast.makeText(getApplicationContext(), "内容填写错误！", Toast.LENGTH_LONG).show();
							}else{
								
								// The new values are copied into the current-setting fields only
								// after validation passes.
								txsj = newsj;
								txrptdate1 = newrq1;
								txrptdate2 = newrq2;
								  vipgxtx gxtx = new vipgxtx();
									gxtx.execute(10);

							
							}

				}
			});
	    btnclose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	    btnviply.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					Intent intentVIP = new Intent();
					intentVIP.putExtra("username", wanname);
					intentVIP.putExtra("usercode", usercode);
					intentVIP.setClass(vipsetup.this, uly.class);
					// Passes the username and usercode as extras to uly, started with request code
					// 0.
					vipsetup.this.startActivityForResult(intentVIP, 0);
				}
				
			});
    }
	 /**
	  * Reinterprets each char as an ISO-8859-1 byte and decodes those bytes as GBK, which undoes a
	  * Latin-1 decoding of a GBK body. Null or empty input returns "".
	  */
	 public static String formatStr(String txt) throws UnsupportedEncodingException {
			return (txt == null || txt.length() == 0) ? "" : (new String(txt.getBytes("ISO-8859-1"), "gbk"));
		}
	    /**
	     * Sends the validated settings in one GET and reports the outcome by toast; the
	     * pre-execute and progress hooks are empty.
	     */
	    class vipgxtx extends AsyncTask<Integer, Integer, String> {
	    	 public vipgxtx(){   	 
			}

	    		@Override
	    		protected void onPreExecute() {
	    		}
	    		@Override
	    		protected String doInBackground(Integer... arg0) {	
	    			// The query values come from the activity fields set just before execute();
	    			// newtime carries the spinner text, e.g. 07:30.
	    			HttpGet request = new HttpGet("http://" +myappurl+ "/appweb/appvipupdatetx.asp?fixcode=123&user="+usercode+"&newtime="+newsj+"&newrq1="+newrq1+"&newrq2="+newrq2);
	    			HttpClient client = new DefaultHttpClient();
	    			String cxresult = "";
	    			try {
	    				HttpResponse httpResponse = client.execute(request);
	    				// A non-200 status or an IOException leaves cxresult empty, which
	    				// onPostExecute treats as failure.
	    				if (httpResponse.getStatusLine().getStatusCode() == 200) {
	    					cxresult = EntityUtils.toString(httpResponse.getEntity());
	    					cxresult = formatStr(cxresult).trim();
	    					System.out.println("gxtx tag:"+cxresult);		
	    				}
	    			} catch (IOException e) {
	    				System.out.println("no http11111");
	    			}
	    			return cxresult;
	    		}
	    		@Override
	    		protected void onProgressUpdate(Integer... arg0) {}
	    		@Override
	    		protected void onPostExecute(String result) {	
	    			// endsWith is used rather than equals, so text before gxok still counts as
	    			// success.
	    			if(result.endsWith("gxok")) {
	    				Toast.makeText(getApplicationContext(), "更新成功", Toast.LENGTH_LONG).show();
	    				} else {
		    				Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_LONG).show();
		    				}
	    			}
	    		}    	  	
    	/**
    	 * Loads the account record and pushes it into the form. The validity TextView is passed
    	 * in; the other views are read from the activity.
    	 */
    	class vip_cxyxq extends AsyncTask<Integer, Integer, String> {
    		 private TextView vipyxq = null;
    		 public vip_cxyxq(TextView vipyxq){
    			 this.vipyxq = vipyxq;
    	     
    		}

    		@Override
    		protected void onPreExecute() {
    		}
    		@Override
    		protected String doInBackground(Integer... arg0) {	
    			// Only usercode and a fixed fixcode parameter are sent; the reply is read and
    			// re-decoded the same way as in vipgxtx.
    			HttpGet request = new HttpGet("http://" + myappurl + "/appweb/appvip.asp?fixcode=123&user="+usercode);
    			HttpClient client = new DefaultHttpClient();
    			String cxresult = "";
    			try {
    				HttpResponse httpResponse = client.execute(request);
    				if (httpResponse.getStatusLine().getStatusCode() == 200) {
    					cxresult = EntityUtils.toString(httpResponse.getEntity());
    					cxresult = formatStr(cxresult).trim();
    					System.out.println("payend:"+cxresult);		
    				}
    			} catch (IOException e) {
    				System.out.println("no http11111");
    			}
    			return cxresult;
    		}
    		@Override
    		protected void onProgressUpdate(Integer... arg0) {}
    		@Override
    		protected void onPostExecute(String result) {	

    			// Splits the reply on commas. offset marks the start of the current piece, and
    			// each search starts one past the previous comma, so "a,b,c" yields "a" and "b"
    			// and the text after the last comma is never read. ii counts the pieces. An empty
    			// reply has no comma, so the loop never runs and the fields keep their earlier
    			// values.
    			int offset = 0;
    			int index = 0;

    			int ii = 1;
    			System.out.println(result);
    				while ((index = result.indexOf(",", index + 1)) != -1) {  //抓取各个消息
    					switch (ii) {
    					case 1:
    						yxq = result.substring(offset, index);
    					case 2:
    						grade = result.substring(offset, index);
    					case 3:
    						txsj = result.substring(offset, index).trim();					
    					case 4:			
    						txrptdate1 = result.substring(offset, index);
    					case 5:
    						txrptdate2 = result.substring(offset, index);	
    					case 6:
    	    				phone = result.substring(offset, index);									
    					}
    					offset = index + 1;
    					ii++;
    				}
    				vipyxq.setText("账户有效期至："+yxq);
    				// Maps the half-hour times 06:00–22:00 to spinner positions 0–32, that is
    				// (hour−6)×2, plus 1 for :30. E.g. 07:30 gives 3. Any other value leaves
    				// txsjsel unchanged.
    				if(txsj.equals("06:00")) { txsjsel = 0; }
    				if(txsj.equals("06:30")) { txsjsel = 1; }
    				if(txsj.equals("07:00")) { txsjsel = 2; }
    				if(txsj.equals("07:30")) { txsjsel = 3; }
    				if(txsj.equals("08:00")) { txsjsel = 4; }
    				if(txsj.equals("08:30")) { txsjsel = 5; }
    				if(txsj.equals("09:00")) { txsjsel = 6; }
    				if(txsj.equals("09:30")) { txsjsel = 7; }
    				if(txsj.equals("10:00")) { txsjsel = 8; }
    				if(txsj.equals("10:30")) { txsjsel = 9; }
    				if(txsj.equals("11:00")) { txsjsel = 10; }
    				if(txsj.equals("11:30")) { txsjsel = 11; }
    				if(txsj.equals("12:00")) { txsjsel = 12; }
    				if(txsj.equals("12:30")) { txsjsel = 13; }
    				if(txsj.equals("13:00")) { txsjsel = 14; }
    				if(txsj.equals("13:30")) { txsjsel = 15; }
    				if(txsj.equals("14:00")) { txsjsel = 16; }
    				if(txsj.equals("14:30")) { txsjsel = 17; }
    				if(txsj.equals("15:00")) { txsjsel = 18; }
    				if(txsj.equals("15:30")) { txsjsel = 19; }
    				if(txsj.equals("16:00")) { txsjsel = 20; }
    				if(txsj.equals("16:30")) { txsjsel = 21; }
    				if(txsj.equals("17:00")) { txsjsel = 22; }
    				if(txsj.equals("17:30")) { txsjsel = 23; }
    				if(txsj.equals("18:00")) { txsjsel = 24; }
    				if(txsj.equals("18:30")) { txsjsel = 25; }
    				if(txsj.equals("19:00")) { txsjsel = 26; }
    				if(txsj.equals("19:30")) { txsjsel = 27; }
    				if(txsj.equals("20:00")) { txsjsel = 28; }
    				if(txsj.equals("20:30")) { txsjsel = 29; }
    				if(txsj.equals("21:00")) { txsjsel = 30; }
    				if(txsj.equals("21:30")) { txsjsel = 31; }
    				if(txsj.equals("22:00")) { txsjsel = 32; }
    				// Fills the form with the fetched values, then hides the progress bar, which
    				// stays visible until this task ends.
    				sptxsj.setSelection(txsjsel, true);
    				etrp1.setText(txrptdate1);
    				etrp2.setText(txrptdate2);
    				etphone.setText(phone);
    				pgbvipinfo.setVisibility(View.INVISIBLE);
    			}
    		}    	  		
}
