/*
 * Binds a list of Soft entries to game_item rows, each showing an icon, a description, a title and
 * a download button. The constructor sizes the square icon from the screen width. It also sets up
 * a FinalBitmap loader that caches to a game folder under the SD path when one is found. getView
 * reuses rows through a ViewHolder tag and rebinds the text, the icon and the click handler on
 * every call. The button opens the entry's Android URL with an ACTION_VIEW intent.
 */
package com.dorvonia.suishenshang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.pojo.Soft;
import com.dorvonia.suishenshang.util.FileUtil;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class GameAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Soft> datas;

	int imageHeight;
	
	private FinalBitmap fb;

	
	public GameAdapter(Context context, ArrayList<Soft> datas) {
		this.context = context;
		this.datas = datas;
		
		// The icon side scales with the screen width by 96/482, so a 1080 px wide display gives
		// 1080*96/482 = 215.1, truncated to 215 px. The cast requires an Activity as the context.
		imageHeight = (int)
				(((Activity)context).getWindowManager().getDefaultDisplay().getWidth()*96f/482);
		
		fb = FinalBitmap.create(context);
		String path = FileUtil.getSDPath();
		// With no SD path, the disk cache path is left unconfigured.
		if(path != null){
			fb.configDiskCachePath(path + context.getResources().getString(R.string.cacheImage_path) + "/game/");
		}
		fb.configLoadingImage(R.drawable.icon_load_default);
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	/**
	 * Item lookups through the adapter return null and id 0, so clicks are handled by the row's
	 * own button rather than by list item lookups.
	 */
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.game_item, null);
			holder = new ViewHolder();
			holder.goods_icon = (ImageView) convertView.findViewById(R.id.img_game);
			// Layout params are only adjusted when a row is first inflated, and recycled rows keep
			// the square size set here.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.goods_icon.getLayoutParams();
			params.height = imageHeight;
			params.width = imageHeight;
			holder.icon_button_game_free = convertView.findViewById(R.id.btn_down);
			holder.goods_icon.setLayoutParams(params);
			holder.goods_discrib = (TextView) convertView
					.findViewById(R.id.txt_discrib);
			holder.goods_title = (TextView) convertView
					.findViewById(R.id.txt_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//设置免费按钮的点击事件
		
		
		fb.display(holder.goods_icon,datas.get(position).getIcon());
		holder.goods_discrib.setText(datas.get(position).getDetail());
		// A new listener is set on each bind, so a recycled row's button opens the URL of the
		// entry it now shows.
		holder.icon_button_game_free.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(datas.get(position).getAndroidUrl());  
				Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				context.startActivity(it);
			}
		});
		
		holder.goods_title.setText(datas.get(position).getName());
		return convertView;
	}
	class ViewHolder {
		ImageView goods_icon;
		View icon_button_game_free;
		TextView goods_discrib;
		TextView goods_title;
	}

	

}
