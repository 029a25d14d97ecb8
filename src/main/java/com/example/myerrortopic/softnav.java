/*
 * A first-run guide. One white-on-blue TextView page is built per NAVTEXT entry and fed to the
 * layout's ViewPager through ContentAdapter. navfinish closes the screen.
 */
package com.example.myerrortopic;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

// 首次使用引导页：左右滑动浏览，点“进入”结束
public class softnav extends Activity {

	private static final String[] NAVTEXT = { "拍照录入错题\n\n拍下题目，裁剪并涂掉答案",
			"整理错题\n\n选择科目、错误类型和知识点", "复习提醒\n\n按周、月、学期统计，定时提醒复习" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.softnav);
		List<View> views = new ArrayList<View>();
		// The page count and every counter follow NAVTEXT.length, so adding an entry adds a page
		// and updates every page's total.
		for (int i = 0; i < NAVTEXT.length; i++) {
			TextView tv = new TextView(this);
			// The counter is 1-based: the first of three entries ends with 1/3, the last with 3/3.
			tv.setText(NAVTEXT[i] + "\n\n" + (i + 1) + "/" + NAVTEXT.length);
			tv.setTextSize(22);
			tv.setTextColor(Color.WHITE);
			tv.setBackgroundColor(0xff2f8fd8);
			tv.setGravity(Gravity.CENTER);
			views.add(tv);
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new ContentAdapter(views));
	}

	public void navfinish(View v) {
		finish();
	}
}
