/*
 * Application-wide store that activities and services reach by casting getApplication() to this
 * class, reading and writing values through plain getters and setters. onCreate runs before any of
 * those components and gives every value its default, so a component sees either that default or
 * whatever another component last set. Four bitmaps share one get/set pair keyed by a string;
 * every other value, mostly strings, has its own pair. Values live only in memory, for as long as
 * the process does.
 */
package com.example.myerrortopic;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

public class MyApp extends Application {

	
	private Uri photouri; //
	/**
	 * Backing fields for the keys used by getBitmap and setBitmap: mBitmap is "photoyt", savetitle
	 * is "phototitle" and savedaan is "photodaan"; titlelist, on the next line, is "titlelist".
	 */
	private Bitmap mBitmap,savetitle,savedaan; //声明图片类型对象
	private Bitmap titlelist;
    /**
     * Only wxpaybillno has an initializer here; the others stay null until onCreate gives each one
     * a default.
     */
    private String appurl,subselected,phototype,photoadd,usetype,paystatus,ucode,uname,upwd,testname,wxpaybillno="";
	private int dbdvalue; //底部对话框到底部距离，
	private int tmtitleheight; //对话框高度
    /**
     * No initializers here; onCreate assigns every one, for example ispay "5" and yhstatus
     * "putong".
     */
    private String ispay,yhstatus,grade,phone,yxq,smstx,eduvip,edumr,edusub,usertype;
    /**
     * onCreate assigns these again, and freemoney changes there from the empty string to "0".
     */
    private String cttomax="0",photojr="0",msgrq1="",msgrq2="",freemoney="";
    private String payplu=""; //付费套餐id
    private String showname="";
    private String selstucode="",selstuname="";
    private String sharetowxtype="wxpyq"; //微信分享到朋友圈和好友wxhy
    private String zsd; //是科目标记
    /**
     * Read and written through getimgsclw/setimgsclw and getimgsclh/setimgsclh; both start at 1.0f
     * here and again in onCreate.
     */
    private float sclw=1.0f,sclh=1.0f;
    private String logintype="stu";  //登录身份，默认以学生身份登录
    
    
   
    /**
     * Returns the bitmap stored under "photoyt", "phototitle", "photodaan" or "titlelist", or null
     * for any other key or an empty slot; a null key throws NullPointerException because equals is
     * called on it.
     */
    public Bitmap getBitmap(String bitmaptype){
    	if(bitmaptype.equals("photoyt"))
    		return mBitmap;
    	else if(bitmaptype.equals("phototitle"))
    		return savetitle;
    	else if(bitmaptype.equals("photodaan"))
    		return savedaan;
    	else if(bitmaptype.equals("titlelist"))
    		return titlelist;
    	else
    		return null;
    }
    
    /**
     * Stores bt under the same keys getBitmap reads; an unknown key is ignored, and passing null
     * as bt empties that slot.
     */
    public void setBitmap(Bitmap bt,String bitmaptype){
    	if(bitmaptype.equals("photoyt"))
    		mBitmap= bt;
    	else if(bitmaptype.equals("phototitle"))
    	  	savetitle= bt;
    	else if(bitmaptype.equals("photodaan"))
    	    savedaan= bt;
    	else if(bitmaptype.equals("titlelist"))
    		titlelist= bt;
    }
    
    public void setimgsclw(float scw){
    	sclw=scw;
    }
    
    public float getimgsclw(){
    	return sclw;
    }
    
    public void setimgsclh(float sch){
    	sclh=sch;
    }
    
    public float getimgsclh(){
    	return sclh;
    }

    public void setphototype(String potype){
    	phototype= potype;
    }
    
    public String getphototype(){
    	return phototype;
    }
    
    public void setphotoadd(String padd){
    	photoadd= padd;
    }
    
    public String getphotoadd(){
    	return photoadd;
    }
    
    public void setusetype(String sffast){
    	usetype= sffast;
    }
    
    public String getusetype(){
    	return usetype;
    }
    
    public void setsubject(String sub){
    	subselected= sub;
    }
    
    public String getsubject(){
    	return subselected;
    }
    
    public void setpaystatus(String pay){
    	paystatus= pay;
    }
    
    public String getpaystatus(){
    	return paystatus;
    }
    
    public void setappurl(String appurl){
    	this.appurl= appurl;
    }
    
    public String getappurl(){
    	return appurl;
    }
    
    public void setucode(String userbm){
    	ucode= userbm;
    }
    
    public String getucode(){
    	return ucode;
    }
    
    public void setuname(String userxm){
    	uname= userxm;
    }
    
    public String getuname(){
    	return uname;
    }
    
    public void setshowname(String showname){
    	this.showname= showname;
    }
    
    public String getshowname(){
    	return showname;
    }
    
    public void setupwd(String userpwd){
    	upwd= userpwd;
    }
    
    public String getupwd(){
    	return upwd;
    }
    
    public void setgrade(String grade0){
    	grade= grade0;
    }
    
    public String getgrade(){
    	return grade;
    }
    
    public void setphone(String phone0){
    	phone= phone0;
    }
    
    public String getphone(){
    	return phone;
    }
    
    public void setyxq(String yxq0){
    	yxq= yxq0;
    }
    
    public String getyxq(){
    	return yxq;
    }
    
    public void setusertype(String usertype){
    	this.usertype= usertype;
    }
    
    public String getusertype(){
    	return usertype;
    }
    
    public void setispay (String ispay){
    	this.ispay= ispay;
    }
    
    public String getispay(){
    	return ispay;
    }
    
    public void setsmstx(String smstx0){
    	smstx= smstx0;
    }
    
    public String getsmstx(){
    	return smstx;
    }
    
    public void setdbdvalue(int dbd ){
    	dbdvalue=dbd;
    }
    
    public int getdbdvalue(){
    	return dbdvalue;
    }
    
    /**
     * Writes tmtitleheight, which getgdvalue reads back.
     */
    public void setgdvalue(int gd ){
    	tmtitleheight=gd;
    }
    
    public int getgdvalue(){
    	return tmtitleheight;
    }
    
    public void setTestname(String testname ){
    	this.testname=testname;
    }
    
    public String gettestname(){
    	return testname;
    }
    
    public void setphotourl(Uri purl){
    	photouri= purl;
    }
    
    public Uri getphotourl(){
    	return photouri;
    }
    
    public void setzsd(String zsd){
    	this.zsd= zsd;
    }
    
    public String getzsd(){
    	return zsd;
    }
    
    /**
     * Setter for cttomax, spelled secttomax, so callers must use that name.
     */
    public void secttomax(String ctmax){
    	cttomax= ctmax;
    }
    
    public String getcttomax(){
    	return cttomax;
    }
    
    public void setphotojr(String phjr){
    	photojr= phjr;
    }
    
    public String getphotojr(){
    	return photojr;
    }
    
    public void setMsgrq1(String msgrq1){
    	this.msgrq1= msgrq1;
    }
    
    public String getMsgrq1(){
    	return msgrq1;
    }
    
    public void setMsgrq2(String msgrq2){
    	this.msgrq2= msgrq2;
    }
    
    public String getMsgrq2(){
    	return msgrq2;
    }
    
    public void setFreemoney(String freemoney){
    	this.freemoney= freemoney;
    }
    
    public String getFreemoney(){
    	return freemoney;
    }
    
    public void setSharetowxtype(String sharetowxtype){
    	this.sharetowxtype= sharetowxtype;
    }
    
    public String getSharetowxtype(){
    	return sharetowxtype;
    }
    
    public void setWxpaybillno(String wxpaybillno){
    	this.wxpaybillno= wxpaybillno;
    }
    
    public String getWxpaybillno(){
    	return wxpaybillno;
    }
    
    /**
     * The setter is setstucode but its getter is getstudcode; likewise setstuname pairs with
     * getstudname.
     */
    public void setstucode(String selstucode){
    	this.selstucode=selstucode;
    }
    
    public String getstudcode(){
    	return selstucode;
    }
    
    public void setstuname(String selstuname){
    	this.selstuname=selstuname;
    }
    
    public String getstudname(){
    	return selstuname;
    }
    
    public void setLogintype(String logintype){
    	this.logintype=logintype;
    }
    
    public String getLogintype(){
    	return logintype;
    }
    
    public void seteduvip(String eduvip){
    	this.eduvip=eduvip;
    }
    
    public String geteduvip(){
    	return eduvip;
    }
    
    public void setedumr(String edumr){
    	this.edumr=edumr;
    }
    
    public String getedumr(){
    	return edumr;
    }
    
    public void setedusub(String edusub){
    	this.edusub=edusub;
    }
    
    public String getedusub(){
    	return edusub;
    }
    
    public void setyhstatus(String yhstatus){
    	this.yhstatus=yhstatus;
    }
    
    public String getyhstatus(){
    	return yhstatus;
    }
    

	/**
	 * Runs once per process before any activity, service or receiver is created, so every default
	 * below is in place before the first getter call.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		appurl= "www.errorbook.example";
		 
		// Only mBitmap and titlelist are reset here; savetitle and savedaan keep their null
		// default.
		mBitmap= null;		
		titlelist= null;
		phototype= "xiaoti";		
		photoadd= "0";	
		usetype= "fast";
		subselected= "请选择课程";
		paystatus= "payed"; //表示付费状态，默认是已付费
		ucode= "";
		uname= "";
		upwd= "";
		dbdvalue= 100;
		tmtitleheight=50;
		grade= "";
		phone= "";
		yxq= ""; //默认是空的
		smstx= ""; //默认是空的
		testname= "作业";
		photouri= null;
		zsd= ""; //是科目标记，默认是空的
		cttomax= "0";
		photojr= "0";	
		msgrq1= "";
		msgrq2= "";	
		// Becomes "0" although the field initializer gave it the empty string.
		freemoney= "0";
		payplu= ""; //付费套餐id，默认是空
		wxpaybillno= ""; //微信订单号
		showname= "";
		selstucode= ""; //选中学生
		selstuname= "";
		logintype= "stu"; //默认是以学生登陆
		
		eduvip= "0"; //年度vip到期时间
		edumr= ""; //学校名称
		edusub= ""; //学校科目
		
		sclh= 1.0f;
		sclw= 1.0f;
        usertype= ""; //标记用户类型
        ispay= "5";
        yhstatus= "putong";
 
	}

}
