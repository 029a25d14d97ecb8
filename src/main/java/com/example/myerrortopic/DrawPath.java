/*
 * Pairs a Path with the Paint that is used to draw it.
 */
package com.example.myerrortopic;

import android.graphics.Paint;
import android.graphics.Path;

class DrawPath {
	public Path path; // 路径
	public Paint paint; // 画笔
}
