/*
 * Backs a list of Preferential entries with jifen_keduihuan rows. It builds a FinalBitmap loader
 * that caches to a keduihuan folder under the SD path when one exists. getView inflates a row once
 * and keeps its price, content and image views in a ViewHolder tag. It attaches a click listener
 * on each call and writes no entry data into the views.
 */
package com.dorvonia.suishenshang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.pojo.Preferential;
import com.dorvonia.suishenshang.util.FileUtil;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class KeduihuanAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Preferential> datas;
	FinalBitmap fb;

	public KeduihuanAdapter(Context context, ArrayList<Preferential> datas) {
		this.context = context;
		this.datas = datas;
		
		String path = FileUtil.getSDPath();
		fb = FinalBitmap.create(context);
		if(path != null){
			fb.configDiskCachePath(path + context.getResources().getString(R.string.cacheImage_path) + "/keduihuan/");
		}
		fb.configLoadingImage(R.drawable.icon_load_default);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list requests no rows.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.jifen_keduihuan, null);
			ViewHolder mHolder = new ViewHolder();
			mHolder.tv_price1 = (TextView) convertView.findViewById(R.id.tv_price1);
			mHolder.tv_price2 = (TextView) convertView.findViewById(R.id.tv_price2);
			mHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			mHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			
			convertView.setTag(mHolder);
		}else{
			ViewHolder mHolder = (ViewHolder) convertView.getTag();
		}
		
		View.OnClickListener l = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		};
		
		// Setting a click listener also makes the row clickable, so the row itself takes the taps
		// made on it.
		convertView.setOnClickListener(l);
		
		return convertView;
	}

	class ViewHolder {
		ImageView iv_image;
		TextView tv_time;
		TextView tv_price1;
		TextView tv_price2;
		TextView tv_content;

	}


}
