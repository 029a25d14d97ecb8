/*
 * Runs a full-screen capture screen on the legacy Camera API. A SurfaceView shows the preview, and
 * the shutter auto-focuses and takes a JPEG; an image picked from the gallery can be used instead,
 * and either result is scaled to the screen and shown in a CropImageView. The crop buttons hand
 * cropped bitmaps to the MyApp application object under the keys "photoyt" and "photodaan" and
 * then open ShowPicActivity; "dati" mode gathers two crops, tracked by photostatus and datitag,
 * while "xiaoti" mode needs one. The camera is opened in onResume and released in onPause, and the
 * SurfaceHolder callbacks attach it and start the preview in between. A light sensor listener
 * fades the torch button in dim light, an orientation listener swaps the shutter icon and shows a
 * level hint when the phone is tilted, and setup or focus errors switch to the photophone
 * activity.
 */
package com.example.myerrortopic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.util.List;

/**
 * The activity registers itself on the preview SurfaceHolder, so surface creation and size changes
 * decide when an open camera gets its display and starts previewing.
 */
public class photo extends Activity implements SurfaceHolder.Callback{
	
    /**
     * Opened in onResume and set to null in onPause or after a failed preview start; the surface
     * callbacks and the shutter handler check it for null before use.
     */
    private Camera camera;// 相机Camera实例
    private RelativeLayout croplayout;
    private CropImageView cropImageView;
    private ImageView imgfocus;
    private int ysw=0;//预览宽度
    private int ysh=0;//预览高度
    /**
     * Holds the latest image shown for cropping, replaced by each gallery pick and by each
     * captured JPEG after scaling.
     */
    private Bitmap bitmap;
    private MyApp myApp;
    /**
     * Counts "dati" crops saved; when it reaches 2 the screen moves on. A retake resets it only
     * while datitag is still empty.
     */
    private int photostatus=0;//拍摄完成状态
    private int focuscs=0;//检测对焦次数
	private Bundle bundle = null;
	private Button btn_takenewphoto,btn_openlight,btn_photo_type;
	private Button btncropnewphoto,btncropnewphototm,btncropnewphotoda;
	/**
	 * Empty until the first "dati" crop is saved, then names the crop still outstanding: saving
	 * the "photoyt" crop sets "newdaan" and saving the "photodaan" crop sets "newtimu". It selects
	 * the hint text after capture and which crop buttons restbtncorpico shows.
	 */
	private String datitag="";//newtimu题目 newdaan答案
	/**
	 * The gallery Uri is handed to MyApp only when this equals "fixphoto".
	 */
	private String fixphoto="unfixphoto";
    private SensorManager sm;
    private SensorManager sm_ori;
    private Sensor ligthSensor;
    private Sensor orisensor;
    private MySensorListener lightsl;
    private MySensorListener_ori orisl;
    private TextView tv_tishi;
    /**
     * Set by the torch button and reset to "0" after each capture; the light sensor fades the
     * torch button only while it is "0".
     */
    private String lightstatus="0";//0 off 1 on
    private String phototype="xiaoti";//xiaoti题目
    /**
     * Remembers the shutter icon last applied, so the orientation listener changes the background
     * only when the tilt state changes, not on every sensor event.
     */
    private String photoicostatus="icomiddle";//拍照ico状态
    /**
     * Plays the same role as photoicostatus for the roll threshold that shows or clears the level
     * hint.
     */
    private String phototypestatus="icook";//拍照往上摇或者往旁边摇状态icon改变
    /**
     * Reused by the JPEG callback to switch the flash off after capture.
     */
    private Camera.Parameters parameters = null;
    
    /**
     * Hides the hint text five seconds after each start; it is restarted after each capture.
     */
    private TimeCount timehidetish;
    /**
     * Stays "0" until the hint timer first finishes; the orientation listener shows its level
     * hints only after that.
     */
    private String jdtag="0";//自对焦标签1启动
    
    /**
     * Screen size in pixels, filled in onCreate and used as the target for decoding, scaling and
     * picture size choice.
     */
    private int pmwidth=0,pmheight=0;//屏幕宽高
    private int rephotocs=0;//补拍次数
	/**
	 * Passed for both sides of the crop frame, so the requested ratio is 1:1.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
    
	  /** Called when the activity is first created. */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // requestWindowFeature has to run before setContentView, otherwise Android throws.
	        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题 
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN); //设置全屏
	        
	        setContentView(R.layout.photo);
	        myApp=(MyApp) this.getApplication();
			
			WindowManager wm=(WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
			
			// The hint dialog appears only when the stored "photohint" value is exactly "0"; a
			// missing key reads as "" and shows nothing.
			SharedPreferences mysharedPreferences= getSharedPreferences("userInfo",Activity.MODE_PRIVATE);
			String photohint = mysharedPreferences.getString("photohint", "");
			
			if(photohint.equals("0"))
			{
			 showphotohine();
			}

			
			  DisplayMetrics outMetrics = new DisplayMetrics();  
			   
			  wm.getDefaultDisplay().getMetrics(outMetrics);  
			   
			  pmwidth = outMetrics.widthPixels;  
			  pmheight= outMetrics.heightPixels;  

	      cropImageView = (CropImageView) findViewById(R.id.CropImageView);
	      cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
	       croplayout=(RelativeLayout) findViewById(R.id.buttonLayout);
	       imgfocus =(ImageView) findViewById(R.id.img_focus);
	       btn_takenewphoto=(Button) findViewById(R.id.takepicture);
	       btn_openlight=(Button) findViewById(R.id.btn_openlight);
	       
	       // Starts the shutter fade loop (six one-second passes, see startFlick) as soon as the
	       // screen opens.
	       startFlick(btn_takenewphoto);
	       
	       btncropnewphoto=(Button) findViewById(R.id.cropnewphoto);
	       btncropnewphototm=(Button) findViewById(R.id.cropnewphototm);
	       btncropnewphotoda=(Button) findViewById(R.id.cropnewphotoda);
	       btn_photo_type=(Button) findViewById(R.id.btn_photo_type);
	       tv_tishi=(TextView) findViewById(R.id.tv_tishi);
	       // Total and interval are both 5000 ms, so onFinish fires about five seconds after each
	       // start().
	       timehidetish=new TimeCount(5000,5000);
	        
	       // Both the field and MyApp start in "xiaoti" mode; the mode toggle writes both, and the
	       // capture hint and restbtncorpico read MyApp, so the two must stay in step.
	       photostatus=0;
	       myApp.setphototype("xiaoti");

	       // Any exception in the surface or sensor setup lands in the catch, which switches to
	       // photophone and closes this screen.
	       try {
	            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
	            // Push buffers were required for camera preview on old Android versions; later
	            // versions ignore the setting.
	            surfaceView.getHolder().setType(
	                    SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	            surfaceView.getHolder().setFixedSize(176, 144); // 设置Surface分辨率
	            surfaceView.getHolder().setKeepScreenOn(true);// 屏幕常亮
	            surfaceView.setFocusable(true);
	            // From here surfaceCreated and surfaceChanged attach the camera, but only if
	            // onResume has already opened it.
	            surfaceView.getHolder().addCallback(this);
	            
	            // Hides the two "dati" crop buttons to match the initial "xiaoti" mode.
	            restbtncorpico();
	            timehidetish.start();
	            getDefaultCameraId() ;
	            
	        //传感器
	            sm = (SensorManager) getSystemService(SENSOR_SERVICE);
	            // The same system service is fetched twice; each listener is unregistered through
	            // its own reference, both in onDestroy and in the "xiaoti" crop handler.
	            sm_ori = (SensorManager) getSystemService(SENSOR_SERVICE);
	            //光
	            ligthSensor= sm.getDefaultSensor(Sensor.TYPE_LIGHT);
	            orisensor=sm_ori.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	            //监听
	            lightsl=new MySensorListener();
	            orisl=new MySensorListener_ori();
	            
	            sm.registerListener(lightsl, ligthSensor,SensorManager.SENSOR_DELAY_NORMAL);
	            // The orientation listener gets updates at the faster game rate, while the light
	            // listener uses the normal rate.
	            sm_ori.registerListener(orisl, orisensor,SensorManager.SENSOR_DELAY_GAME);
	        }
	        catch (Exception ex) {
	        // Sets MyApp's photojr to "1" before switching to photophone with an empty extras
	        // bundle.
	        Toast.makeText(getApplicationContext(), "启动相机出错!", Toast.LENGTH_LONG).show();
	        myApp.setphotojr("1");
	        
	        Intent intent = new Intent();  
            intent.setClass(this, photophone.class);  
            Bundle b=new Bundle(); 
            intent.putExtras(b);  
            startActivity(intent); 
            this.finish();  
	        }
	    }
	    
	    	    /**
	    	     * Receives the gallery pick started by btn_takentuku_onclick with request code 0;
	    	     * a cancelled pick or any other code leaves the screen unchanged.
	    	     */
	    	    protected void onActivityResult(int requestCode, int resultCode,
	    	            Intent data) {
	    	        if (resultCode == RESULT_OK)// 判断输出状态成功和成功的条件
	    	        {
	    	            ContentResolver resolver = getContentResolver();
	    	            
	    	            if (requestCode == 0) {
	    	                try {
	    	                     
	    	                    // 获得图片的uri
	    	                    Uri originalUri = data.getData();
	    	                    if(fixphoto.equals("fixphoto"))
	    	                    {
	    	                         myApp.setphotourl(originalUri);
	    	                        
	    	                    }
	    	          

	    	                       
	    	                    // getBitmap decodes the full image; a null Intent, an unreadable
	    	                    // Uri or a decode failure all end in the catch with a toast.
	    	                    bitmap = MediaStore.Images.Media.getBitmap(resolver,originalUri);//转成位图  
	    	                    
	    	                    Matrix matrix = new Matrix();
	    		                matrix.setRotate(0);
	    		                
	    		                // Each factor fits one screen side and is truncated to one decimal
	    		                // by integer math: pmwidth 1080 and an image 4000 wide give
	    		                // 10800/4000 = 2, so 0.2. The two factors generally differ, so the
	    		                // image is stretched to the screen shape, and no rotation is
	    		                // applied.
	    		                float scw=pmwidth*10/bitmap.getWidth()/10f;
	    		                float sch=pmheight*10/bitmap.getHeight()/10f;
	    		                
	    		                // 放大缩小图片  
	    		                matrix.postScale(scw, sch);  
	    		                 
	    		                // The filter flag smooths the scaled pixels; the result replaces
	    		                // bitmap.
	    		                bitmap= Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
	    	                    // The crop overlay and view become visible only after a successful
	    	                    // decode and scale.
	    	                    croplayout.setVisibility(View.VISIBLE);
	    	                    cropImageView.setVisibility(View.VISIBLE);

			                    cropImageView.setImageBitmap(bitmap);

	    	               
	    	                } catch (Exception e) {
	    	                    // 读取图片失败（含无法解码）时提示
	    	                    Toast.makeText(getApplicationContext(), "读取图片失败", Toast.LENGTH_LONG).show();
	    	                }
	    	            }
	    	            
	    	        }
	        }

	    /**
	     * Toggles between "xiaoti" and "dati", writing the new mode to MyApp and the field,
	     * changing the icon and fading the crop button to use first; restbtncorpico then applies
	     * the matching crop button visibility.
	     */
	    public void btn_phototypeonclick(View view)
	    {
	 
	    	if(phototype.equals("xiaoti"))
	    	{
	    	
	    		myApp.setphototype("dati");
	    		phototype="dati";
	    		
		    	btn_photo_type.setBackgroundResource(R.drawable.ico_phototype_dati);
		    	
		    	startFlick(btncropnewphototm);
		    	stopFlick(btncropnewphoto);

	    	}
	    	else
	    	{
	    	
	    		myApp.setphototype("xiaoti");
	    		phototype="xiaoti";
	    		btn_photo_type.setBackgroundResource(R.drawable.ico_phototype_xiaoti);
	    		
	    		startFlick(btncropnewphoto);
	    	}
	    	restbtncorpico();
	    }
	    
	    
	    /**
	     * 拍照按钮
	     * @param view
	     */
	    
	    public void btn_takephoto_Onclick(View view) {//拍照按钮
	    	
	        // Focus and capture are chained: autoFocus is requested here and the picture is taken
	        // inside its callback. Nothing happens while the camera is closed.
	        try {
	            if (camera != null) {
	                Log.i("takepicture:", "相机 ok");

	            	 //启动对焦
	        		focuscs++;
	                 
	                
	                imgfocus.setVisibility(View.VISIBLE);
	            	
		        	imgfocus.setImageResource(R.drawable.focusb);
	            	
	                	// The callback takes the picture whether or not focus succeeded, unlike
	                	// qidongduijiao, which only shows the outcome.
	                	camera.autoFocus(new Camera.AutoFocusCallback() {
	                		@SuppressLint("NewApi") 
	                    public void onAutoFocus(boolean success, final Camera camera) {
		                            camera.cancelAutoFocus();
		                            imgfocus.setImageResource(R.drawable.focusa);
		                            // Hides the focus icon 300 ms after focus completes, using a
		                            // Handler on the callback's thread.
		                            new Handler().postDelayed(new Runnable(){   
		  	        	              public void run() {   
		  	        	            	  imgfocus.setVisibility(View.INVISIBLE);
		  	        	              }   
		  	        	         }, 300); 
			                        
			                        //对焦回调后拍摄照片
			                        setPicturePix();
			                        // setPicturePix runs first so the JPEG arrives at the size
			                        // chosen by getPictureSize. The bytes are delivered later to
			                        // mJpeg, which decodes, rotates, scales and shows them for
			                        // cropping; no raw callback is requested.
			                        camera.takePicture(mShutter, null, mJpeg);
			                        tv_tishi.setVisibility(View.VISIBLE);
			                        
			                    	// The hint follows MyApp's mode and, in "dati" mode, the crop
			                    	// still outstanding.
			                    	if(myApp.getphototype().equals("xiaoti"))
			                    	{
			                    		tv_tishi.setText("剪取错题部分");
			                    	}
			                    	else
			                    	{
			                    		if(datitag.equals("newtimu"))
			                    		{
			                    			
			                        		tv_tishi.setText("剪取题目");
			                    		}
			                    		else if(datitag.equals("newdaan"))
			                    		{
			                    			
			                        		tv_tishi.setText("剪取答案");
			                    		}
			                    		else
			                    		{
			                    			
			                        		tv_tishi.setText("分别剪取题目和答案部分");
			                    		}
			                    	}
			                    	
			                    	// Restarting the timer hides the hint five seconds after this
			                    	// capture.
			                    	timehidetish.start();
			                    	stopFlick(btn_takenewphoto);				                                           
		                            camera.cancelAutoFocus(); //只有加了这句，才可以连续调用
	                        }
	                    
	                });
	            }
	        } catch (Exception e) {
	        	// Exceptions here can only come from the code inside the null check, so camera is
	        	// open when it is released below; errors raised later inside the focus callback do
	        	// not reach this catch.
	        	Toast.makeText(getApplicationContext(), "对焦失败，建议使用兼容模式!", Toast.LENGTH_LONG).show();   
	        	
	        	imgfocus.setVisibility(View.INVISIBLE);
	        	
	            Intent intent = new Intent();  
	            intent.setClass(this, photophone.class);  
	            Bundle b=new Bundle(); 
	            intent.putExtras(b);  
	            startActivity(intent);  
	            camera.release();
				camera= null;
	            this.finish();  
	            
	        }

	    }
	    
	    
	    /**
	     * 重拍按钮
	     * @param view
	     */
	    
	    public void btn_rephoto_Onclick(View view) {
	    	// takePicture stops the preview, so a retake restarts it and hides the crop overlay;
	    	// photostatus is reset only while no "dati" crop has been saved.
	    	croplayout.setVisibility(View.INVISIBLE);
	    	camera.startPreview();
	    	if(datitag.equals(""))
	    	{
	    	photostatus=0;
	    	}
	    }
	    /**
	     * 从图库选择图片
	     * @param view
	     */

	    public void btn_takentuku_onclick(View view) {
	    	String IMAGE_TYPE = "image/*";
	    	  final int IMAGE_CODE = 0; // 这里的IMAGE_CODE是自己任意定义的
	    	  Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
	    	  getAlbum.setType(IMAGE_TYPE);
	    	  
	    	  // Request code 0 is the one onActivityResult checks.
	    	  startActivityForResult(getAlbum, IMAGE_CODE);
	    }

	    /**
	     * 闪关灯
	     * @param view
	     */

	    public void btn_openlight_onclick(View view) {
	    
	    	// Toggles the torch through camera parameters. A null camera, or a setParameters call
	    	// that rejects the flash mode, throws into the catch, and lightstatus and the icon
	    	// then stay as they were.
	    	try{
	    		Camera.Parameters parameters = camera.getParameters();
	            
	    		if (lightstatus.equals("0"))
		          {

	    			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH); 
	    			camera.setParameters(parameters);

		            	lightstatus="1";
		            	btn_openlight.setBackgroundResource(R.drawable.ico_light_on);
		            	

		          } else{
		           

		            Camera.Parameters parameter = camera.getParameters();
		            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); 
	    			camera.setParameters(parameter);
		 	    	
		            	lightstatus="0";
		            	btn_openlight.setBackgroundResource(R.drawable.ico_light);

		          }
	    	}
	    	catch(Exception ex)
	    	{
	    		Toast.makeText(getApplicationContext(), "打开闪关灯失败", Toast.LENGTH_LONG).show();  
	    	}
	        
	    }

	    /**
	     * 返回
	     * @param view
	     */

	    public void btn_fanhui_onclick(View view) {//返回
	    
	    	// Finishing passes through onPause, which releases the camera, and onDestroy, which
	    	// unregisters the sensors.
	    	this.finish();//关闭当前页面
	        
	    }

	    /**
	     * 完成新建提。将图片截取的界面转换为绘制界面
	     * @param view
	     */


	    public void btn_corpnewphoto_Onclick(View view) {
	    	
	    	// Finishes a "xiaoti" crop. When photoadd is "0" the crop is stored on its own as
	    	// "photoyt"; otherwise it is scaled by the factors saved earlier and stacked under the
	    	// stored "photoyt" image. Either way the screen then opens ShowPicActivity and closes.
	    	Bitmap afbmp=cropImageView.getCroppedImage();
	    	
	    	if(myApp.getphotoadd().equals("0"))
	    	{
	    		
	    		// A crop narrower than the screen is enlarged to screen width, keeping its aspect,
	    		// unless that would exceed the height left after getgdvalue(). Example: pmwidth
	    		// 1080 and a 540x900 crop give 2.0; 900*2 = 1800 exceeds 1920-200 = 1720, so both
	    		// factors become 1720000/900/1000 = 1.911.
	    		if(afbmp.getWidth()<pmwidth)
	    		{
	    			
	    			 Matrix matrix = new Matrix();
	    			 float scw=pmwidth*1000/afbmp.getWidth()/1000f;
		                float sch=pmwidth*1000/afbmp.getWidth()/1000f;
		                if(afbmp.getHeight()*sch>(pmheight-myApp.getgdvalue()))
		                {

		                	scw=(pmheight-myApp.getgdvalue())*1000/afbmp.getHeight()/1000f;
			                sch=scw;
		                }
		                
		                // 放大缩小图片  
		                matrix.postScale(scw, sch);  
		                 
		               Bitmap zoomcorpimg= Bitmap.createBitmap(afbmp, 0, 0, afbmp.getWidth(),afbmp.getHeight(), matrix, true);

		    	myApp.setBitmap(zoomcorpimg,"photoyt");
		    	// The factors are saved so a later appended crop can be scaled to match; a crop at
		    	// least screen-wide keeps whatever factors were stored before.
		    	myApp.setimgsclw(scw);
		    	myApp.setimgsclh(sch);
	    		}
	    		else
	    		{
	    			myApp.setBitmap(afbmp,"photoyt");
	    		}
	    	}
	    	else
	    	{
	    		myApp.setphotoadd("1");
	    		
	    		Matrix matrix = new Matrix();
	                // The new piece uses the factors saved from the first crop, so both parts
	                // share one scale.
	                matrix.postScale(myApp.getimgsclw(), myApp.getimgsclh());  
	                 
	               afbmp= Bitmap.createBitmap(afbmp, 0, 0, afbmp.getWidth(),afbmp.getHeight(), matrix, true);
	               
	               // addBitmap allocates a fresh combined bitmap on each call; a stack taller than
	               // the free height is shrunk uniformly to fit. Example: a 1080x2400 stack with
	               // 1720 free gives 1720000/2400/1000 = 0.716.
	               if(this.addBitmap(myApp.getBitmap("photoyt"),afbmp).getHeight()>(pmheight-myApp.getgdvalue()))
	              {
	            	   
	            			 Matrix matrix2 = new Matrix();
			                float sch=(pmheight-myApp.getgdvalue())*1000/this.addBitmap(myApp.getBitmap("photoyt"),afbmp).getHeight()/1000f;
			                float scw=sch; 
		                
			                
			                // 放大缩小图片  
			                matrix2.postScale(scw, sch);  
			                 
			               Bitmap zoomcorpimg2= Bitmap.createBitmap(this.addBitmap(myApp.getBitmap("photoyt"),afbmp), 0, 0, this.addBitmap(myApp.getBitmap("photoyt"),afbmp).getWidth(),this.addBitmap(myApp.getBitmap("photoyt"),afbmp).getHeight(), matrix2, true);
	            	   myApp.setBitmap(zoomcorpimg2,"photoyt");
	            	   
	              }
	              else
	              {
	               
	               myApp.setBitmap(this.addBitmap(myApp.getBitmap("photoyt"),afbmp),"photoyt");
	              }
	               
	               // photoadd goes back to "0" so the next visit starts a fresh image.
	               myApp.setphotoadd("0");
	    	}
	    	
	    	Intent intent = new Intent(this,ShowPicActivity.class);  // 从一个activity到另一个activity
    		startActivity(intent);
    		// The listeners are unregistered here before finishing; onDestroy unregisters them
    		// again.
    		sm.unregisterListener(lightsl);
    	    sm_ori.unregisterListener(orisl);
    		this.finish();
    		
	    }
	    
	    /**
	     * 完成新建提。将图片截取的界面转换为绘制界面
	     * @param view
	     */


	    public void btn_corpnewphototm_Onclick(View view) {
	    	// Saves this crop as "photoyt" and counts it toward photostatus. On the first "dati"
	    	// crop the frame ratio is set and the other button starts fading; on the second the
	    	// screen moves to ShowPicActivity.
	    	Bitmap afbmp=cropImageView.getCroppedImage();
	    	myApp.setBitmap(afbmp,"photoyt");
			stopFlick(btncropnewphototm);
			btncropnewphototm.setVisibility(View.INVISIBLE);
			photostatus++;
			if(photostatus==2)
			{

				Intent intent = new Intent(this,ShowPicActivity.class);  // 从一个activity到另一个activity
	    		startActivity(intent);
			
				this.finish();

	    		
			}
			else
			{
				// After the first crop the frame ratio is requested again as 100:100, which is
				// still 1:1.
				cropImageView.setAspectRatio(100, 100);
				// An empty datitag means this was the first crop of the pair, so only then does
				// the other button start fading.
				if(datitag.equals(""))
				{
					startFlick(btncropnewphotoda);
				}
				
				datitag="newdaan";
			}
	    }
	    
	    /**
	     * 完成新建提。将图片截取的界面转换为绘制界面
	     * @param view
	     */


	    public void btn_corpnewphotoda_Onclick(View view) {
	    	// Mirrors btn_corpnewphototm_Onclick for the "photodaan" key. The pair can be cropped
	    	// in either order, and whichever comes second reaches photostatus 2 and opens
	    	// ShowPicActivity.
	    	Bitmap afbmp=cropImageView.getCroppedImage();
	    	myApp.setBitmap(afbmp,"photodaan");
			stopFlick(btncropnewphotoda);
			btncropnewphotoda.setVisibility(View.INVISIBLE);
			photostatus++;
			if(photostatus==2)
			{
				Intent intent = new Intent(this,ShowPicActivity.class);  // 从一个activity到另一个activity
	    		startActivity(intent);
	    		this.finish();
	    		
			}
			else
			{
				cropImageView.setAspectRatio(100, 100);
				if(datitag.equals(""))
				{
					startFlick(btncropnewphototm);	
				}
				
				datitag="newtimu";
			}
	    }
	    public void touchduijiao(View view) {
	    }
	    
	    /**
	     * Runs a focus pass without taking a picture and shows the result icon for 300 ms: focusa
	     * on success, focus_no on failure. A null or released camera throws into the catch, which
	     * just hides the icon.
	     */
	    public void qidongduijiao()
	    {
	    	try{
	    	imgfocus.setVisibility(View.VISIBLE);
        		imgfocus.setImageResource(R.drawable.focusb);
            
                	camera.autoFocus(new Camera.AutoFocusCallback() {
                		@SuppressLint("NewApi") 
                    public void onAutoFocus(boolean success, final Camera camera) {
                        if (success) {
                            	
		                            camera.cancelAutoFocus();
		                            imgfocus.setImageResource(R.drawable.focusa);
		                            new Handler().postDelayed(new Runnable(){   
		  	        	              public void run() {   
		  	        	            	  imgfocus.setVisibility(View.INVISIBLE);
		  	        	              }   
		  	        	         }, 300); 
	                        } 
                        else {

                        	Log.i("对焦:","失败");
                            imgfocus.setImageResource(R.drawable.focus_no);
                            new Handler().postDelayed(new Runnable(){   
	  	        	              public void run() {   
	  	        	            	  imgfocus.setVisibility(View.INVISIBLE);
	  	        	              }   
	  	        	         }, 300);
                        }
                    }
                });
    	}catch(Exception ex){
    		imgfocus.setVisibility(View.INVISIBLE);
    	}
    
	    }
	    /**
	     * 寻找可用的后置摄像头
	     */
	    private int getDefaultCameraId() {
	    //可用摄像头总数
	    int mNumberOfCameras = Camera.getNumberOfCameras();
	    
	    // Returns the highest-indexed back-facing camera, because the loop keeps overwriting
	    // without breaking; failing that it returns camera 0, or -1 when there is no camera.
	    // Example: front, back, back gives 2.
	    int defaultId = -1;

	    CameraInfo cameraInfo = new CameraInfo();

	        for (int i = 0; i < mNumberOfCameras; i++) {
	            Camera.getCameraInfo(i, cameraInfo);
	            if (cameraInfo.facing ==Camera.CameraInfo.CAMERA_FACING_BACK) {
	                defaultId = i;
	            }
	        }
	    if (-1 == defaultId) {
	        if (mNumberOfCameras > 0) { // If there are any cameras
	            defaultId = 0;      // take the first one
	        }
	    }
	    return defaultId;
	    }
	    
	   //获取面积最大的尺寸
	    private Size getBestSupportedSize(List<Size> sizes){
	        Size bestSize = sizes.get(0);
	        int largestArea = sizes.get(1).height * sizes.get(1).width;
	        for(Size s : sizes){
	          int area = s.width * s.height;
	          if(area > largestArea){
	          bestSize = s;
	          largestArea = area;
	          }
	        }
	      return bestSize;
	    }

	    /**
	     * 当surfaceHolder创建时，触发该回调
	     * 进而传递surfaceHolder给相机
	     */
	    @Override
	    public void surfaceCreated(SurfaceHolder holder) {
	        // If the camera is not open yet, nothing is attached; an IOException from
	        // setPreviewDisplay is only printed.
	        if (camera != null) {
	            try {
	                camera.setPreviewDisplay(holder);
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }

	    /**
	     * 当surface发生改变执行
	     */
	    @Override
	    public void surfaceChanged(SurfaceHolder holder, int format, int width,
	            int height) {
	        // Continuous-picture focus is set only when the device lists it; otherwise the current
	        // focus mode is kept. If startPreview fails, the camera is released and nulled, so
	        // later handlers find no camera.
	        if (camera != null) {
	            Parameters parameters = camera.getParameters();
	             
	            //自动聚焦（相机支持时）
	          if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
	          parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
	            camera.setParameters(parameters);  
	      
	            try {
	                camera.startPreview();
	            } catch (Exception e) {
	                if (camera != null) {
	                    camera.release();
						camera = null;
	                }
	            }
				 
	        }
	    }

	    @Override
	    public void surfaceDestroyed(SurfaceHolder holder) {
	        // Stops and releases the camera when the preview surface goes away.
	        if (camera != null) {
	            camera.stopPreview();
	            camera.release();
	        }
	    }
	    

		
		private ShutterCallback mShutter = new ShutterCallback() {  
		    public void onShutter() {  		    	
		    }  
		};
		/**
		 * Decodes in two passes: bounds only, then pixels with a sample size. The loop finds the
		 * first factor at which both sides fit the screen and then steps back one, so one side of
		 * the decode stays larger than the screen. Example: 4000x3000 against 1080x1920 stops at 4
		 * and uses 3, which the decoder rounds down to 2, giving a 2000x1500 bitmap. When the JPEG
		 * already fits, the value drops to 0 and is treated as 1.
		 */
		private PictureCallback mJpeg = new PictureCallback() {  
		    public void onPictureTaken(byte[] data, Camera camera) {  
		    	//按屏幕尺寸计算采样率，避免OOM
		    	 	int inSampleSize = 1;

				    	BitmapFactory.Options op = new BitmapFactory.Options();
				    	 
				        op.inJustDecodeBounds = true;
				        BitmapFactory.decodeByteArray(data, 0, data.length, op);
				        int rowsamplesize=op.outHeight;
					   	int colsamplesize=op.outWidth;
					   	
					   	while(colsamplesize/inSampleSize>pmwidth||rowsamplesize/inSampleSize>pmheight)
						{
					   		inSampleSize++;
						}
					   	inSampleSize--;
				        op.inJustDecodeBounds = false;
				        op.inSampleSize =inSampleSize;
				        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, op);
				        
				        Matrix matrix = new Matrix();
		                // The rotation is set before the later postScale, so the scale acts on the
		                // rotated frame.
		                matrix.setRotate(getPreviewDegree(photo.this));
		                // The scale is taken from the rotated frame: at 90 or 270 degrees its width
		                // is the bitmap's height. Integer arithmetic truncates the scale to one
		                // decimal before the float divide. With pmwidth 1080 and a rotated width of
		                // 2000, 10800/2000 is 5, giving 0.5. Width and height are scaled
		                // independently, so the result is stretched to the screen shape.
		                boolean turned=getPreviewDegree(photo.this)%180!=0;
		                float scw=pmwidth*10/(turned?bitmap.getHeight():bitmap.getWidth())/10f;
		                float sch=pmheight*10/(turned?bitmap.getWidth():bitmap.getHeight())/10f;
		                
		                // 放大缩小图片  
		                matrix.postScale(scw, sch);  
		                 
		                // The rotated and scaled result replaces bitmap and is shown for cropping.
		                bitmap= Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
		                
		                cropImageView.setImageBitmap(bitmap);
		                cropImageView.setVisibility(View.VISIBLE);
		                croplayout.setVisibility(View.VISIBLE);
		                 
		                // After each capture the flash mode is forced off and lightstatus reset to
		                // "0", which lets the light sensor fade the torch button again.
		                parameters = camera.getParameters();
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						camera.setParameters(parameters);
						lightstatus="0";        
		    }  
		};  
	    /**
	     * 设置拍照分辨率
	     */
		private void setPicturePix() {
			
			// Applies the size picked by getPictureSize from the camera's supported picture sizes.
			Parameters params = camera.getParameters();
			
			List<Size> list = params.getSupportedPictureSizes();

			int index = getPictureSize(list);
		
						
			int w = list.get(index).width;
			int h = list.get(index).height;	
		
			params.setPictureSize(w, h);
			camera.setParameters(params);
		}
		
		/**
		 * Returns the first supported size whose width equals the screen width exactly; otherwise
		 * the middle entry in the camera's reported order, e.g. index 3 of 7 or index 4 of 8.
		 */
		private int getPictureSize(List<Size> list) {
			
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			
			int index = -1;
		
			for(int i=0;i<list.size();++i){
				
				if(Math.abs(screenWidth-list.get(i).width)==0){
					index = i;
					break;
				}
			}
			if(index==-1){
				index = list.size()/2;				
			}
			return index;
		}
		     
	    @SuppressLint("NewApi") 
	    @Override
	    public void onResume() {
	        // Opens camera 0 on API 9 and later, else the default camera. Any failure, such as the
	        // camera being held elsewhere or camera permission refused, shows a toast and the
	        // permission dialog.
	        super.onResume();
	        try {
				if(Build.VERSION.SDK_INT>=9)
				{
					camera = Camera.open(0);
				}
				else
				{
					camera =Camera.open();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "拍照被禁用!", Toast.LENGTH_LONG).show();  
				shownophotoqx();
			}

	    }
	    

	    @Override
	    public void onDestroy() {
	        // However the screen ends (back, either crop button), the sensors are let go.
	        if (sm != null) {
	            sm.unregisterListener(lightsl);
	            sm_ori.unregisterListener(orisl);
	        }
	        super.onDestroy();
	    }

	    @Override
	    public void onPause() {
	        super.onPause();

	        // Releasing here frees the camera while this screen is hidden; onResume opens it
	        // again.
	        if (camera != null) {
				camera.release();
				camera = null;                   
	        }  

	    }	
	   
		/**
		 * Static, so it can be called with any activity; a rotation value outside the four cases
		 * yields 0. In natural portrait (ROTATION_0), captured frames are turned 90 degrees.
		 */
		public static int getPreviewDegree(Activity activity) {
	        // 获得手机的方向  
	        int rotation = activity.getWindowManager().getDefaultDisplay()  
	                .getRotation();  
	        int degree = 0;  
	        // 根据手机的方向计算相机预览画面应该选择的角度  
	        switch (rotation) {  
	        case Surface.ROTATION_0:  
	            degree = 90;  
	            break;  
	        case Surface.ROTATION_90:  
	            degree = 0;  
	            break;  
	        case Surface.ROTATION_180:  
	            degree = 270;  
	            break;  
	        case Surface.ROTATION_270:  
	            degree = 180;  
	            break;  
	        }  
	        return degree;  
	    }
			
			//合成图片：src2 接在 src 下方
			private Bitmap addBitmap(Bitmap src, Bitmap src2){
				 
				// Stacks src2 under src on a white canvas sized to the wider width by the summed
				// height, so the narrower image leaves white on its right. Example: 1080x600 and
				// 800x400 give 1080x1000, with src2 drawn at y 600. A null src yields null.
				Bitmap newb = null;
				
				if(src==null){
					newb = null;
				}else{
					int tpw = Math.max(src.getWidth(), src2.getWidth());
					int tph = src.getHeight()+src2.getHeight();
					System.out.println("src width:"+src.getWidth()+"  src2 width:"+src2.getWidth());
					System.out.println("tpw width:"+tpw);
					// 创建能容纳两张图片的位图
				    newb = Bitmap.createBitmap(tpw, tph, Config.ARGB_8888);  
				    Canvas cv = new Canvas(newb);
				      // 在 0，0坐标开始画入src
				    cv.drawColor(Color.WHITE);
				    cv.drawBitmap(src, 0, 0, null);
				      // 在src的下方画入src2
				    cv.drawBitmap(src2, 0,src.getHeight(), null);
				}
			  return newb;
			 }
			
		/**
		 * Sets crop button visibility for the current mode. "xiaoti" shows only the single crop
		 * button, while "dati" shows both pair buttons until one crop is saved and then only the
		 * button still outstanding.
		 */
		public void restbtncorpico()
		{
			//先隐藏再显示
			if(myApp.getphototype().equals("xiaoti"))
	    	{
	    		btncropnewphoto.setVisibility(View.VISIBLE);
	    		btncropnewphototm.setVisibility(View.INVISIBLE);
	    		btncropnewphotoda.setVisibility(View.INVISIBLE);
	    	}
			else
	    	{
				btncropnewphoto.setVisibility(View.INVISIBLE);

	    		if(datitag.equals(""))
	    		{
	    		btncropnewphototm.setVisibility(View.VISIBLE);
	    		btncropnewphotoda.setVisibility(View.VISIBLE);
	    		}
	    		else if(datitag.equals("newtimu"))
	    		{
	    		btncropnewphototm.setVisibility(View.VISIBLE);
	    		btncropnewphotoda.setVisibility(View.INVISIBLE);
	    		}
	    		else if(datitag.equals("newdaan"))
	    		{
	    		btncropnewphototm.setVisibility(View.INVISIBLE);
	    		btncropnewphotoda.setVisibility(View.VISIBLE);
	    		}
	    	}
		}

		
		//拍照提示对话框
		private void showphotohine() {
			// Shows the hint layout as a full-screen translucent dialog that closes from its own
			// button; it stores nothing, so the "photohint" preference decides again on the next
			// start.
			final Dialog msbDialog = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar);

			msbDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
			msbDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏

			msbDialog.setContentView(R.layout.photo_hint);

			Button btnfx=(Button) msbDialog. findViewById(R.id.btn_photo_zdl);
    		ImageView img_p=(ImageView) msbDialog. findViewById(R.id.img_hint_photo);
    		
    		
    		img_p.setImageResource(R.drawable.ico_photo_hint);
    				
    		btnfx.setOnClickListener(new Button.OnClickListener() {
	   			
	   			 public void onClick(View v)
	   			 {
		   			msbDialog.dismiss();
	   			 }
	   		  });
    		
			msbDialog.show();
		}
		
		
		/**
		 * Light sensor listener; values[0] is the illuminance in lux.
		 */
		public class MySensorListener implements SensorEventListener {  
		
		
			public void onAccuracyChanged(Sensor sensor, int accuracy) {  
			}  
		
			//根据光线强度提示开灯
			public void onSensorChanged(SensorEvent event) {  
				float v=event.values[0];
				// Below 80 lux with the torch off, the torch button fades; brighter light or a lit
				// torch clears the animation. Each dim event restarts the fade from full opacity.
				if(v<80&&lightstatus.equals("0"))
				{
					//光线不足时闪烁开灯按钮
					startFlick(btn_openlight);
				}
				else
				{
					stopFlick(btn_openlight);
				}
					
			}  
		
		}  

		
		
		 /**
		  * Reads pitch (DATA_Y) and roll (DATA_Z) in degrees from the orientation sensor to decide
		  * whether the phone is held level.
		  */
		 public class MySensorListener_ori implements SensorEventListener {  
		      
		         @Override  
		         public void onAccuracyChanged(Sensor arg0, int arg1) {  
		         }  

		         public void onPause() {
		            sm_ori.unregisterListener(this);
		            orisensor = null;
		            orisl = null;
		            sm_ori = null;
		            onPause();
		         }
		      
		         @Override  
		         public void onSensorChanged(SensorEvent event) {  
		         
		            float[] values=event.values;  
		         int sensorType = event.sensor.getType();  
		       
		        switch(sensorType){   
		         case Sensor.TYPE_ORIENTATION:   
		        
					float y = values[SensorManager.DATA_Y]; 
					float z = values[SensorManager.DATA_Z]; 
					
					// Roll is bucketed: up to 10 degrees gives 1, up to 20 gives 2, beyond that 3,
					// and the bucket is added to the absolute pitch below.
					int travstatus=1;
					if(Math.abs(z)<=10)
					{
						travstatus=1;
					}
					else if(Math.abs(z)>10&&Math.abs(z)<=20)
					{
						travstatus=2;
					}
					else
					{
						travstatus=3;
						
					}
				
					
					// Level means absolute pitch plus bucket is at most 5. Example: pitch 3 and
					// roll 15 give 3+2 = 5, which is level; pitch 4 with the same roll gives 6, so
					// the tilted icon for the sign of the pitch is shown.
					if(Math.abs(y)+travstatus<=5)//中间
					{
						if(!photoicostatus.equals("icomiddle"))
						{
						btn_takenewphoto.setBackgroundResource(R.drawable.photocorpb);
						photoicostatus="icomiddle";
						tv_tishi.setVisibility(View.INVISIBLE);
						}
					}
					else //甩出方向
					{
						if(y>0)//左
						{
							if(!photoicostatus.equals("icoleft"))
							{
								btn_takenewphoto.setBackgroundResource(R.drawable.photocorpb_bad_2);
								photoicostatus="icoleft";
								
								// Level hints stay silent until the first hint timeout has set
								// jdtag to "1".
								if(jdtag.equals("1"))
								{

			        	        		 tv_tishi.setVisibility(View.VISIBLE);
			        	        		 tv_tishi.setText("请保持水平");
			        	        		 
									
								}
							}
						}
						else
						{
							if(!photoicostatus.equals("icoright"))
							{
								btn_takenewphoto.setBackgroundResource(R.drawable.photocorpb_bad);
								photoicostatus="icoright";
								if(jdtag.equals("1"))
								{
				        	        		 tv_tishi.setVisibility(View.VISIBLE);
				        	        		 tv_tishi.setText("请保持水平");
									
								}
							}
						}
						
						
					}

					// Separately, roll within 8 degrees hides the hint once on returning level,
					// and a larger roll shows it once on leaving, again only after jdtag is "1".
					if(Math.abs(z)<=8)
					{
						if(!phototypestatus.equals("icook"))
						{
							phototypestatus="icook";
							 tv_tishi.setVisibility(View.INVISIBLE);
						}
					}
					else
					{
						if(!phototypestatus.equals("icono"))
						{
							
							phototypestatus="icono";
							
							if(jdtag.equals("1"))
							{
			        	        		 
		    	        		 tv_tishi.setVisibility(View.VISIBLE);
		    	        		 tv_tishi.setText("请保持水平");
		    	        		 
								
							}
						}
					}
		            break;  
		        
		      
		             default:  
		                break;

				
		             }  
		      	       
		            
		         }       
		      
		   }
		
		 /**
		  * Countdown used to hide the hint text; all its work is in onFinish.
		  */
		 class TimeCount extends CountDownTimer {     
			    
			    public TimeCount(long millisInFuture, long countDownInterval) {     
			        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔     
			    }     



				@Override    
			    public void onFinish() {//计时完毕时触发     
			        
				
				//把提示关闭动画
				AnimationSet animationSet = new AnimationSet(true);
		        // Starts a one-second shrink of the hint to 20 percent around its centre, then
		        // sets jdtag so later tilt hints can appear.
		        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f, 
		                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		        animationSet.addAnimation(scaleAnimation);
		        animationSet.setDuration(1000);
		        tv_tishi.startAnimation(animationSet);
		       
				
				tv_tishi.setVisibility(View.INVISIBLE);
				jdtag="1";		
			    }

				@Override
				public void onTick(long millisUntilFinished) {
				}     
			}  
		 
		 /**
		  * Fades the view from opaque to clear over one second and back, six passes in all (one
		  * run plus five reversed repeats), ending opaque after about six seconds; a null view is
		  * ignored.
		  */
		 private void startFlick(View view) {
			    if (null == view) {
			        return;
			    }
			    Animation alphaAnimation = new AlphaAnimation(1, 0);
			    alphaAnimation.setDuration(1000);
			    alphaAnimation.setInterpolator(new LinearInterpolator());
			    alphaAnimation.setRepeatCount(5);
			    alphaAnimation.setRepeatMode(Animation.REVERSE);
			    view.startAnimation(alphaAnimation); 
			}

			/**
			 * Clearing the animation returns the view to full opacity at once; a null view is
			 * ignored.
			 */
			private void stopFlick(View view) {
			    if (null == view) {
			        return;
			    }
			    view.clearAnimation();
			}
		  /**
		     * 调整图片亮度
		     * @param bmpOriginal 原图
		     * @param progress 亮度进度值
		     */

		    private Bitmap adjustBrightness(Bitmap bmpOriginal,int progress)  
		    {  
		        // Adds progress minus 100 to the red, green and blue channels through a colour
		        // matrix, leaves alpha unchanged, and draws into a new ARGB_8888 bitmap. Example:
		        // progress 150 adds 50 to each channel; progress 100 leaves colours unchanged.
		        int width, height;  
		        height = bmpOriginal.getHeight();  
		        width = bmpOriginal.getWidth();    
		          
		        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  

		        int  value = 0;//
		        value=progress-50+value;
		        
		       value=value-50;
		        
		        
		         ColorMatrix cMatrix = new ColorMatrix();  
			        cMatrix.set(new float[] { 1, 0, 0, 0, value, 0,  
	                        1, 0, 0, value, 0, 0, 1, 0, value, 0, 0, 0, 1, 0 });  

	    		    Paint paint = new Paint();  
	    			paint.setColorFilter(new ColorMatrixColorFilter( cMatrix)); 
		        
		        Canvas canvas = new Canvas(bmp);            
		        canvas.drawBitmap(bmpOriginal, 0, 0, paint);           
		        
		        return bmp;     
		    } 
		    
		  //无拍照权限时提示去系统设置


			public void shownophotoqx() {
				// Shown when the camera cannot be opened; its button opens the system settings
				// screen and finishes this activity.
				final Dialog qxDialog = new Dialog(this,
						android.R.style.Theme_Translucent_NoTitleBar);
				qxDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
				qxDialog.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏

				qxDialog.setContentView(R.layout.photo_qx);

				Button btn_setup_photoqx = (Button) qxDialog
						.findViewById(R.id.btn_setup_photoqx);

				btn_setup_photoqx
						.setOnClickListener(new Button.OnClickListener() {

							public void onClick(View v) {

								Intent intent = new Intent();
								// 跳到系统设置界面
								intent.setAction("android.settings.SETTINGS");
								startActivity(intent);
								// 关闭当前页面
								finish();

							}
						});

				qxDialog.show();
			}
		
}
