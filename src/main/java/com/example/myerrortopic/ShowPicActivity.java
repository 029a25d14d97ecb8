/*
 * Lets the user paint thick white strokes over a photo held by MyApp, then passes the painted
 * image and a second image on to the ctedit screen. onCreate copies the "photoyt" bitmap into a
 * fresh bitmap. onTouch draws finger paths into it through mCanvas and saves each path with its
 * paint in drawsavePath, so undo can rebuild the picture from bitmap00 and replay what is left.
 * imgtofull stretches the image vertically to fill the screen and records the factor in
 * imgfullrate; imgtomin and imgtomintosave divide it back out, and tijiao calls the latter before
 * exporting. The MyApp photo type ("xiaoti" or "dati") picks the hint text, the buttons shown and
 * which images are exported.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShowPicActivity extends Activity implements View.OnClickListener,View.OnTouchListener {
	private ImageView ivPic=null;
	/**
	 * Drawing target: mCanvas writes into it and ivPic shows it, so it holds the base image plus
	 * every committed stroke.
	 */
	private Bitmap bitmap;
	private Bitmap bitmap2zhi;
	private Bitmap bitmapdatida=null;
	private Bitmap bitmapto2=null;
	/**
	 * Base image without strokes, possibly stretched by imgtofull; undo repaints it before
	 * replaying the saved paths.
	 */
	private Bitmap bitmap00=null;
	private Bitmap bitmaptemp=null;
	private Canvas mCanvas;
	private Path mPath;
	private Paint mPaint;
	private float downX=0;
	private float downY=0;
	private float upX=0;
	private float upY=0;
	/**
	 * Y of the last ACTION_DOWN; touch_move pins mY to it while ckbox_tm_y is checked.
	 */
	private float ceshiy=0;
	private float mX, mY;
	/**
	 * Minimum movement in pixels along either axis before touch_move extends the path, so tiny
	 * jitters add no segments.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	WindowManager wm;
	Display display;
	private ImageView pictobw;
	private Paint mBitmapPaint;
	private Canvas mCanvas2;
	/**
	 * Unmodified photo from MyApp; imgtofull always rebuilds bitmap00 from it rather than from the
	 * current bitmap.
	 */
	private Bitmap alteredBitmap = null;
    private Bitmap alteredBitmap00 = null;
	private Button  btn_up;
	private Button  btn_fullpm;
	private Button  btn_redraw;
	private Button  btn_next;
	private LinearLayout lay_ctedit_pen;
    private Canvas canvas;
	
	/**
	 * Current stroke width; onCreate sets it, like paintc, paintm and paintx, from the display
	 * height.
	 */
	private int paintw = 100;
	private int paintc = 100;
	private int paintx = 30;
	private int paintm = 60;
	/**
	 * Exported images wider than this many pixels are scaled down to this width in tijiao.
	 */
	private int uploadwidth = 1024;
	private Matrix matrix;
	private Matrix matrix2;
    private Paint paint;
	
	/**
	 * Static, so the list is shared by every instance of the activity; onCreate replaces it with
	 * an empty list on each start.
	 */
	private static List<DrawPath> drawsavePath;
	private DrawPath dp;
	private CheckBox ckbox_tm_y;
	private TextView tv_tm_y;
    private Boolean mCurrentOrientation;
	
	private int tzfz_progress=127;
	private MyApp myApp;
	private SharedPreferences sp;
    Vibrator mVibrator01;
    
    private String photolx="phototwo";
    private String bpphoto="0";
    private String toatext="";
    private String toatexttemp="";
    /**
     * "1" while the image is in the stretched full-screen mode and "0" otherwise; the btn_fullpm
     * handler switches modes on it.
     */
    private String fulltag="0";
    private String photoseltype="";
    
    private LinearLayout rlay_titlebar;
    
    /**
     * Holds the reciprocal while imgtomin or imgtomintosave runs, and then returns to 1.
     */
    private float imgfullrate=1;  //图像纵向缩放比例，1为未缩放
    private TextView tv_tishi;
    private TimeCount timehidetish;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    //去除title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.showpic);
		
	    //震动
        mVibrator01 =(Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        
		ckbox_tm_y=(CheckBox)findViewById(R.id.ckbox_tm_y);
		tv_tm_y=(TextView)findViewById(R.id.tv_tm_y);

		ivPic=(ImageView)findViewById(R.id.ivPic);
		
		rlay_titlebar=(LinearLayout)findViewById(R.id.imgtmtitle);
		
		//取全局变量
	    myApp = (MyApp) getApplication();
		wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();

        lay_ctedit_pen=(LinearLayout)findViewById(R.id.lay_ctedit_pen);

		// Nothing here checks for null: a missing "photoyt" bitmap fails on the next line.
		alteredBitmap = myApp.getBitmap("photoyt");
		System.out.println("alteredBitmap beg:"+alteredBitmap.getWidth());
		
		// The "dati" type also carries the answer image, which tijiao exports in place of
		// bitmap00.
		if(myApp.getphototype().equals("dati")){
			bitmapdatida=myApp.getBitmap("photodaan");
		};
		
		photoseltype=myApp.getphototype();
		
		ivPic.setOnTouchListener(this); 
		
		drawsavePath = new ArrayList<DrawPath>();
		
		btn_up=(Button)findViewById(R.id.btn_bp);
		if(myApp.getphototype().equals("dati")){
			btn_up.setVisibility(View.INVISIBLE);
		};
		
		btn_redraw=(Button)findViewById(R.id.btn_re);

		btn_fullpm=(Button)findViewById(R.id.btn_fullpm);
		btn_fullpm.setVisibility(View.VISIBLE);
		
		btn_next= (Button)findViewById(R.id.saveButton);
		btn_next.setEnabled(true);
	
        startFlick(lay_ctedit_pen);
        
		Display currentDisplay = getWindowManager().getDefaultDisplay();//取得窗口属性

        bitmap00 = alteredBitmap;
        // Blank bitmap of the same size and config; the original is drawn into it so that strokes
        // never touch alteredBitmap itself.
        bitmap=Bitmap.createBitmap(alteredBitmap.getWidth(),alteredBitmap.getHeight(), alteredBitmap.getConfig());

        mCanvas = new Canvas(bitmap);//所有mCanvas画的东西都被保存在了bitmap中
        
        mPaint = new Paint();
        mPaint.setAntiAlias(true);//抗锯齿
        mPaint.setDither(true);//有抖动
        mPaint.setColor(Color.WHITE );//画笔以白色画
        mPaint.setStyle(Paint.Style.STROKE);//绘图风格
        mPaint.setStrokeJoin(Paint.Join.ROUND);//画笔和画笔之间的衔接
        mPaint.setStrokeCap(Paint.Cap.ROUND);//画笔的开始和结束
        
        // Thick, medium and thin pen widths are 10%, 6% and 3% of the display height; with a
        // 1920-pixel display they come to 192, 115 and 57.
        paintc=(int)(currentDisplay.getHeight()*0.1);
        paintm=(int)(currentDisplay.getHeight()*0.06);
        paintx=(int)(currentDisplay.getHeight()*0.03);
        
        // The pen starts thick, matching what imgtofull selects.
        paintw=paintc;
        
        mPaint.setStrokeWidth(paintw);

        matrix = new Matrix();
        mCanvas.drawBitmap(bitmap00, matrix, paint);
        ivPic.setImageBitmap(bitmap);
        ivPic.setOnClickListener(this);
        
        //提示语
        tv_tishi=(TextView)findViewById(R.id.tv_showpic_tishi);
        
        if(photoseltype.equals("xiaoti")){
        	tv_tishi.setText("将答题部分涂抹！");
        }
        else if(photoseltype.equals("dati")){
        	tv_tishi.setText("涂抹题目以外部分！");
        }
    
        //计时器消除提示
		timehidetish=new TimeCount(2000, 2000);
		
        timehidetish.start();
        
        //最大化
        btn_fullpm.setOnClickListener( new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// In normal mode the first press asks about always-maximise if that setting is
				// "0"; the image is stretched in either case.
				if(fulltag.equals("0")){
					if(myApp.getcttomax().equals("0")){
						xgcttomax();
					};
					imgtofull();
					btn_fullpm.setBackgroundResource(R.drawable.ico_minpm);
					
				}
				else if(fulltag.equals("1")){
					imgtomin();
					btn_fullpm.setBackgroundResource(R.drawable.ico_fullpm);
				}
				
			}  
        });  
        
        // A saved "1" opens straight into full-screen mode; a "0" makes onCreate end by showing
        // the maximise dialog.
        if(myApp.getcttomax().equals("1")){
        	imgtofull();
            fulltag="1";
        };
        
        //首次进入时显示拍照提示
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        String name=sp.getString("photohint", "");
        // The default is "", so the hint shows only when "0" was stored earlier; storing "1" stops
        // it from showing again.
        if(name.equals("0")){
            SharedPreferences.Editor editorapp=sp.edit();
        	editorapp.putString("photohint", "1");
        	editorapp.apply();
        	
        	showphotohine();
        };
        
        if(myApp.getcttomax().equals("0")){
			xgcttomax();
		};
	}
	
	  /**
	   * Shows a full-screen dialog whose checkbox starts checked. OK with the box checked stores
	   * "1" in MyApp and stretches the image at once; OK unchecked stores "0" and leaves the image
	   * as it is; Cancel only closes the dialog.
	   */
	  public void xgcttomax() {
			mVibrator01.vibrate(new long[] {30,30,0,0},-1);

       	 final Dialog exitDialog=new Dialog(ShowPicActivity.this,android.R.style.Theme_Translucent_NoTitleBar);
      	 exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      	 exitDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
  				WindowManager.LayoutParams.FLAG_FULLSCREEN);
       	 exitDialog.setContentView(R.layout.cttomax);
	        
	     Button btn_exit_cancel=(Button)exitDialog.findViewById(R.id.btn_tomax_cancel);
	     Button btn_exit_ok=(Button)exitDialog.findViewById(R.id.btn_tomax_ok);
	     final CheckBox ckbox_alwaysmax=(CheckBox)exitDialog.findViewById(R.id.ckbox_alwaysmax);
	     ckbox_alwaysmax.setChecked(true);
	        
	        
	     btn_exit_ok.setOnClickListener(new Button.OnClickListener(){ 
				@Override
				public void onClick(View v) {
			
					if(ckbox_alwaysmax.isChecked()){
						myApp.secttomax("1");
						imgtofull();
						fulltag="1";
					}
					else {
						myApp.secttomax("0");
					}
					exitDialog.dismiss();
				}   
		        
		    });       
	        
	        btn_exit_cancel.setOnClickListener(new Button.OnClickListener(){ 
				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
				}   
		        
		    });       
	        
	        
	        exitDialog.show();         
		
		}
	
	/**
	 * Click handler for the three pen buttons: each one picks a width and moves the indicator
	 * background, and any other view keeps the current width.
	 */
	public void setpenwidth(View view){
		 mVibrator01.vibrate(new long[] {30,30,0,0},-1);
			
		 switch (view.getId()) { 
         case R.id.btn_ctedit_pen_xi: 
          	paintw=paintx;
          	lay_ctedit_pen.setBackgroundResource(R.drawable.ico_2zhi_left);
             break; 
         case R.id.btn_ctedit_pen_zhong: 
          	paintw=paintm;
          	lay_ctedit_pen.setBackgroundResource(R.drawable.ico_2zhi_middle);
             break; 
         case R.id.btn_ctedit_pen_cuo: 
          	paintw=paintc;
          	lay_ctedit_pen.setBackgroundResource(R.drawable.ico_2zhi_right);
             break; 
         default: 
             break;
         }
          	
         // A fresh Paint is built rather than the old one changed, so paths saved earlier keep the
         // width they were drawn with when undo replays them.
         mPaint = new Paint();
         mPaint.setAntiAlias(true);//抗锯齿
         mPaint.setDither(true);//有抖动
         mPaint.setColor(Color.WHITE );//画笔以白色画
         mPaint.setStyle(Paint.Style.STROKE);//绘图风格
         mPaint.setStrokeJoin(Paint.Join.ROUND);//画笔和画笔之间的衔接
         mPaint.setStrokeCap(Paint.Cap.ROUND);//画笔的开始和结束
         mPaint.setStrokeWidth(paintw);//笔宽
         
         mCanvas.drawBitmap(bitmap, matrix, mPaint);
         ivPic.setImageBitmap(bitmap);
         ivPic.setOnClickListener(this);
	}
	
	/**
	 * Drops the newest saved path and rebuilds bitmap from scratch: a new blank bitmap, bitmap00
	 * drawn in, then each remaining path drawn with its own paint. With no saved paths it only
	 * vibrates.
	 */
	public void undo(View view){
		
		mVibrator01.vibrate(new long[] {30,30,0,0},-1);
    	System.out.println(drawsavePath.size()+"--------------");
    	if(drawsavePath!=null && drawsavePath.size()>0){

            // The new bitmap takes its size from bitmap00, so after a mode change the rebuilt
            // image has the current stretched or normal height.
            bitmap = Bitmap.createBitmap(bitmap00.getWidth(),bitmap00.getHeight(), bitmap00.getConfig());           
    		mCanvas = new Canvas(bitmap);//所有mCanvas画的东西都被保存在了bitmap中
    		mPaint = new Paint();
    		mPaint.setAntiAlias(true);
    		mPaint.setDither(true);
    		mPaint.setColor(Color.WHITE);
    		mPaint.setStyle(Paint.Style.STROKE);
    		mPaint.setStrokeJoin(Paint.Join.ROUND);
    		mPaint.setStrokeCap(Paint.Cap.ROUND);
            
      		mPaint.setStrokeWidth(paintw);//笔宽

    		mCanvas.drawBitmap(bitmap00, matrix, mPaint);
    		DrawPath path = drawsavePath.get(drawsavePath.size() - 1);
    		drawsavePath.remove(drawsavePath.size() - 1);
    		Iterator<DrawPath> iter = drawsavePath.iterator();
    		while (iter.hasNext()) {
    			DrawPath dp = iter.next();
    			mCanvas.drawPath(dp.path, dp.paint);
    		}
    		ivPic.invalidate();//在这里请求ivPic进行重绘，异步调用onDraw
            ivPic.setImageBitmap(bitmap);
            ivPic.setOnClickListener(this);
    		
   	}
	}



	/**
	 * Starts a new path at the touch point and records it as the anchor for the first curve
	 * segment.
	 */
	private void touch_start(float x, float y) {
		mPath.reset();//清空路径原点归位
		mPath.moveTo(x, y);//将下一次的操作的起点移到(x,y)点
		mX = x;//纪录当前的位置,以便第二次动的时候画二次贝塞尔曲线以此为起点位置
		mY = y;
	}

	/**
	 * Each accepted move adds a quadratic curve whose control point is the previous anchor and
	 * whose end is the midpoint toward the finger, which smooths the line. The path so far is
	 * drawn into bitmap at every step, so the stroke shows while the finger moves.
	 */
	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {			
		   mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);//上一次记录的点为起点，同时为控制点，这一次的点（（x+mX）/2,(y+mY)/2）为终点画二次贝塞尔曲线
		   mX = x;
		   // With the checkbox checked the anchor keeps the down y, so each segment ends halfway
		   // between that row and the finger; a finger 40 px below the start gives segment ends
		   // only 20 px below.
		   if (ckbox_tm_y.isChecked()){
			   mY=ceshiy;
		  
		       }else{
		       mY = y;	
		       }
		   
		   mCanvas.drawBitmap(bitmap, 0, 0, mPaint); 	   
		   
		   if(mPath != null){
			   mCanvas.drawPath(mPath, mPaint);
		   }
		}	
    }

	private void touch_up() {
		mPath.lineTo(mX, mY);
        //画完以后均要反映在mCanvas上，而不是mPath，这样可以显得mPath是一个“临时变量”
		mCanvas.drawPath(mPath, mPaint);
		drawsavePath.add(dp);
		mPath = null;
	}
	
	/**
	 * Returns true for every event, which consumes it, so ivPic's click listener never runs for
	 * these touches.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		
		int action = event.getAction();//得到事件类型
		float x = event.getX();
		float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Each stroke gets a new Path and DrawPath holding the Paint in use at touch down; the
			// path object keeps growing through the moves and is saved on release.
			mPath = new Path();
			dp = new DrawPath();
			dp.path = mPath;
			dp.paint = mPaint;
			touch_start(x, y);
			ceshiy=y;
			ivPic.invalidate();
			
			// The first touch reveals the pin checkbox and redraw button and hides the extra-photo
			// and full-screen buttons, which no touch event shows again.
			ckbox_tm_y.setVisibility(View.VISIBLE);
			
			tv_tm_y.setVisibility(View.VISIBLE);
			
			btn_up.setVisibility(View.INVISIBLE);
			btn_redraw.setVisibility(View.VISIBLE);
			
			btn_fullpm.setVisibility(View.INVISIBLE);
			
			break;
		case MotionEvent.ACTION_MOVE:

            //在触摸屏上拉动时图象的变化
			touch_move(x, y);
			ivPic.invalidate();
			
			break;
		case MotionEvent.ACTION_UP:
			
		// Closes the stroke to the last anchor, commits it to bitmap and saves it for undo; mPath
		// is then cleared until the next ACTION_DOWN.
		mPath.lineTo(mX, mY);
	    //画完以后均要反映在mCanvas上，而不是mPath，这样可以显得mPath是一个“临时变量”
		mCanvas.drawPath(mPath, mPaint);
		drawsavePath.add(dp);
		mPath = null;
		ivPic.invalidate();

		break;
		default:
		break;
        }
		return true;
	}
	
	/**
	 * Like imgtomin, but it only rescales the two bitmaps and leaves mCanvas, the pen and the
	 * matrix unchanged; tijiao calls it so exports come out at the unstretched height.
	 */
	public void imgtomintosave(){
		
		mVibrator01.vibrate(new long[] {30,30,0,0},-1);

        Matrix matrixlist = new Matrix();

		if(imgfullrate!=1){
            //还原为缩放前的高度
			imgfullrate=1000/imgfullrate/1000;	
			
			matrixlist.postScale(1,imgfullrate);
          	bitmap00 = Bitmap.createBitmap(bitmap00, 0, 0, bitmap00.getWidth(), bitmap00.getHeight(), matrixlist, true);
          	bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrixlist, true);
            ivPic.setImageBitmap(bitmap);
            imgfullrate=1;
		}
		fulltag="0";

	}
	
	/**
	 * Undoes the vertical stretch on bitmap00 and bitmap, keeping the strokes, and points mCanvas
	 * at the new bitmap with a medium pen. When no stretch is active, only fulltag changes.
	 */
	public void imgtomin(){
		mVibrator01.vibrate(new long[] {30,30,0,0},-1);

        Matrix matrixlist = new Matrix();

		if(imgfullrate!=1){
            //还原为缩放前的高度
			imgfullrate=1000/imgfullrate/1000;	
			
			matrixlist.postScale(1,imgfullrate);
          	bitmap00 = Bitmap.createBitmap(bitmap00, 0, 0, bitmap00.getWidth(), bitmap00.getHeight(), matrixlist, true);
          	bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrixlist, true);
          	imgfullrate=1;
          	mCanvas = new Canvas(bitmap);//所有mCanvas画的东西都被保存在了bitmap中

          	//带画笔-------------------------------------------------------------------------------------------------
    		mPaint = new Paint();
    		mPaint.setAntiAlias(true);
    		mPaint.setDither(true);
    		mPaint.setColor(Color.WHITE);
    		mPaint.setStyle(Paint.Style.STROKE);
    		mPaint.setStrokeJoin(Paint.Join.ROUND);
    		mPaint.setStrokeCap(Paint.Cap.ROUND);
            paintw=paintm;
    		mPaint.setStrokeWidth(paintw);//笔宽
    		lay_ctedit_pen.setBackgroundResource(R.drawable.ico_2zhi_middle);

            matrix = new Matrix();
            // Draws the base over the rescaled bitmap, so strokes that were already in bitmap stay
            // only where the base does not cover them.
            mCanvas.drawBitmap(bitmap00, matrix, paint);
            ivPic.setImageBitmap(bitmap);
            ivPic.setOnClickListener(this);
		}
		fulltag="0";

	}
	
	/**
	 * Enters full-screen mode: rebuilds bitmap00 from the original photo, stretched vertically
	 * when it is shorter than the display height minus the title bar, gives it a new blank drawing
	 * bitmap and switches to the thick pen. Strokes drawn earlier are not copied into the new
	 * bitmap.
	 */
	public void imgtofull(){

		mVibrator01.vibrate(new long[] {30,30,0,0},-1);

        // A stored value of 50 is replaced by the measured title bar height before it is
        // subtracted from the display height, once the title bar has been measured (inside
        // onCreate it is not yet, and 50 is used).
        if(myApp.getgdvalue()==50&&rlay_titlebar.getMeasuredHeight()>0){
        	myApp.setgdvalue(rlay_titlebar.getMeasuredHeight());
        }
        int pmgd=display.getHeight()-myApp.getgdvalue();
		
		Matrix matrixlist = new Matrix();

		if(alteredBitmap.getHeight()<pmgd){
            //图像高度不足时纵向拉伸以填满屏幕
			imgfullrate=pmgd*1000/alteredBitmap.getHeight();	
			imgfullrate=imgfullrate/1000;
			matrixlist.postScale(1,imgfullrate);
		}
       	
		bitmap00 = Bitmap.createBitmap(alteredBitmap, 0, 0, alteredBitmap.getWidth(), alteredBitmap.getHeight(), matrixlist, true);
       	bitmap=Bitmap.createBitmap(bitmap00.getWidth(),bitmap00.getHeight(), bitmap00.getConfig());
        mCanvas = new Canvas(bitmap);//所有mCanvas画的东西都被保存在了bitmap中

      //带画笔-------------------------------------------------------------------------------------------------
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
        paintw=paintc;
		mPaint.setStrokeWidth(paintw);//笔宽
		lay_ctedit_pen.setBackgroundResource(R.drawable.ico_2zhi_right);

        matrix = new Matrix();
        mCanvas.drawBitmap(bitmap00, matrix, paint);
        ivPic.setImageBitmap(bitmap);
        ivPic.setOnClickListener(this);

        fulltag="1";
	}
	  
		//图片处理线程
	class imgbwxg extends AsyncTask<Integer,Integer,String> {
			  private ImageView img2hb;
			  private ProgressBar pgb_1;
			
			  public imgbwxg(ImageView img2hb,ProgressBar pgb_1){
				  this.img2hb=img2hb;
				  this.pgb_1=pgb_1;
			  }
			  
			@Override
				protected void onPreExecute() {
				
				}
				
				@Override
				protected String doInBackground(Integer... params) {
					
                    //图像预处理 bitmapto2为二值化后的图像
				    bitmapto2=imagedeal.newgray2Binary(bitmap, tzfz_progress);
					return params[0]+"";
				}
				
				@Override
				protected void onPostExecute(String result) {
					img2hb.setImageBitmap(bitmapto2);	
					
					
					pgb_1.setVisibility(View.INVISIBLE);
					
					myApp.setdbdvalue(tzfz_progress);
				}
				
			    @Override    
			    protected void onProgressUpdate(Integer... values) { 
			    }  

			}
	  

	/**
	 * Restores the unstretched height, then saves two images to MyApp under "phototitle" and
	 * "photodaan" and opens ctedit. Any other photo type only restores the height.
	 */
	public void tijiao(View view){
		
		mVibrator01.vibrate(new long[] {30,30,0,0},-1);
		
		imgtomintosave();		

		Log.i("aaaa","aa:"+photoseltype);
		
		// For "xiaoti" the painted bitmap becomes "phototitle" and the unpainted base becomes
		// "photodaan".
		if(photoseltype.equals("xiaoti")){
			
			Log.i("photoseltype","xiaoti");
			
		//题目原图
        	int width00=bitmap00.getWidth();
    		int height00=bitmap00.getHeight();
    		
    		Matrix matrix00 = new Matrix();
    		
    		if(width00>uploadwidth){
    			// Integer division first: 1024000/2048 gives 500, so the scale is 0.5;
    			// 1024000/1500 gives 682, a scale of 0.682.
    			float scaleRate00=uploadwidth*1000/width00;
    			scaleRate00=scaleRate00/1000;	
    			matrix00.postScale(scaleRate00, scaleRate00);
    			
    		}
    		
		//答案涂抹
    		int width=bitmap.getWidth();
    		int height=bitmap.getHeight();
    
    		Matrix matrix = new Matrix();		    		
    			
    		if(width>uploadwidth){
    			float scaleRate=uploadwidth*1000/width;
    			scaleRate=scaleRate/1000;	
    			matrix.postScale(scaleRate, scaleRate);
    			
    		}
    		
    	 	Bitmap newIcontimu = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    	 	Bitmap newIcondaan = Bitmap.createBitmap(bitmap00, 0, 0, width00, height00, matrix00, true);
        	
        	myApp.setBitmap(newIcontimu, "phototitle");
        	myApp.setBitmap(newIcondaan, "photodaan");	    			
			
			Intent intent = new Intent(ShowPicActivity.this,ctedit.class);
			startActivity(intent);
			finish();		    	
			
		}else if(photoseltype.equals("dati")){
		
			Log.i("photoseltype","dati");
			
			//答案涂抹
	    		int width=bitmap.getWidth();
	    		int height=bitmap.getHeight();
	    
	    		matrix = new Matrix();		    		
	    			
	    		if(width>=uploadwidth){
	    			float scaleRate=uploadwidth*1000/width;
	    			scaleRate=scaleRate/1000;	
	    			matrix.postScale(scaleRate, scaleRate);	    			
	    		}
			
		//答案原文
	        	int width2=bitmapdatida.getWidth();
	    		int height2=bitmapdatida.getHeight();
	    		
	    		matrix2 = new Matrix();
	    		
	    		if(width2>=uploadwidth){
	    			float scaleRate2=uploadwidth*1000/width2;
	    			scaleRate2=scaleRate2/1000;	
	    			matrix2.postScale(scaleRate2, scaleRate2);	    			
	    		}
	    		
	    	 	Bitmap newIcontimu = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	    	 	Bitmap newIcondaan = Bitmap.createBitmap(bitmapdatida, 0, 0, width2, height2, matrix2, true);
	        	
	        	myApp.setBitmap(newIcontimu, "phototitle");
	        	myApp.setBitmap(newIcondaan, "photodaan");	    			
				
				Intent intent = new Intent(ShowPicActivity.this,ctedit.class);
				startActivity(intent);
				finish();
		}
	}
	
	  /**
	   * Fades the view out and back in over one second per pass; a repeat count of 3 with REVERSE
	   * gives four passes, so it blinks for four seconds and ends fully visible.
	   */
	  private void startFlick(View view) {
			if (null == view) {
				return;
			}
			Animation alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setDuration(1000);
			alphaAnimation.setInterpolator(new LinearInterpolator());
			alphaAnimation.setRepeatCount(3);
			alphaAnimation.setRepeatMode(Animation.REVERSE);
			view.startAnimation(alphaAnimation);
		}
		
		private void stopFlick(View view) {
			if (view == null) {
				return;
			}
			view.clearAnimation();
		}

		/**
		 * Registered on ivPic, but does nothing.
		 */
		@Override
		public void onClick(View v) {
		}


		/**
		 * Asks for confirmation; on confirm it restores the normal height, marks an added photo in
		 * MyApp and stores the painted bitmap as the new "photoyt", so the strokes become part of
		 * the base image when this screen opens again. The MyApp photojr flag picks photophone or
		 * photo as the camera screen.
		 */
		public void photoaddnew(View view) {	
			mVibrator01.vibrate(new long[] {30,30,0,0},-1);
			
        	new AlertDialog.Builder(this)
        	.setIcon(R.drawable.ico_pcttx).setTitle("提示").setMessage("是否 补拍一张?")
        	.setNegativeButton("取消",
        	new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int which) {

        		}
        	})
        	.setPositiveButton("补拍",
        	new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int whichButton)
        		{
        			imgtomin();
        			myApp.setphotoadd("1");

                	// Copied through the field matrix, which is identity unless the "dati" branch
                	// of tijiao replaced it.
                	Bitmap newIcon2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                	myApp.setBitmap(newIcon2, "photoyt");
        			Intent intent=null;
        			if(myApp.getphotojr().equals("1")){
      				  	intent = new Intent(ShowPicActivity.this,photophone.class) ; 
          			}else  {
        				intent = new Intent(ShowPicActivity.this,photo.class) ; 
        			}

      			  	Bundle b=new Bundle();
      		        b.putString("sfphoto","photonow" );
      			  	intent.putExtras(b);
        			startActivity(intent);
        			
        			finish();//关闭当前Activity 
        			
        		}
        	
        	}).show();
        	
			
		}
		
		
	    /**
	     * Full-screen one-time tip dialog; its single button only closes it.
	     */
	    private void showphotohine() {
	       	 final Dialog msbDialog=new Dialog(ShowPicActivity.this,android.R.style.Theme_Translucent_NoTitleBar);
	         msbDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	         msbDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	  				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	         msbDialog.setContentView(R.layout.photo_hint);
		        
		     Button btnfx=(Button)msbDialog.findViewById(R.id.btn_photo_zdl);
		     btnfx.setOnClickListener(new Button.OnClickListener(){ 
		 		@Override
		 		public void onClick(View v) {
					msbDialog.dismiss();
		 		}   
		     });             
		     msbDialog.show();         
	            
	    }
	    
	    /**
	     * Timer used only to hide the hint text once the time is up.
	     */
	    class TimeCount extends CountDownTimer {
	        public TimeCount(long millisInFuture, long countDownInterval) {
	            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
	        }
	    
	        @Override
	        public void onFinish() {//计时完毕时触发
	    		// Shrinks the hint to 20% about its own centre over one second; the view is set
	    		// invisible in the same call.
	    		AnimationSet animationSet = new AnimationSet(true);
	    		
	    		//缩放动画
	    		ScaleAnimation scaleanimation = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f,
	  	              Animation.RELATIVE_TO_SELF, 0.5f,
	  	              Animation.RELATIVE_TO_SELF,0.5f);
	    		animationSet.addAnimation(scaleanimation);
	    		animationSet.setDuration(1000);
	    		
                tv_tishi.startAnimation(animationSet);
                
                tv_tishi.setVisibility(View.INVISIBLE);
	        }
	        @Override
	        public void onTick(long millisUntilFinished) {//计时过程显示
	        }
	    }
}
