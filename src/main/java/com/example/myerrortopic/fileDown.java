/*
 * Downloads a URL on an AsyncTask into a public external folder under the name after the last '/'.
 * The saved file is then decoded as a bitmap, which reaches the callback on the UI thread.
 */
package com.example.myerrortopic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class fileDown {

	// 下载url指向的文件到公共目录dir(如"/mytopic")，成功后回调其图片
	public void fileDown(final String url, final String dir, Context context, final OnfileDown callback) {
		new AsyncTask<Integer, Integer, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Integer... params) {
				File folder = Environment.getExternalStoragePublicDirectory(dir);
				folder.mkdirs();
				File file = new File(folder, url.substring(url.lastIndexOf('/') + 1));
				try {
					HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(url));
					// A non-200 status returns before any file is written, so the callback is not
					// called.
					if (httpResponse.getStatusLine().getStatusCode() != 200) {
						return null;
					}
					byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(data);
					fos.close();
				} catch (IOException e) {
					file.delete();
					return null;
				}
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				// A file that does not decode as an image is deleted, and the null result means
				// onPostExecute skips the callback. Every failure is silent to the caller.
				if (bitmap == null) {
					file.delete();
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					callback.onDownloadSucc(bitmap, url);
				}
			}
		}.execute(10);
	}
}
