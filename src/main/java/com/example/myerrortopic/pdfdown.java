/*
 * Downloads a PDF into the public mytopic folder as name.pdf, reusing appupdate.download and its
 * message codes on a background thread. downloadPdf switches to the Activity's UI thread to create
 * the file and a translucent dialog before the thread starts. The dialog shows a bar and percent.
 * When done, it swaps to a panel with open and send buttons; a failure dismisses it with a toast.
 * The close icon sets the cancel flag, which makes download delete the partial file.
 */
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
import java.util.concurrent.atomic.AtomicBoolean;

// 下载错题PDF到 mytopic 目录，完成后可打开或发送
public class pdfdown {
	private Context mContext;
	private File pdfFile;
	/**
	 * Shared with the download thread and set only by the close icon. Once set, a later download
	 * from this instance ends before its first read.
	 */
	private final AtomicBoolean cancelDown = new AtomicBoolean();
	private Dialog downDialog;
	private ProgressBar pgb_pdf_update;
	private TextView tv_pdf_down, tv_pdf_info;
	private LinearLayout llay_downpdf_tck;
	private RelativeLayout rlay_downpdf_ok;

	/**
	 * A main-looper handler, so progress from the download thread reaches the dialog views on the
	 * UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case appupdate.DOWNLOAD:
				pgb_pdf_update.setProgress(msg.arg1);
				tv_pdf_info.setText(msg.arg1 + "%");
				break;
			case appupdate.DOWNLOAD_FINISH:
				// On success the dialog stays open with the open and send panel; the user leaves
				// through the close icon.
				llay_downpdf_tck.setVisibility(View.GONE);
				rlay_downpdf_ok.setVisibility(View.VISIBLE);
				tv_pdf_down.setText("下载完成: " + pdfFile.getName());
				break;
			case appupdate.DOWNLOAD_FAIL:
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
	public void downloadPdf(final String url, final String name) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				// This runs inside runOnUiThread, so the context must be an Activity. The file and
				// dialog views exist before the thread starts, so the handler never sees them
				// null.
				File dir = Environment.getExternalStoragePublicDirectory("mytopic");
				dir.mkdirs();
				pdfFile = new File(dir, name + ".pdf");
				showDownDialog();
				new Thread() {
					public void run() {
						appupdate.download(url, pdfFile, mHandler, cancelDown);
					}
				}.start();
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
				// The file goes out as a file URI in EXTRA_STREAM, wrapped in a chooser so the
				// user picks the target app.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdfFile));
				startIntent(Intent.createChooser(intent, "发送错题PDF"));
			}
		});
		img_close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cancelDown.set(true);
				downDialog.dismiss();
			}
		});
		downDialog.show();
	}

	/**
	 * Both buttons go through here, so a missing PDF viewer or share target shows a toast instead
	 * of throwing.
	 */
	private void startIntent(Intent intent) {
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, "没有可以打开PDF的应用!", Toast.LENGTH_LONG).show();
		}
	}
}
