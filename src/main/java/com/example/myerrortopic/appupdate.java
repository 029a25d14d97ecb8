/*
 * Offers an update through two dialogs. checkUpdate shows the release notes. Choosing update opens
 * a progress dialog, creates a file in the public mytopic folder, and starts a thread running
 * download. The static download streams the HTTP body to that file and reports to a Handler using
 * the DOWNLOAD, DOWNLOAD_FINISH and DOWNLOAD_FAIL codes, which pdfdown also uses. The main-looper
 * handler moves the bar; when the download finishes it dismisses the dialog and opens the package
 * installer. Cancelling only sets a flag that the download loop checks between reads.
 */
package com.example.myerrortopic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

// 软件更新：提示新版本，下载到 mytopic 目录后打开安装
public class appupdate {
	/**
	 * These message codes are shared with pdfdown's handler. For DOWNLOAD, arg1 carries a
	 * percentage from 0 to 100.
	 */
	static final int DOWNLOAD = 1;
	static final int DOWNLOAD_FINISH = 2;
	static final int DOWNLOAD_FAIL = 3;

	private Context mContext;
	private String apkUrl;
	private File apkFile;
	/**
	 * The flag is written by the cancel button on the UI thread and read by the download thread,
	 * so it is atomic.
	 */
	private final AtomicBoolean cancelUpdate = new AtomicBoolean();
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * The handler is bound to the main looper, so messages from the download thread touch the
	 * dialog and progress bar only on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(msg.arg1);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败!", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	public appupdate(Context context) {
		this.mContext = context;
	}

	// 提示有新版本(info为新版本说明)
	public void checkUpdate(String url, String info) {
		apkUrl = url;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(mContext.getString(R.string.soft_update_info) + "\n" + info);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate.set(true);
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		File dir = Environment.getExternalStoragePublicDirectory("mytopic");
		dir.mkdirs();
		// The file name is everything after the last '/', so ".../files/new.apk" saves as new.apk
		// in mytopic.
		apkFile = new File(dir, apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
		new Thread() {
			public void run() {
				download(apkUrl, apkFile, mHandler, cancelUpdate);
			}
		}.start();
	}

	// 下载url到file：进度(arg1)、完成、失败都发给handler；cancel置位时停止并删除文件
	static void download(String url, File file, Handler handler, AtomicBoolean cancel) {
		try {
			HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(url));
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				handler.sendEmptyMessage(DOWNLOAD_FAIL);
				return;
			}
			HttpEntity entity = httpResponse.getEntity();
			// getContentLength is negative when the server sends no length. In that case no
			// progress messages are sent, and the bar stays at 0 until finish.
			long length = entity.getContentLength();
			InputStream is = entity.getContent();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			long count = 0;
			int numread;
			// The flag is checked before each read, so cancelling stops after the current
			// 4096-byte chunk. A read returning 0 or -1 also ends the loop.
			while (!cancel.get() && (numread = is.read(buf)) > 0) {
				fos.write(buf, 0, numread);
				count += numread;
				if (length > 0)
					handler.obtainMessage(DOWNLOAD, (int) (count * 100 / length), 0).sendToTarget();
			}
			fos.close();
			is.close();
			// A cancelled download deletes the partial file and sends no message, because the
			// cancel button has already dismissed the dialog.
			if (cancel.get())
				file.delete();
			else
				handler.sendEmptyMessage(DOWNLOAD_FINISH);
		} catch (Exception e) {
			// Any exception, whether from the request, a read or a write, deletes the partial file
			// before failure is reported.
			file.delete();
			handler.sendEmptyMessage(DOWNLOAD_FAIL);
		}
	}

	// 打开安装
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The saved file is handed to whatever activity views the APK MIME type, normally the
		// system installer.
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
