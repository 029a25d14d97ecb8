package com.example.myerrortopic;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

// 下载错题PDF到 mytopic 目录，完成后可打开或发送
public class pdfdown {
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 3;

	private Context mContext;
	private String pdfUrl;
	private File pdfFile;
	private int progress;
	private boolean cancelDown = false;
	private Dialog downDialog;
	private ProgressBar pgb_pdf_update;
	private TextView tv_pdf_down, tv_pdf_info;
	private LinearLayout llay_downpdf_tck;
	private RelativeLayout rlay_downpdf_ok;

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				pgb_pdf_update.setProgress(progress);
				tv_pdf_info.setText(progress + "%");
				break;
			case DOWNLOAD_FINISH:
				llay_downpdf_tck.setVisibility(View.GONE);
				rlay_downpdf_ok.setVisibility(View.VISIBLE);
				tv_pdf_down.setText("下载完成: " + pdfFile.getName());
				break;
			case DOWNLOAD_FAIL:
				downDialog.dismiss();
				Toast.makeText(mContext, "下载失败!", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	public pdfdown(Context context) {
		this.mContext = context;
	}

	// 下载url的PDF，保存为name.pdf
	public void checkUpdate(final String url, final String name) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				pdfUrl = url;
				File dir = Environment.getExternalStoragePublicDirectory("mytopic");
				dir.mkdirs();
				pdfFile = new File(dir, name + ".pdf");
				showDownDialog();
				new downPdfThread().start();
			}
		});
	}

	private void showDownDialog() {
		downDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		downDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		downDialog.setContentView(R.layout.downpdf);
		llay_downpdf_tck = (LinearLayout) downDialog.findViewById(R.id.llay_downpdf_tck);
		rlay_downpdf_ok = (RelativeLayout) downDialog.findViewById(R.id.rlay_downpdf_ok);
		tv_pdf_down = (TextView) downDialog.findViewById(R.id.tv_pdf_down);
		tv_pdf_info = (TextView) downDialog.findViewById(R.id.tv_pdf_info);
		pgb_pdf_update = (ProgressBar) downDialog.findViewById(R.id.pgb_pdf_update);
		Button btn_open = (Button) downDialog.findViewById(R.id.btn_downpdf_open);
		Button btn_sent = (Button) downDialog.findViewById(R.id.btn_downpdf_sent);
		ImageView img_close = (ImageView) downDialog.findViewById(R.id.img_downpdf_close);
		btn_open.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
				startIntent(intent);
			}
		});
		btn_sent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("application/pdf");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdfFile));
				startIntent(Intent.createChooser(intent, "发送错题PDF"));
			}
		});
		img_close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cancelDown = true;
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}

	private void startIntent(Intent intent) {
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, "没有可以打开PDF的应用!", Toast.LENGTH_LONG).show();
		}
	}

	private class downPdfThread extends Thread {
		@Override
		public void run() {
			try {
				HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(pdfUrl));
				if (httpResponse.getStatusLine().getStatusCode() != 200) {
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
					return;
				}
				HttpEntity entity = httpResponse.getEntity();
				long length = entity.getContentLength();
				InputStream is = entity.getContent();
				FileOutputStream fos = new FileOutputStream(pdfFile);
				byte[] buf = new byte[4096];
				long count = 0;
				int numread;
				while (!cancelDown && (numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					if (length > 0) {
						progress = (int) (count * 100 / length);
						mHandler.sendEmptyMessage(DOWNLOAD);
					}
				}
				fos.close();
				is.close();
				if (cancelDown) {
					pdfFile.delete();
				} else {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				pdfFile.delete();
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			}
		}
	}
}
