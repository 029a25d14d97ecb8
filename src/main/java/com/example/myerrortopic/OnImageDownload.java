/*
 * Callback for a downloaded bitmap, its source URL and the ImageView it targets.
 */
package com.example.myerrortopic;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload {
	public void onDownloadSucc(Bitmap bitmap, String url, ImageView img);
}
