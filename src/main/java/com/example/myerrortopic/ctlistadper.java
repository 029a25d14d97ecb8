package com.example.myerrortopic;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Adapter that renders one row per map with three text fields, the third shrunk almost out of
 * sight, and colours the first two according to the third. getView inflates a new ctlist_sub_item
 * row on every call and binds the three texts. It then reads the third value back from its view to
 * pick blue or gray.
 */
public class ctlistadper extends BaseAdapter{
	 private LayoutInflater listContainer;// 定义LayoutInflater
	 /**
	  * Each map needs non-null values under zsd, zsdsl and zsdopen; the list is held by reference.
	  */
	 private List<Map<String, Object>> listItems;// 存放列表数据
	 private Context context;
		
	 public ctlistadper(Context context, List<Map<String, Object>> listItems) {
			this.context=context;
			listContainer = LayoutInflater.from(context); // 视图容器。
	        this.listItems = listItems;//zsd,zsdsl......
		}

	@Override
	public int getCount() {
		return listItems.size();//getCount()：返回将要显示的项目数量
	}

	@Override
	public Object getItem(int arg0) {
		 return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ListItemView listItemView = null;
		// 不复用旧视图，每次都重新创建
		convertView = null;
		// Always true after the reset above, so the tag lookup in the else branch never runs.
		if (convertView == null) {
			listItemView = new ListItemView();//自定义的值
			convertView = listContainer.inflate(R.layout.ctlist_sub_item, null);//加入的视图
			
			listItemView.zsd=(TextView)convertView.findViewById(R.id.tv_ctlist_zsd);
			listItemView.zsdsl=(TextView)convertView.findViewById(R.id.tv_ctlist_zsdsl);
			listItemView.zsdopen=(TextView)convertView.findViewById(R.id.tv_ctlist_zsdopen);
			
			// setTextSize(float) takes sp units, so the text is drawn at 1 sp.
			listItemView.zsdopen.setTextSize(1);//字体为1就是隐藏
            
			listItemView.lay_ctlist_item=(LinearLayout)convertView.findViewById(R.id.lay_ctlist_item);
			
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// 最核心的地方
		listItemView.zsd.setText(listItems.get(position).get("zsd").toString().trim());
		listItemView.zsdsl.setText(listItems.get(position).get("zsdsl").toString().trim());
		listItemView.zsdopen.setText(listItems.get(position).get("zsdopen").toString().trim());
		
		// The check is case-sensitive after trimming: " open " gives blue, while "Open" or
		// anything else gives gray.
		if(listItemView.zsdopen.getText().toString().trim().equals("open"))
		{
			listItemView.zsd.setTextColor(Color.BLUE);
			listItemView.zsdsl.setTextColor(Color.BLUE);
		}
		else
		{
			listItemView.zsd.setTextColor(Color.GRAY);
			listItemView.zsdsl.setTextColor(Color.GRAY);
		}
		return convertView;
	}
	
	/**
     * 自定义控件集合
     */
	public final class ListItemView 
	{ 
		public LinearLayout lay_ctlist_item;
		
		public TextView zsd,zsdsl,zsdopen;
	} 
}
