/*
 * Compile-time WeChat values; AppRegister passes APP_ID to the SDK when it registers the app.
 */
package com.example.myerrortopic;

public class Constants {
    // APP_ID 替换为你的应用从官方网站申请到的合法appId
    public static final String APP_ID = "YOUR_WX_APP_ID";//你的APPId

    public static final String MCH_ID = "YOUR_MCH_ID"; // partnerID商业号

    public static final String API_KEY = "YOUR_API_KEY";//api号
}
