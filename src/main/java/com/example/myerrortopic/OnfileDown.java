/*
 * Callback for a downloaded bitmap together with the URL it came from.
 */
package com.example.myerrortopic;

import android.graphics.Bitmap;

public interface OnfileDown {
	public void onDownloadSucc(Bitmap bt, String url);
}
