/*
 * Runs the app's login screen: a background thread checks that some network is connected, fetches
 * the latest version number from the server and posts one message code to myMessageHandler. The
 * handler then shows a no-network panel, starts an app update, or fills in the saved credentials
 * and auto-clicks login through a short TimeCount. Login itself is the mytopiclogin AsyncTask: it
 * sends an HTTP GET with the credentials and device fields, parses the JSON reply, copies the
 * session into MyApp and preferences, and opens main. String flags such as netstatus, exittag and
 * banbengengxintag are shared between the worker thread, the handler and the click listeners, and
 * they gate what each step may do.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every button handler first vibrates briefly; the methods taking a View are bound by name from
 * the layout rather than by setOnClickListener.
 */
public class login extends Activity {
    private static final String TAG = "Scrawl";
    private SharedPreferences sp;
    private TimeCount txlogintime;
    private RelativeLayout rlayldlogo;
    private RelativeLayout rlaynonet;
    private LinearLayout rlaylogin;
    private TextView tv_pay, tv_logints;
    private EditText etuser, etuserpwd;
    private MyApp myApp;
    /**
     * Message.what codes sent from linknet's worker thread to myMessageHandler; each one selects a
     * UI state.
     */
    protected static final int netnoserver = 1;
    protected static final int start = 2;
    protected static final int nowifi = 3;
    protected static final int islogin = 6;

    private Button btnlogin, btnreg, btnpay, btn_userlogin_help, btn_relinknet;
    private ProgressBar loginbar;
    /**
     * Stays 0 if the package lookup in onCreate fails; linknet compares it with the server's
     * "ver".
     */
    private long versionCode;
    private String myappurl = "";
    private String lastver = "";
    private String lastvertitle = "";
    private String isgx = "";
    private String ucode = "";
    private String upwd = "";
    private String uname = "";
    private String ugrade = "";
    private String uvip = "0";
    private String sfjz = "1";
    private String wanname = "";
    /**
     * Set to "0" by linknet while an update is pending, which makes onKeyDown swallow the back
     * key; the start case of the handler sets it back to "1".
     */
    private String exittag = "1";
    private String verresult = "";
    private String cxgxnr = "";
    private String phonesup = "";
    private String phonemodel = "";
    private String androidver = "";
    /**
     * Not changed anywhere in this class; it is forwarded to main as the "ksselect" extra.
     */
    private int ksxuanze = 0;
    /**
     * Stays "1" unless onCreate sees a fresh install or a changed version code, in which case it
     * becomes "0" and the islogin case skips the automatic login for this launch.
     */
    private String banbengengxintag = "1";
    /**
     * Becomes "1" only after the version endpoint answers with status 200; the login button
     * ignores clicks until then.
     */
    private String netstatus = "0";
    private String szImei = "";
    private Vibrator mVibrator01;
    private IWXAPI wxApi;

    public static login instance = null;// 保存登录页面上下文
    ProgressDialog dialog;

    /**
     * Setup order matters: views and preferences are prepared first, and linknet is called last so
     * that its handler messages find every field initialised.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.userlogin);

        // The WeChat API must be registered with this app id before wxlogin can send an auth
        // request.
        wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");

        String phonebrand = Build.BRAND;
        Log.i("手机品牌:", phonebrand);

        instance = this;
        // The "userInfo" preferences hold the last successful credentials, the stored version
        // markers and the one-time flags sharetag and photohint.
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        // 获取 IMEI 设备机器号
        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        szImei = TelephonyMgr.getDeviceId();

        // Both values are 100 ms, so onFinish, which clicks login, fires almost immediately; any
        // onTick shows 100/1000 = 0 seconds.
        txlogintime = new TimeCount(100, 100);

        rlaynonet = (RelativeLayout) findViewById(R.id.rlay_userlogin_nonet);
        rlaylogin = (LinearLayout) findViewById(R.id.lay_userlogin_login);
        myApp = (MyApp) getApplication();
        myappurl = myApp.getappurl();
        // Spaces become hyphens before these values are URL-encoded into the login query, so a
        // model "Pixel 7" is sent as "Pixel-7".
        phonesup = Build.MANUFACTURER.replace(" ", "-");
        phonemodel = Build.MODEL.replace(" ", "-");
        androidver = Build.VERSION.RELEASE.replace(" ", "-");
        exittag = "1";

        btnlogin = (Button) findViewById(R.id.btn_userlogin_login);
        btnreg = (Button) findViewById(R.id.btn_userlogin_reg);
        etuser = (EditText) findViewById(R.id.et_userlogin_user);
        etuserpwd = (EditText) findViewById(R.id.et_userlogin_pwd);

        tv_logints = (TextView) findViewById(R.id.tv_userlogin_hint);
        btn_relinknet = (Button) findViewById(R.id.btn_userlogin_relinknet);

        mVibrator01 = (Vibrator) getApplication().getSystemService(
                Service.VIBRATOR_SERVICE);

        loginbar = (ProgressBar) findViewById(R.id.pgb_userlogin);

        // Pre-fills the fields with whatever mytopiclogin saved after the last successful,
        // non-guest login.
        etuser.setText(sp.getString("user_wanname", ""));
        etuserpwd.setText(sp.getString("user_pwd", ""));

        btnlogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mVibrator01.vibrate(new long[]{30, 30, 0, 0}, -1);
                wanname = etuser.getText().toString().trim();
                upwd = etuserpwd.getText().toString().trim();
                // Clicks do nothing until linknet has reached the version server and set netstatus
                // to "1"; with the flag still "0" the click is dropped without any message.
                if (netstatus == "1") {
                    // Only the user name must be non-empty; an empty password is still sent.
                    // Disabling the button stops a second task from starting, and onPostExecute
                    // enables it again on failure.
                    if (!wanname.equals("")) {
                        mytopiclogin mplogin = new mytopiclogin(wanname, upwd, sfjz);
                        mplogin.execute(10);
                        btnlogin.setEnabled(false);
                    } else {
                        Toast.makeText(login.this, "用户名密码为空！",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        // The API level is saved as a string, for example "28", under "apiversion".
        String currentapiVersion = String.valueOf(Build.VERSION.SDK_INT);
        Editor editor2 = sp.edit();// 获取编辑器
        editor2.putString("apiversion", currentapiVersion);
        editor2.apply();

        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(
                    "com.example.myerrortopic", 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ee) {
            ee.printStackTrace();
        }

        // A missing "appversion" means a fresh install: the version is recorded and the one-time
        // flags are reset. navtag is first written as "0" and then overwritten with the version
        // code, so the second apply wins and the next launch takes the else branch with no change
        // detected.
        if (TextUtils.isEmpty(sp.getString("appversion", ""))) {
            banbengengxintag = "0";
            Editor editorapp = sp.edit();// 获取编辑器
            editorapp.putString("appversion", "" + versionCode);
            editorapp.putString("navtag", "0");
            editorapp.putString("sharetag", "0");
            editorapp.putString("photohint", "0");
            editorapp.apply();

            editor2 = sp.edit();// 获取编辑器
            editor2.putString("navtag", "" + versionCode);
            editor2.apply();
        } else {
            String verbanben = "" + versionCode;
            // After an upgrade the stored navtag differs, for example "12" against versionCode 13.
            // navtag becomes "13", sharetag and photohint are reset, and banbengengxintag "0"
            // suppresses auto-login for this launch only.
            if (!verbanben.equals(sp.getString("navtag", ""))) {
                banbengengxintag = "0";
                editor2 = sp.edit();// 获取编辑器
                editor2.putString("navtag", "" + versionCode);
                editor2.putString("sharetag", "0");
                editor2.putString("photohint", "0");
                editor2.apply();
            }
        }
        linknet();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Registration (newuser) returns RESULT_OK with regwanname and regpwd; the fields are
        // filled and the timer clicks login, so the button's netstatus gate still applies.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                // 注册返回
                loginbar.setVisibility(View.INVISIBLE);
                rlaylogin.setVisibility(View.VISIBLE);

                if (!data.getStringExtra("regwanname").equals("")) {
                    wanname = data.getStringExtra("regwanname");
                    upwd = data.getStringExtra("regpwd");

                    etuser.setText(wanname);
                    etuserpwd.setText(upwd);
                    txlogintime.start();

                }
            }

        } else if (resultCode == 9) {
            loginbar.setVisibility(View.INVISIBLE);
            rlaylogin.setVisibility(View.VISIBLE);
            // 修改密码返回
            wanname = etuser.getText().toString().trim();
            upwd = etuserpwd.getText().toString().trim();
            if (!wanname.equals("")) {
                mytopiclogin mplogin = new mytopiclogin(wanname, upwd, sfjz);
                mplogin.execute(10);
                btnlogin.setEnabled(false);
            } else {
                Toast.makeText(login.this, "用户名密码为空！", Toast.LENGTH_LONG)
                        .show();
            }

        }
        // Any other result code, including RESULT_CANCELED, only reaches the superclass call.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses request code 0; the reply is handled by onActivityResult together with registration and
     * edulogin, which share the same code.
     */
    public void resetpwd(View view) {
        mVibrator01.vibrate(new long[]{30, 30, 0, 0}, -1);
        Intent intent = new Intent();
        intent.setClass(this, resetpwd.class);
        startActivityForResult(intent, 0);
    }

    // 判断网络是否可用
    public static boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any interface, not only Wi-Fi, reports CONNECTED, and false when
        // the service or its list is null.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // 获取手机所有连接管理对象
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    // 判断手机网络是否可用
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Guest login with the fixed guest name and password, so the empty check always passes. Unlike
     * the login button it does not wait for netstatus.
     */
    public void youke_click(View view) {
        mVibrator01.vibrate(new long[]{30, 30, 0, 0}, -1);
        wanname = "游客";
        upwd = "youke123";
        if (!wanname.equals("")) {

            mytopiclogin mplogin = new mytopiclogin(wanname, upwd, sfjz);
            mplogin.execute(10);
            btnlogin.setEnabled(false);
        } else {
            Toast.makeText(login.this, "用户名密码为空！", Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true tells the system the key was handled, so while exittag is "0" the back
        // key is swallowed and no dialog appears.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!exittag.equals("0")) {
                final Dialog exitDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
                exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                exitDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                exitDialog.setContentView(R.layout.exitctb);
                Button btn_exit_cancel = (Button) exitDialog.findViewById(R.id.btn_exit_cancel);
                Button btn_exit_ok = (Button) exitDialog.findViewById(R.id.btn_exit_ok);
                TextView tv_login_youkejinru = (TextView) exitDialog.findViewById(R.id.tv_login_youkejinru);
                // The exit dialog also offers guest entry, running the same fixed guest login as
                // youke_click.
                tv_login_youkejinru.setVisibility(View.VISIBLE);//显示游客登录的文本框

                tv_login_youkejinru.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mVibrator01.vibrate(new long[]{30, 30, 0, 0}, -1);
                        wanname = "游客";
                        upwd = "youke123";
                        if (!wanname.equals("")) {

                            mytopiclogin mplogin = new mytopiclogin(wanname, upwd, sfjz);
                            mplogin.execute(10);
                            btnlogin.setEnabled(false);
                        } else {
                            Toast.makeText(login.this, "用户名密码为空！", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });

                btn_exit_ok.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                        // 判断是否已经分享过，否则进入分享页面
                        if (sp.getString("sharetag", "").equals("0")) {
                            Intent intent = new Intent();
                            Bundle mBundle = new Bundle();
                            mBundle.putString("sfclose", "closeok");
                            intent.putExtras(mBundle);
                            intent.setClass(login.this, sharetofriend.class);
                            startActivity(intent);
                            Editor editorapp = sp.edit();// 获取编辑器
                            editorapp.putString("sharetag", "1");
                            editorapp.apply();
                            finish();
                        } else {
                            showapplog();
                        }
                    }
                });
                btn_exit_cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                    }
                });
                exitDialog.show();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Reverses a wrong decode: each char of a Latin-1 decoded string maps back to one byte, and
     * those bytes are read again as GBK, so two bytes that form one Chinese character become one
     * char. Null or empty input returns "".
     */
    public static String formatStr(String str)
            throws UnsupportedEncodingException {
        if (str == null || str.length() == 0) {
            return "";
        }
        return new String(str.getBytes("ISO-8859-1"), "gbk");
    }

    /**
     * Fetches the version endpoint body, stores it re-decoded as GBK in cxgxnr and sets netstatus
     * from the outcome. It has no pre- or post-execution work.
     */
    class gxinfo extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected String doInBackground(Integer... integers) {
            HttpGet request = new HttpGet("http://" + myappurl + "/appweb/vergxinfo.php");

            HttpClient client = new DefaultHttpClient();
            String cxresult = "--";

            try {
                HttpResponse httpResponse = client.execute(request);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {

                    String result = EntityUtils.toString(httpResponse
                            .getEntity());
                    cxresult = formatStr(result);
                    cxresult = cxresult.trim();
                    System.out.println("httpg result ok");

                    cxgxnr = cxresult;
                    netstatus = "1";

                } else {
                    System.out.println("httpg result no");
                    netstatus = "0";
                }
            } catch (IOException e) {
                System.out.println("http gx error");
                netstatus = "0";
            }
            // Returns "--" when the status is not 200 or the request throws.
            return cxresult;
        }
    }

    /**
     * Drives the automatic login: it runs on the main thread, and onFinish goes through
     * performClick, so the auto-login passes the same netstatus and empty-name checks as a tap.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // 计时完毕时触发
            btnlogin.performClick();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 计时过程显示
            btnlogin.setText("登      录(" + millisUntilFinished / 1000 + "秒)");

        }

    }

    /**
     * Each instance runs one login; the constructor's wanname field shadows the activity's field
     * and is later overwritten with the name the server returns.
     */
    class mytopiclogin extends AsyncTask<Integer, Integer, String> {

        private String wanname = "";
        private String userpwd = "";
        private String usertype = "";
        private String ispay = "5";
        private String sfjz = "";
        private String msgrq1 = "0";
        private String msgrq2 = "0";
        private String msgtime = "0";
        private String msgfxrq1 = "";
        private String msgfxrq2 = "";
        private String poptag = "";
        private String freemoney = "";
        private String yhstatus = "";
        private String loginresult = null;
        /**
         * Starts as "no", so every failure (no response, bad JSON, missing keys) leads to the
         * error branch of onPostExecute unless the server's logintype was "loginok".
         */
        private String logincheck = "no";
        private String username = "";
        private String usergrade = "";
        private String uservip = "";
        private String usercode = "";
        private String phone = "";
        private String sfoutpay = "1";

        public mytopiclogin(String wanname, String userpwd, String sfjz) {
            this.wanname = wanname;
            this.userpwd = userpwd;
            this.sfjz = sfjz;
        }

        @Override
        protected void onPreExecute() {
            loginbar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(Integer... integers) {

            Map<String, String> map = new HashMap<String, String>();
            map.put("wanname", wanname);
            map.put("userpwd", userpwd);
            try {

                // All values are URL-encoded as UTF-8, so a user name "a b" is sent as "a+b"; the
                // encode call can throw UnsupportedEncodingException, which the outer catch
                // absorbs.
                String path = "http://" + myappurl + "/appweb/tslogin.php?tscode=" + URLEncoder.encode(wanname, "UTF-8") + "&tspwd=" + URLEncoder.encode(userpwd, "UTF-8") + "&phonesup=" + URLEncoder.encode(phonesup, "UTF-8") + "&phonemodel=" + URLEncoder.encode(phonemodel, "UTF-8") + "&androidver=" + URLEncoder.encode(androidver, "UTF-8");

                HttpGet request = new HttpGet(path);
                HttpClient client = new DefaultHttpClient();
                try {
                    HttpResponse httpResponse = client.execute(request);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {

                        loginresult = EntityUtils.toString(httpResponse.getEntity());

                    } else {
                        System.out.println("httpL noresult");
                    }
                } catch (IOException e) {
                    System.out.println("httpL error");
                }

                // When the request failed, loginresult is still null and this constructor throws;
                // the outer catch swallows it and logincheck stays "no", which onPostExecute
                // reports as a network failure.
                JSONObject jsonObject = new JSONObject(loginresult);
                String logintype = jsonObject.getString("logintype");
                // logincheck is set before the other keys are read, so a reply with "loginok" but
                // a later missing key still counts as success, and the fields after the missing
                // key keep their defaults.
                logincheck = jsonObject.getString("logintype");
                wanname = jsonObject.getString("wanname");
                username = jsonObject.getString("username");
                usergrade = jsonObject.getString("grade");
                uservip = jsonObject.getString("uservip");
                usercode = jsonObject.getString("usercode");
                phone = jsonObject.getString("phone");
                sfoutpay = jsonObject.getString("sfoutpay");
                poptag = jsonObject.getString("poptag");
                freemoney = jsonObject.getString("freemoney");
                usertype = jsonObject.getString("usertype");
                // The key is read as "isapy", exactly as the server must send it.
                ispay = jsonObject.getString("isapy");
                yhstatus = jsonObject.getString("yhstatus");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The result is only the execute argument, "10", and onPostExecute does not use it;
            // the task's state travels through its fields.
            return integers[0] + "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * Runs on the main thread after doInBackground and decides success only from logincheck.
         */
        @Override
        protected void onPostExecute(String result) {
            loginbar.setVisibility(View.INVISIBLE);
            if (logincheck.equals("loginok")) {
                myApp.setpaystatus(sfoutpay);
                myApp.setucode(usercode);
                myApp.setuname(wanname);
                myApp.setshowname(username);
                myApp.setupwd(userpwd);
                myApp.setphone(phone);
                // 将用户登录信息保存在本地
                myApp.setgrade(usergrade);
                myApp.setyxq(uservip);
                myApp.setFreemoney(freemoney);
                myApp.setusertype(usertype);
                myApp.setispay(ispay);
                myApp.setyhstatus(yhstatus);
                // The guest account is never saved. A real name is saved as typed by the server
                // unless it is empty or longer than 12 characters, in which case usercode is saved
                // instead; a 13-letter name therefore saves the code.
                if (!wanname.equals("游客")) {
                    if (wanname.equals("") || wanname.length() > 12) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("user_wanname", usercode);
                        editor.putString("user_pwd", userpwd);
                        editor.apply();
                    } else {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("user_wanname", wanname);
                        editor.putString("user_pwd", userpwd);
                        editor.apply();
                    }

                }
                // 跳转到主页面
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        Intent intent = new Intent();
                        intent.putExtra("usercode", usercode);
                        intent.putExtra("username", wanname);
                        intent.putExtra("phone", phone);
                        intent.putExtra("ksselect", "" + ksxuanze);
                        intent.setClass(login.this, main.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                        finish();
                    }

                }, 1000);
            } else {
                // A null loginresult means no 200 response arrived, so the toast reports a network
                // failure; any received body that did not yield "loginok", including malformed
                // JSON, is reported as a wrong name or password.
                Toast.makeText(getApplicationContext(), loginresult == null ? "连接到网络失败 !" : "用户名或密码错误!",
                        Toast.LENGTH_LONG).show();
                btnlogin.setEnabled(true);
            }

        }
    }

    /**
     * Runs on a new thread because the HTTP call must not block the main thread; every result goes
     * back as exactly one message to myMessageHandler, which updates the views.
     */
    public void linknet() {
        new Thread(new Runnable() {
            public void run() {
                Message m = new Message();
                String isnetwork = "";
                // 判断是否有网
                if (isNetworkAvailable(login.this)) {
                    isnetwork = "okwifi";
                } else {
                    System.out.println("无网络");
                    isnetwork = "nonono";
                }
                m = new Message();

                if (isnetwork.equals("okwifi")) {
                    // 连接到有网络

                    String cfuser = sp.getString("user_wanname", "");

                    HttpGet requestver = new HttpGet(
                            "http://" + myappurl + "/appweb/vergxinfo.php");
                    HttpClient client = new DefaultHttpClient();

                    try {
                        HttpResponse httpResponsever = client.execute(requestver);

                        if (httpResponsever.getStatusLine().getStatusCode() == 200) {
                            // 获得响应信息
                            verresult = EntityUtils
                                    .toString(httpResponsever.getEntity());
                            // If the body is not valid JSON, lastver keeps its previous value, ""
                            // on first use, and the parseInt below throws NumberFormatException,
                            // which is caught and reported as netnoserver.
                            try {
                                JSONObject jsonObject = new JSONObject(
                                        verresult);
                                lastver = jsonObject.getString("ver");
                                lastvertitle = jsonObject
                                        .getString("lastvertitle");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            System.out.println("lastver:" + lastver);

                            // netstatus is set before the message is sent, so the handler's start
                            // case always sees "1" on this path.
                            netstatus = "1";
                            // A server "ver" of "14" against versionCode 13 sends start (update),
                            // while "13" or lower sends islogin.
                            if (Integer.parseInt(lastver) > Integer.parseInt(""
                                    + versionCode)) {
                                // 如果要更新
                                exittag = "0";
                                m.what = start;
                                myMessageHandler.sendMessage(m);
                            } else {
                                m.what = islogin;
                                myMessageHandler.sendMessage(m);
                            }

                        } else {
                            netstatus = "0";
                            m.what = netnoserver;
                            myMessageHandler.sendMessage(m);
                        }
                    } catch (IOException | NumberFormatException e) {
                        // 未能连接到网络, 或版本回复不是版本号
                        System.out.println("555555555555555");
                        netstatus = "0";
                        m.what = netnoserver;
                        myMessageHandler.sendMessage(m);
                    }

                } else {
                    // 没有可用网络
                    m.what = nowifi;
                    myMessageHandler.sendMessage(m);
                }
            }

        }).start();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch the views.
     */
    Handler myMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // The server was unreachable or answered without a usable version: the login form
                // is hidden and the retry panel is shown.
                case netnoserver:
                    Toast.makeText(login.this, "连接到网络失败 !", Toast.LENGTH_LONG).show();
                    btnlogin.setVisibility(View.INVISIBLE);
                    btnreg.setVisibility(View.INVISIBLE);
                    etuser.setVisibility(View.INVISIBLE);
                    etuserpwd.setVisibility(View.INVISIBLE);
                    tv_logints.setVisibility(View.VISIBLE);
                    tv_logints.setText("连接到网络失败 !");
                    loginbar.setVisibility(View.INVISIBLE);
                    rlaynonet.setVisibility(View.VISIBLE);

                    break;
                case start:
                    System.out.println("aaaaaaaaaaaaaaaa");
                    // On the path from linknet netstatus is already "1" here; the else branch
                    // shows the same failure panel as netnoserver.
                    if (netstatus == "1") {
                        btnlogin.setEnabled(true);
                        btnreg.setEnabled(true);
                        Editor editorapp = sp.edit();// 获取编辑器
                        editorapp.putString("sharetag", "0");
                        // commit writes synchronously, so the reset sharetag is stored before the
                        // update manager starts.
                        editorapp.commit();
                        // Calls this class's no-argument deleteFile, not the Context method that
                        // takes a file name.
                        deleteFile();
                        appupdate manager = new appupdate(login.this);
                        manager.checkUpdate("http://" + myappurl + "/soft/mybook.apk", lastvertitle);
                        exittag = "1";
                    } else {
                        Toast.makeText(login.this, "连接到网络失败 !",
                                Toast.LENGTH_LONG).show();
                        btnlogin.setVisibility(View.INVISIBLE);
                        btnreg.setVisibility(View.INVISIBLE);
                        etuser.setVisibility(View.INVISIBLE);
                        etuserpwd.setVisibility(View.INVISIBLE);
                        tv_logints.setVisibility(View.VISIBLE);
                        tv_logints.setText("连接到网络失败  !");
                        loginbar.setVisibility(View.INVISIBLE);
                        rlaynonet.setVisibility(View.VISIBLE);

                    }
                    break;
                case nowifi:// 没有找到网络
                    Toast.makeText(login.this, "没有找到网络 !", Toast.LENGTH_LONG).show();
                    btnlogin.setVisibility(View.INVISIBLE);
                    btnreg.setVisibility(View.INVISIBLE);
                    etuser.setVisibility(View.INVISIBLE);
                    etuserpwd.setVisibility(View.INVISIBLE);
                    tv_logints.setVisibility(View.VISIBLE);
                    tv_logints.setText("没有找到网络 !");
                    loginbar.setVisibility(View.INVISIBLE);
                    rlaynonet.setVisibility(View.VISIBLE);
                    break;
                // The saved credentials are reloaded; the automatic login starts only if a user
                // name exists and banbengengxintag is "1", meaning the version has not changed
                // during this launch.
                case islogin:
                    btnlogin.setEnabled(true);
                    btnreg.setEnabled(true);
                    etuser.setText(sp.getString("user_wanname", ""));
                    etuserpwd.setText(sp.getString("user_pwd", ""));
                    wanname = etuser.getText().toString().trim();
                    upwd = etuserpwd.getText().toString().trim();
                    if (!wanname.equals("")) {

                        if (banbengengxintag.equals("1")) {
                            txlogintime.start();
                        }

                    } else {
                        loginbar.setVisibility(View.INVISIBLE);
                        rlaylogin.setVisibility(View.VISIBLE);
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Retry button: runs the whole network and version check again on a new thread.
     */
    public void relinknet(View v) {
        mVibrator01.vibrate(new long[]{30, 30, 0, 0}, -1);
        linknet();
    }

    /**
     * Deletes pop_ico.jpg from the public external "mytopic" directory; returns true only when the
     * file was there and its deletion succeeded.
     */
    public boolean deleteFile() {
        File file = null;
        File dir = Environment
                .getExternalStoragePublicDirectory("mytopic");
        file = new File(dir, "pop_ico.jpg");
        boolean ok = false;
        if (file.isFile()) {
            if (file.exists()) {
                ok = file.delete();
            }
        }
        return ok;
    }

    /**
     * Shows a farewell dialog with a three-second countdown. Both the exit text and the end of the
     * countdown call System.exit(0), ending the whole process rather than just this activity.
     */
    private void showapplog() {
        final Dialog applog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        applog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        applog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        applog.setContentView(R.layout.applog);
        TextView tv_applog_exit = (TextView) applog.findViewById(R.id.tv_applog_exit);
        final TextView tv_applog_djs = (TextView) applog.findViewById(R.id.tv_applog_djs);
        tv_applog_exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                System.exit(0);
            }
        });
        new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, rounded down, so 2999 ms remaining displays as "2秒".
                tv_applog_djs.setText(millisUntilFinished / 1000 + "秒");
            }

            public void onFinish() {
                System.exit(0);
            }
        }.start();
        applog.show();
    }

    /**
     * Sends a WeChat auth request with the user-info scope; this method does not handle the reply.
     * The progress dialog closes after 2 seconds whatever the outcome.
     */
    public void wxlogin(View v) {
        mVibrator01.vibrate(new long[]{30, 30, 0, 0}, -1);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        wxApi.sendReq(req);

        // The shared dialog field is replaced on every call, so each delayed dismiss closes
        // whichever dialog the field holds when it runs.
        dialog = ProgressDialog.show(login.this, "    微信    ", "微信登录中...");
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                dialog.dismiss();

            }
        }, 2000);
    }

    /**
     * Starts the qqlogin activity and closes the progress dialog after 2 seconds; this screen
     * stays open underneath.
     */
    public void qqlogin(View v) {

        mVibrator01.vibrate(new long[]{30, 30, 0, 0}, -1);
        dialog = ProgressDialog.show(login.this, "    QQ    ", "QQ登录中...");
        Intent intent = new Intent();
        intent.setClass(this, qqlogin.class);
        startActivity(intent);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                dialog.dismiss();

            }
        }, 2000);

    }

    /**
     * Same pattern as qqlogin but opens the milogin activity and closes the dialog after 3
     * seconds.
     */
    public void milogin(View v) {

        mVibrator01.vibrate(new long[]{30, 30, 0, 0}, -1);
        dialog = ProgressDialog.show(login.this, "    小米    ", "小米登录中...");
        Intent intent = new Intent();
        intent.setClass(this, milogin.class);
        startActivity(intent);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                dialog.dismiss();

            }
        }, 3000);

    }

    /**
     * Registration uses request code 0; a RESULT_OK reply carrying regwanname and regpwd fills the
     * fields and triggers the automatic login.
     */
    public void newuser(View v) {

        mVibrator01.vibrate(new long[]{30, 30, 0, 0}, -1);
        Intent intent = new Intent();
        intent.setClass(this, userreg.class);
        startActivityForResult(intent, 0);


    }

    /**
     * Shares request code 0 with registration, so its result goes through the same branches of
     * onActivityResult.
     */
    public void edulogin(View v) {

        mVibrator01.vibrate(new long[]{30, 30, 0, 0}, -1);
        Intent intent = new Intent();
        intent.setClass(this, edulogin.class);
        startActivityForResult(intent, 0);


    }
}
