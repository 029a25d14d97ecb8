/*
 * Adapter that builds one list row per map, filling an image and four text fields from fixed keys.
 * getView inflates a fresh cticolist_item row on every call and binds the map at that position
 * into it.
 */
package com.example.myerrortopic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class cticolistadper extends BaseAdapter{
	 private LayoutInflater listContainer;// 定义LayoutInflater
	 /**
	  * Each map needs keys imgctico (a Bitmap) and cttype, ctrptdate, ctfx1, ctfx2 with non-null
	  * values; the list is held by reference, not copied.
	  */
	 private List<Map<String, Object>> listItems;// 存放列表数据
	private Context context;

	 public cticolistadper(Context context, List<Map<String, Object>> listItems) {
			this.context=context;
			listContainer = LayoutInflater.from(context); // 视图容器。
	        this.listItems = listItems;
		}

	@Override
	public int getCount() {
		return listItems.size();//getCount()：返回将要显示的项目数量
	}

	@Override
	public Object getItem(int arg0) {
		 // Always null, and getItemId always returns 0, so callers get no item or stable id from
		 // this adapter.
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
		// Always true after the line above, so a new row is inflated each time and the else branch
		// never runs.
		if (convertView == null) {
			listItemView = new ListItemView();//自定义的值
			convertView = listContainer.inflate(R.layout.cticolist_item, null);//加入的视图
			
			listItemView.imgctico=(ImageView)convertView.findViewById(R.id.img_ctico);
			listItemView.cttype=(TextView)convertView.findViewById(R.id.tv_cticolist_type);
			listItemView.ctrptdate=(TextView)convertView.findViewById(R.id.tv_cticolist_rptdate);
			listItemView.ctfx1=(TextView)convertView.findViewById(R.id.tv_cticolist_fuxi1);
			listItemView.ctfx2=(TextView)convertView.findViewById(R.id.tv_cticolist_fuxi2);
			
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// 最核心的地方
		listItemView.imgctico.setImageBitmap((Bitmap) listItems.get(position).get("imgctico"));//设置图片
		// A missing key or null value makes toString() throw; values are trimmed before display.
		listItemView.cttype.setText(listItems.get(position).get("cttype").toString().trim());
		listItemView.ctrptdate.setText(listItems.get(position).get("ctrptdate").toString().trim());
		listItemView.ctfx1.setText(listItems.get(position).get("ctfx1").toString().trim());
		listItemView.ctfx2.setText(listItems.get(position).get("ctfx2").toString().trim());
		
		return convertView;
	}
	
	/**
     * 自定义控件集合
     */
	public final class ListItemView 
	{ 
		public ImageView imgctico;
		public TextView cttype,ctrptdate,ctfx1,ctfx2;
	} 
}
