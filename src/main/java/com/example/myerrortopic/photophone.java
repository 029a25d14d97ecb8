/*
 * Launches the camera on creation and writes the photo to a fixed file, either under external
 * storage or in the app's files directory. On a successful result it decodes that file downsampled
 * and scaled toward the screen size, rotates portrait shots by 270 degrees and shows the image in
 * a square crop view. The crop button either stores the cropped piece as the "photoyt" bitmap in
 * the shared MyApp object or, when MyApp's photoadd flag is not "0", stacks it under the stored
 * bitmap through addBitmap. It then opens ShowPicActivity and finishes. A two-second TimeCount
 * shrinks and hides the hint text after the photo appears.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;

import java.io.File;

public class photophone extends Activity {
	private TextView tv_tishi;
	private CropImageView cropImageView;
	private TimeCount timehidetish;
	/**
	 * Passed as both width and height to setAspectRatio, so the crop frame stays 1:1; only the
	 * ratio matters.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	/**
	 * Screen size in pixels, read once in onCreate and used as the bound for both decoding and
	 * scaling.
	 */
	private int pmwidth=0;
	private int pmheight=0;
	private MyApp myApp;
	/**
	 * The camera intent writes to this path and onActivityResult decodes from it, so both must use
	 * the same file.
	 */
	private String savepath="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.photophone);
	    myApp=(MyApp) getApplication();
	    WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// Must be set before the intent below, which passes it as EXTRA_OUTPUT; with storage
		// mounted it is the external storage root plus /mytopic/photoyt.jpg.
		savepath=getSDPath()+"/mytopic/photoyt.jpg";
		pmwidth=outMetrics.widthPixels;
		pmheight=outMetrics.heightPixels;
	    cropImageView=(CropImageView) findViewById(R.id.CropImageView_phone);
	    cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
	    tv_tishi=(TextView) findViewById(R.id.tv_tishi_phone);
	    // Duration and interval are both 2000 ms, so only onFinish does work; the timer starts
	    // only after a photo is shown.
	    timehidetish=new TimeCount(2000,2000);
	    tv_tishi.setText("剪取错题部分");
	    myApp.setphotojr("1");//设置入口为拍照
	    Log.i("savepath:",savepath);
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(savepath)));
	    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY ,0.7);
        // The request code 1 is not checked in onActivityResult, so any RESULT_OK result is
        // treated as this photo.
        startActivityForResult(intent, 1);
	}
  @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	Log.i("", "requestcode:"+resultCode);
	if (resultCode==RESULT_OK) {
		int inSampleSize = 1;
		BitmapFactory.Options option = new BitmapFactory.Options();
    	// The first decode reads only the bounds, so no pixel memory is allocated yet.
    	option.inJustDecodeBounds = true;
    	BitmapFactory.decodeFile(savepath, option);
    	int imgheight = option.outHeight;
    	int imgwidth = option.outWidth;
    	Log.i("photo widht:", imgwidth+" height:"+imgheight);
    	Log.i("pm widht:", pmwidth+" height:"+pmheight);
    	// The divisor grows until both integer-divided sides fit the screen, then steps back by
    	// one. Example: a 4000x3000 photo on a 1080x1920 screen fails at 3 (1333>1080), stops at 4
    	// and is decoded at 3, giving 1333x1000. If the photo already fits, the value drops to 0,
    	// which BitmapFactory treats as 1.
    	while(imgwidth/inSampleSize>pmwidth||imgheight/inSampleSize>pmheight) {
    		inSampleSize++;
    	}  
    	inSampleSize--;  	
    	option.inJustDecodeBounds = false;
    	option.inSampleSize = inSampleSize;
    	Bitmap mybitmap = BitmapFactory.decodeFile(savepath, option);
        Matrix matrix = new Matrix();
        float sclbilw;
        float sclbilh;
        // A photo taller than wide is rotated by 270 degrees, so the bitmap's height is compared
        // with the screen width and its width with the screen height.
        if (imgwidth<imgheight) {
        	matrix.setRotate(270);
        	sclbilw=(float) (pmwidth*10/mybitmap.getHeight())/10;
        	sclbilh=(float) (pmheight*10/mybitmap.getWidth())/10;        	
		}else {
	       	matrix.setRotate(0);
        	// Each factor is truncated to one decimal by integer math: for a 1333x1000 bitmap,
        	// 10800/1333 = 8 gives 0.8 and 19200/1000 = 19 gives 1.9, so the axes scale
        	// independently and the aspect ratio is not kept.
        	sclbilw=(float) (pmwidth*10/mybitmap.getWidth())/10;
        	sclbilh=(float) (pmheight*10/mybitmap.getHeight())/10;        	
		}
        matrix.postScale(sclbilw, sclbilh);                   
        // Rotation and scaling are applied in a single pass, replacing the decoded bitmap.
        mybitmap = Bitmap.createBitmap(mybitmap, 0, 0,mybitmap.getWidth(), mybitmap.getHeight(), matrix, true);	
	    cropImageView.setImageBitmap(mybitmap);
	    timehidetish.start();
	}
}
	/**
	 * The branch taken depends on MyApp's photoadd flag; the append branch sets that flag back to
	 * "0" when it is done.
	 */
	public void btn_corpnewphoto_Onclick(View v) {
		Bitmap corpimage=cropImageView.getCroppedImage();
		if (myApp.getphotoadd().equals("0")) {//第一张
			// Example: a 540-wide crop on a 1080 screen gives 1080000/540 = 2000, a factor of 2.0,
			// used on both axes to keep the ratio. If the scaled height would exceed the screen
			// height minus getgdvalue, the factor is recomputed from the height instead.
			if (corpimage.getWidth()<pmwidth) {//图片宽度小于屏幕宽度,放大到屏幕宽度
				Matrix matrix = new Matrix();
				float sclbilw=(float) (pmwidth*1000/corpimage.getWidth())/1000;
				float sclbilh=sclbilw;
				if (corpimage.getHeight()*sclbilh>(pmheight-myApp.getgdvalue())) {// 也不能大于屏幕的高
					sclbilw=(float) ((pmheight-myApp.getgdvalue())*1000/corpimage.getHeight())/1000;
					sclbilh=sclbilw;
				}
				matrix.postScale(sclbilw, sclbilh);
				Bitmap zoomcorpimg=null;
				zoomcorpimg = Bitmap.createBitmap(corpimage, 0, 0,corpimage.getWidth(), corpimage.getHeight(), matrix, true);
		        myApp.setBitmap(zoomcorpimg, "photoyt");
		        // Only this branch records the factors; a crop at least as wide as the screen is
		        // stored as is and leaves the factors MyApp already held.
		        myApp.setimgsclw(sclbilw);
		        myApp.setimgsclh(sclbilh);
			}else {
				myApp.setBitmap(corpimage, "photoyt");
			}			
		}else {//非第一张
			myApp.setphotoadd("1");
			Matrix matrix = new Matrix();
			// The new crop reuses the factors saved from the first crop, so both pieces are drawn
			// at the same scale.
			matrix.postScale(myApp.getimgsclw(), myApp.getimgsclh());
			Bitmap zoomcorpimg=null;
			zoomcorpimg = Bitmap.createBitmap(corpimage, 0, 0,corpimage.getWidth(), corpimage.getHeight(), matrix, true);
			// If the stored bitmap stacked above the new crop is taller than the available height,
			// the whole stack is scaled down uniformly to that height.
			if (addBitmap(myApp.getBitmap("photoyt"), zoomcorpimg).getHeight()>(pmheight-myApp.getgdvalue())) {
				matrix = new Matrix();
				float sclbilw=(float) ((pmheight-myApp.getgdvalue())*1000/addBitmap(myApp.getBitmap("photoyt"), zoomcorpimg).getHeight())/1000;
				float sclbilh=sclbilw;
				matrix.postScale(sclbilw, sclbilh);
				zoomcorpimg = Bitmap.createBitmap(addBitmap(myApp.getBitmap("photoyt"), zoomcorpimg), 0, 0,addBitmap(myApp.getBitmap("photoyt"), zoomcorpimg).getWidth(), addBitmap(myApp.getBitmap("photoyt"), zoomcorpimg).getHeight(), matrix, true);
				myApp.setBitmap(zoomcorpimg, "photoyt");
			}else {
				myApp.setBitmap(addBitmap(myApp.getBitmap("photoyt"), zoomcorpimg), "photoyt");
			}			
	        myApp.setphotoadd("0");
		}		
		// Both branches end by opening ShowPicActivity and closing this screen.
		Intent intent=new Intent(photophone.this,ShowPicActivity.class);
		startActivity(intent);
		finish();
}
	
	  /**
	   * Draws src above src2 on a white ARGB_8888 canvas as wide as the wider input and as tall as
	   * both together. For example, 1080x400 over 900x300 gives 1080x700, with white to the right
	   * of the narrower piece. It returns null when src is null; src2 must not be null.
	   */
	  private Bitmap addBitmap(Bitmap src, Bitmap src2){  	
	        if (src == null) {  
	            return null;  
	        }  
	        int tpw = Math.max(src.getWidth(), src2.getWidth());  
	        int tph = src.getHeight() + src2.getHeight();      
	  
	        System.out.println("src width:" +  src.getWidth() + "  src2 width:" + src2.getWidth());  
	        System.out.println("tpw width:" +  tpw);  
	  
	        Bitmap newb = Bitmap.createBitmap(tpw, tph, Config.ARGB_8888);  
	        Canvas cv = new Canvas(newb);  
	        cv.drawColor(Color.WHITE);  
	        cv.drawBitmap(src, 0, 0, null);  
	        cv.drawBitmap(src2, 0, src.getHeight(), null);      
	         
	        return newb;  
	    }  
	
	
	
public void btn_fanhui_onclick(View v) {
     finish();
}


/** 
* 闪烁效果 
*/  
private void startFlick(View view) {  
if (null == view) {  
return;  
}  
// Fades from opaque to transparent over one second, then reverses; a repeat count of 5 gives six
// passes in alternating directions.
Animation alphaAnimation = new AlphaAnimation(1, 0);  
alphaAnimation.setDuration(1000);  
alphaAnimation.setInterpolator(new LinearInterpolator());  
alphaAnimation.setRepeatCount(5);  
alphaAnimation.setRepeatMode(Animation.REVERSE);  
view.startAnimation(alphaAnimation);  
}  
  
/** 
* 停止闪烁 
*/  
private void stopFlick(View view) {  
if (null == view) {  
return;  
}      
// Cancels whatever animation is running on the view, such as the fade started by startFlick.
view.clearAnimation();  
} 

/**
 * Being an inner class lets onFinish reach the activity's tv_tishi field.
 */
class TimeCount extends CountDownTimer {
	public TimeCount(long millisInFuture,long countDownInterval){
		super( millisInFuture,countDownInterval);
	}
   public void onFinish(){
    	AnimationSet animationSet = new AnimationSet(true);
        // Shrinks the hint to 20% of its size around its own centre over one second.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,(float) 0.2,1.0f , (float) 0.2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(scaleAnimation);//将每个动画放到动画集合里
        animationSet.setDuration(1000);
        tv_tishi.startAnimation(animationSet);
        tv_tishi.setVisibility(View.INVISIBLE);
    }
    public void onTick(long millisUntilFinished){}
}
/**
 * Defaults to the app's internal files directory and switches to the external storage root only
 * when that storage is MEDIA_MOUNTED. The result has no trailing slash, so callers add one.
 */
public String getSDPath(){
    File sdDir = getFilesDir();//sd卡不存在时用应用自己的目录
    boolean sdCardExist = Environment.getExternalStorageState()   
                        .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
    if   (sdCardExist)   
    {                               
      sdDir = Environment.getExternalStorageDirectory();//获取跟目录
   }   
   return sdDir.toString(); 
}
}
