/*
 * Shows the activity_main layout as a FragmentActivity; onCreate only inflates that layout and
 * leaves the fragment and bottom-menu fields null.
 */
package com.example.myerrortopic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

public class fragmentmain extends FragmentActivity {

	private home homeis;// 首页
	private viphome viphomeis;
	
	private downapp shareapp;// 下载应用
	private appwap appwabis;

	private Fragment contentFragment;
	// 底部菜单
	private RadioGroup myTabRg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

	}
}
