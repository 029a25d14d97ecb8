/*
 * Polls the server every five minutes and posts a system notification for new registrations, new
 * errors or new messages. addNotification starts this service with extras. onStartCommand creates
 * the single static Timer on the first start only. On each tick, if a network is connected, the
 * timer runs a regnewcall task. That task fetches and parses the comma-separated reply into the
 * shared fields cxnew and cxlx, which onPostExecute turns into a notification on the UI thread.
 * cleanAllNotification or onDestroy cancels the timer so that a later start can schedule a new
 * one.
 */
package com.example.myerrortopic;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PushService extends Service {

	/**
	 * Static so it outlives single onStartCommand calls and is reachable from the static
	 * cleanAllNotification; non-null means polling is already scheduled.
	 */
	static Timer timer = null;
	private MyApp myApp;
	/**
	 * Written by the background task and read in onPostExecute; cxlx holds the type of the last
	 * record parsed, and tickerText the value from the latest start.
	 */
	private String myappurl="",cxnew="",cxlx="",tickerText="";
	
	
	
	/**
	 * Cancels every notification this app posted and stops polling; the service keeps running, but
	 * the null timer lets the next onStartCommand schedule again.
	 */
	public static void cleanAllNotification() {
		NotificationManager mn = (NotificationManager) MainActivity
				.getContext().getSystemService(NOTIFICATION_SERVICE);
		mn.cancelAll();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}

	/**
	 * Only starts the service; onStartCommand reads delayTime and tickerText from these extras.
	 */
	public static void addNotification(int delayTime, String tickerText,
			String contentTitle, String contentText) // delayTime:Notification弹出时间(毫秒)    间隔时间
	{
		Intent intent = new Intent(MainActivity.getContext(), PushService.class);
		intent.putExtra("delayTime", delayTime);
		intent.putExtra("tickerText", tickerText);
		intent.putExtra("contentTitle", contentTitle);
		intent.putExtra("contentText", contentText);
		MainActivity.getContext().startService(intent);
		Log.i("push", "startaaaa");
	}

	@Override
	public void onCreate() {
		Log.e("addNotification", "===========create=======");
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		int delay,period=300000;   // 300s 是5分钟
		// delay is the wait before the first poll, and later polls follow every period; with delay
		// 0 the polls run at 0, 300000 and 600000 ms.
		delay= intent == null ? 0 : intent.getIntExtra("delayTime", 0);   // 系统重启服务时 intent 为空
		tickerText= intent == null ? "" : intent.getStringExtra("tickerText");
		
		// Only the first start schedules a task; later starts update tickerText but keep the
		// original delay and period until the timer is cancelled.
		if (timer == null) {  
			timer = new Timer();  
        } else {
			return super.onStartCommand(intent, flags, startId);   // 已在轮询，不再添加任务
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
                 // Runs on the timer thread and skips the tick when no network is connected.
                 if(isNetworkAvailable(PushService.this)){
					 // A new task on each tick, because an AsyncTask instance can be executed only
					 // once; the argument 10 only comes back as the result string.
					 new regnewcall().execute(10); 
                 }
			}
		}, delay, period); // 300s 是5分钟
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.e("addNotification", "===========destroy=======");
		// Clearing the static reference matters because it outlives this instance; otherwise a
		// restarted service would see a non-null timer and never schedule.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();

	}
	
	
	
	/**
	 * Turns each ISO-8859-1 char back into its original byte, then decodes those bytes as GBK;
	 * null or empty input gives "".
	 */
	public static String formatStr(String str) throws UnsupportedEncodingException{
 		// 编码转换 iso-8859-1, gbk
		if(str!=null && str.length()!=0){
			return new String(str.getBytes("ISO-8859-1"), "gbk");
		}
		return "";
	     }
	
	/**
	 * True as soon as any network from getAllNetworkInfo is CONNECTED; false when the manager or
	 * the array is null or none is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
		NetworkInfo[] info = cm.getAllNetworkInfo();
		if (info != null) {
		for (int i = 0; i < info.length; i++) {
		if (info[i].getState() == NetworkInfo.State.CONNECTED) {
        return true;
        }
       }
     }
   }
    return false;
}
	
	/**
	 * An inner class, so it can reach the service's fields and getApplication; results reach
	 * onPostExecute through cxnew and cxlx, not through the returned string.
	 */
	class regnewcall extends AsyncTask<Integer, Integer, String> {
	
		private  String regcode="",regname="",regphone="",reggrade="",regsf="",regcity="",txlx="";
		
		@Override
		protected void onPreExecute() {

	    }	
		
	
		@Override
		protected String doInBackground(Integer... params) {
		    // The URL is read again on every run, so a change through MyApp.setappurl takes effect
		    // at the next poll.
		    myApp= (MyApp)getApplication();
		    myappurl= myApp.getappurl();
		    
      	    HttpGet request =null;
      	    cxnew="";   // 查询失败时不再重发上次的通知
					request= new HttpGet("http://"+myappurl+"/appweb/newfx.asp?usercode=");
				
				HttpClient client = new DefaultHttpClient();// 创建execute对象，相当于一个浏览器，好帮我们去相应的网页取数据。
				// uri为网址。request是一个发送请求
				try {	    	    
					HttpResponse httpResponse = client.execute(request);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
					
						String cxresult=""; // 得到反馈结果......
						cxresult = EntityUtils.toString(httpResponse.getEntity());
						cxresult=formatStr(cxresult).trim();
						System.out.println("cxresult:"+cxresult);
						
						  //取出反馈值，每4个逗号分隔的字段为一条记录
						 int ii = 1,cur = 0,offset = 0;
							cxnew="";
							
							// Each comma ends a field, ii counts 1 to 4 within a record, and
							// offset marks the field's start. For example, "newly,A,B,C," sets
							// cxlx "newly", regcode "A", regname "B" and reggrade "C", and appends
							// "A:B/". Text after the last comma is dropped, so the reply must end
							// with a comma for its last record to count.
							while (cur != -1) {
								cur = cxresult.indexOf(",", cur + 1);
								if (cur == -1) break;
								System.out.println(ii+ ":"+cxresult.substring(offset, cur));
								
								if (ii==1)
									cxlx=cxresult.substring(offset, cur).trim();
								if (ii==2)
									regcode=cxresult.substring(offset, cur).trim();
								if (ii==3)
									regname=cxresult.substring(offset, cur).trim();
								// The fourth field completes a record: the text appended to cxnew
								// depends on cxlx, an unknown type appends nothing, and resetting
								// ii makes the next field start a new record.
								if (ii==4) {
									reggrade=cxresult.substring(offset, cur).trim();									
									
									if(cxlx.equals("newuser"))
										cxnew+="昵称:"+regname+":"+reggrade+"/";
									if(cxlx.equals("newerror"))
										cxnew+=regcode+"-数量:"+regname+"/";
									if(cxlx.equals("newly"))
										cxnew+=regcode+":"+regname+"/";
									
									ii=0;
								}
								offset = cur + 1;
								ii++;
							
							}
						
					}

				} catch (IOException e) {
					// On a network failure cxnew stays empty, so onPostExecute posts nothing.
					System.out.println("no http11111");
				}
				
				// Echoes the execute argument; onPostExecute ignores it.
				return "" + params[0].intValue();	
		
		 
		  }
		
		
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			
			// Nothing is posted when the request failed or no record had a known type.
			if (!cxnew.equals("")) {
			 NotificationManager mn = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				//营造一个通知  
				Notification.Builder builder = new Notification.Builder(PushService.this);
				// 设置点击通知消息跳转至我们自己的app 
				Intent notificationIntent = new Intent(PushService.this,MainActivity.class);  
				//实现点击跳转功能  
				PendingIntent contentIntent = PendingIntent.getActivity(PushService.this, 0, notificationIntent, 0);  
				builder.setContentIntent(contentIntent);
				
				builder.setSmallIcon(R.drawable.ic_launcher);
				
				builder.setTicker(tickerText);   //在顶部状态栏中的提示信息
				builder.setContentText(cxnew);
				// The title follows cxlx from the last record parsed, even when cxnew mixes types;
				// if that last record had an unknown type, no title is set.
				if (cxlx.equals("newuser"))
					builder.setContentTitle("新注册");
				if (cxlx.equals("newerror"))
					builder.setContentTitle("新错题");
				if (cxlx.equals("newly"))
					builder.setContentTitle("新留言");
				
				builder.setAutoCancel(true);
				builder.setDefaults(Notification.DEFAULT_ALL);
				Notification notification = builder.build();
				
				// The id is the current time cut to an int, so each poll's notification normally
				// gets its own id instead of replacing the previous one.
				mn.notify((int) System.currentTimeMillis(), notification);		
			}
			
		}
	}
	
	
}
