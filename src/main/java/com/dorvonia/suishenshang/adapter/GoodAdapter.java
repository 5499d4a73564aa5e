/*
 * Shows Goods two per row in goods_item_list rows, with the left item at index position*2 and the
 * right at position*2+1. The right half is hidden when the list has an odd count. Each half opens
 * GoodsDetailActivity with the chosen Goods as the "goods" extra, and pkey renders prices from
 * money and points values. When a ListView is passed in, scroll-state changes and touch releases
 * restore clickedView's framed background and padding through fields shared with the rest of the
 * class. Images load through a FinalBitmap that caches to a goods folder.
 */
package com.dorvonia.suishenshang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.activity.GoodsDetailActivity;
import com.dorvonia.suishenshang.pojo.Goods;
import com.dorvonia.suishenshang.util.FileUtil;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class GoodAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Goods> datas;
	public int clickedItemIndex;
	int padding;
	View clickedView;
	
	boolean listHasScrolled;
	
	FinalBitmap fb;
	int imageH;

	public GoodAdapter(Context context, ArrayList<Goods> datas,ListView list) {
		this.context = context;
		this.datas = datas;
		padding =(int) context.getResources().getDimension(R.dimen.common_padding);
		// This is half the screen width after three paddings, for the two outer edges and the gap.
		// With a 1080 px display and 20 px padding it is (1080 - 60) / 2 = 510. It requires an
		// Activity context.
		imageH = (int)((((Activity)context).getWindowManager().getDefaultDisplay().getWidth()-context.getResources().getDimension(R.dimen.common_padding)*3)/2);
		String path = FileUtil.getSDPath();
		fb = FinalBitmap.create(context);
		if(path != null){
			fb.configDiskCachePath(path + context.getResources().getString(R.string.cacheImage_path) + "/goods/");
		}
		fb.configLoadingImage(R.drawable.icon_load_default);
		// Listeners are attached only when a list is given, so passing null leaves the clickedView
		// reset handling off.
		if(list != null){
			list.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					listHasScrolled = true;
					if(clickedView != null){
						// Setting a background resource can replace the view's padding, so the
						// padding is applied after the background and not before.
						clickedView.setBackgroundResource(R.drawable.bg_fangkuang);
						clickedView.setPadding(padding, padding, padding, padding);
					}
					
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
				}
			});
			list.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) { 
					case MotionEvent.ACTION_DOWN:
						break;
					case  MotionEvent.ACTION_UP:
						if(clickedView != null){
							listHasScrolled = true;
							
								clickedView.setBackgroundResource(R.drawable.bg_fangkuang);
							clickedView.setPadding(padding, padding, padding, padding);
						}
						break;
					}
					// Returning false leaves the event unconsumed, so the ListView still handles
					// the touch and scrolls normally.
					return false;
				}
			});
		}
	}
	
	public int getClickedItemIndex(){
		return clickedItemIndex;
	}

	@Override
	public int getCount() {
		// Halves the item count and rounds up: 4 goods give 2 rows, 5 give 3, and an empty or null
		// list gives 0.
		return datas == null ? 0 : datas.size()%2 == 0?datas.size()/2 : datas.size()/2+1;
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.goods_item_list, null);

			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.txt_goods_title);
			holder.icon = (ImageView) convertView.findViewById(R.id.goodsIcon);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.icon.getLayoutParams();
			// The icon side is the half width minus padding on both sides, so with imageH 510 and
			// padding 20 it is 470 px. This sizing only happens when a row is inflated.
			params.height = imageH -(int)context.getResources().getDimension(R.dimen.common_padding)*2;
			params.width = params.height;
			holder.icon.setLayoutParams(params);
			holder.newPrice = (TextView) convertView.findViewById(R.id.txt_goods_jifen);
			holder.oldPrice = (TextView) convertView.findViewById(R.id.txt_goods_old_price);
			holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			
			holder.item_1 = convertView.findViewById(R.id.item_1);
			holder.title1 = (TextView) convertView.findViewById(R.id.txt_goods_title1);
			holder.icon1 = (ImageView) convertView.findViewById(R.id.goodsIcon1);
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) holder.icon1.getLayoutParams();
			params1.height = imageH -(int)context.getResources().getDimension(R.dimen.common_padding)*2;
			params1.width = params1.height;
			holder.icon1.setLayoutParams(params1);
			holder.newPrice1 = (TextView) convertView.findViewById(R.id.txt_goods_jifen1);
			holder.oldPrice1 = (TextView) convertView.findViewById(R.id.txt_goods_old_price1);
			holder.oldPrice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			
			holder.item_2 = convertView.findViewById(R.id.item_2);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Listeners are recreated on each bind so they capture the current position. item_2's
		// listener is set even when that half is hidden, but a GONE view receives no clicks.
		holder.item_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				 Intent intent = new Intent(context, GoodsDetailActivity.class);
				 intent.putExtra("goods", datas.get(position*2));
				 context.startActivity(intent);
			}
		});
		
		holder.item_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				 Intent intent = new Intent(context, GoodsDetailActivity.class);
				 intent.putExtra("goods", datas.get(position*2+1));
				 context.startActivity(intent);
			}
		});
		
		
		// Both images are requested at imageH square, the half-row width computed in the
		// constructor.
		fb.display(holder.icon, datas.get(position*2).getImage1(), imageH, imageH);
		
		holder.title.setText(datas.get(position*2).getName());
		holder.newPrice.setText("会员价:"+pkey(datas.get(position*2).getMoney(),datas.get(position*2).getIntegral()));
		holder.oldPrice.setText("原价:"+pkey(datas.get(position*2).getOriginalMoney(),datas.get(position*2).getOriginalIntegral()));
		
		// The right half exists only when the next index is inside the list. With 5 goods, row 2
		// checks index 5 and hides item_2.
		if(position*2+1<datas.size()){
			holder.item_2.setVisibility(View.VISIBLE);
			holder.title1.setText(datas.get(position*2+1).getName());
			holder.newPrice1.setText("会员价:"+pkey(datas.get(position*2+1).getMoney(),datas.get(position*2+1).getIntegral()));
			holder.oldPrice1.setText("原价:"+pkey(datas.get(position*2+1).getOriginalMoney(),datas.get(position*2+1).getOriginalIntegral()));
			fb.display(holder.icon1, datas.get(position*2+1).getImage1(), imageH, imageH);
		}else{
			holder.item_2.setVisibility(View.GONE);
		}
		
		
		
		return convertView;
	}

	

	/**
	 * Formats a price. Both values zero gives "免费", and both positive gives "￥" plus money, "+",
	 * points and "积分". Otherwise money alone or points alone is shown. Floats print with a
	 * decimal, so 12.5 and 100 give "￥12.5+100.0积分". Negative values with neither value positive
	 * fall through to an empty string.
	 */
	private String pkey(float money,float integral) {
		if(money == 0 && integral == 0) return "免费";
		if(money >0 && integral > 0) return "￥"+money+"+"+integral+"积分";
		if(money >0 ) return "￥"+money;
		if(integral > 0) return integral+"积分";
		return "";
	}
	class ViewHolder {
		ImageView icon;
		TextView title;
		TextView newPrice;
		TextView oldPrice;
		
		ImageView icon1;
		TextView title1;
		TextView newPrice1;
		TextView oldPrice1;
		
		View item_1;
		View item_2;
	}

	

	/**
	 * Opens the detail screen for a fixed index, and returns without action when the list is null
	 * or holds no item at that index.
	 */
	private class Click implements View.OnClickListener{
		int index;
		public Click(int position){
			this.index = position;
		}
		@Override
		public void onClick(View v) {
			if(datas == null || datas.size() <= index) return;
			Intent intent = new Intent(context, GoodsDetailActivity.class);
			intent.putExtra("goods", datas.get(index));
			context.startActivity(intent);
		}
		
	}
}
