/*
 * A full-screen QR scanner. onCreate builds a SurfaceView with a hint bar and presets a cancelled
 * result. onResume opens the camera. Preview starts once both the camera and the surface exist,
 * from whichever of onResume or surfaceCreated comes second. Frames come through a one-shot
 * callback, so only one frame is decoded at a time, and a failed decode re-arms the callback for
 * the next frame. A decoded text replaces the result under the same extra key, and then the
 * activity finishes. onPause releases the camera and nulls the field that the frame handler
 * checks.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

// 扫描二维码：相机预览帧(NV21)交给zxing解码，结果以"scanresult"返回，未扫到返回"no"
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout frame = new FrameLayout(this);
		SurfaceView surfaceView = new SurfaceView(this);
		surfaceView.setId(R.id.preview_view);
		frame.addView(surfaceView);
		TextView tv = new TextView(this);
		tv.setText("将二维码放入取景框内，即可自动扫描");
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(0x99000000);
		tv.setGravity(Gravity.CENTER);
		frame.addView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(frame);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		// 未扫到(返回键等)时的结果
		setResult(RESULT_CANCELED, new Intent().putExtra("scanresult", "no"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Toast.makeText(this, "无法打开相机!", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// The callback is registered before preview starts, so the first frame is delivered.
		camera.setOneShotPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		// The null check covers the case where onResume failed to open the camera and finished
		// early.
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Toast.makeText(this, "无法打开相机!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	// 一帧预览(NV21，大小为相机参数的预览尺寸)
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (camera == null) {
			return;
		}
		// The frame size is the camera's current preview size. The source below covers the whole
		// frame from offset 0,0 and is not mirrored.
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
					0, 0, size.width, size.height, false);
			// decode throws when no QR code is found, which falls into the catch and waits for
			// another frame.
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			setResult(RESULT_OK, new Intent().putExtra("scanresult", result.getText()));
			finish();
		} catch (Exception e) {
			camera.setOneShotPreviewCallback(this); // 未识别，等下一帧
		}
	}
}
