/*
 * Lists Preferential offers with name, price, download count, trade and an image. Row height is
 * scaled from the aspect ratio of the bg_youhui_item drawable and the screen width, and the image
 * is a square derived from that height. Price text comes from a VipUtils, which is rebuilt
 * whenever the data is reported changed. Tapping a row opens YouHuiDetailActivity with the offer
 * and its index.
 */
package com.dorvonia.suishenshang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.activity.YouHuiDetailActivity;
import com.dorvonia.suishenshang.pojo.Preferential;
import com.dorvonia.suishenshang.util.FileUtil;
import com.dorvonia.suishenshang.util.VipUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class YouHuiAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<Preferential> datas;
	int imageWidth, imageHeight;
	FinalBitmap fb;
	VipUtils vipUtils;

	public YouHuiAdapter(Activity context, ArrayList<Preferential> datas) {
		this.context = context;
		this.datas = datas;
		vipUtils = new VipUtils(context);
		int screenwidth = context.getWindowManager().getDefaultDisplay()
				.getWidth();
		// Height is (screen × drawable height − 2 × padding) cast to int, then integer-divided by
		// drawable width. With a 1080 px screen, a 540×180 drawable and 10 px padding: (194400 −
		// 20) / 540 = 359.
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.bg_youhui_item);
		// 得到图片属性的原始宽高比例，针对适配比例高度
		imageHeight = (int) ((screenwidth * drawable.getMinimumHeight()) - context
				.getResources().getDimension(R.dimen.common_btn_padding) * 2)
				/ drawable.getMinimumWidth();
		// The icon side is the row height less twice the padding, so 359 becomes 339 in the
		// example.
		imageWidth = (int) (imageHeight - context.getResources().getDimension(
				R.dimen.common_btn_padding) * 2);

		String catchpath = FileUtil.getSDPath();
		fb = FinalBitmap.create(context);
		if (catchpath != null) {
			fb.configDiskCachePath(catchpath
					+ context.getResources().getString(R.string.cacheImage_path)
					+ "/youhui/");
		}
		fb.configLoadingImage(R.drawable.icon_load_default);

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// A fresh VipUtils is created on each data change, and later price labels come from the
		// new instance.
		vipUtils = new VipUtils(context);
	}

	@Override
	public int getCount() {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.preferential_item_lay, null);
			
			// The cast requires templay's parent to be a LinearLayout. Height is set once per
			// inflated row, and recycled rows keep it.
			LinearLayout.LayoutParams para=(LinearLayout.LayoutParams) convertView.findViewById(R.id.templay).getLayoutParams();
			para.height=imageHeight;
			convertView.findViewById(R.id.templay).setLayoutParams(para);
			
			// The icon is made square at imageWidth on both sides.
			ImageView iv=(ImageView)convertView.findViewById(R.id.item_icon);
			LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) iv.getLayoutParams();
			layoutParams.width = imageWidth;
			layoutParams.height = imageWidth;
			iv.setLayoutParams(layoutParams);
			
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.txt_pre_price = (TextView) convertView.findViewById(R.id.txt_pre_price);
			holder.downCount = (TextView) convertView
					.findViewById(R.id.item_downcount);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.type = (TextView) convertView.findViewById(R.id.item_type);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is set again on each bind so a recycled row opens the offer at its current
		// position. The offer must be Serializable or Parcelable for putExtra.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, YouHuiDetailActivity.class);
				intent.putExtra("youhui", datas.get(position));
				intent.putExtra("index", position);
				context.startActivity(intent);
			}
		});

		holder.title.setText(datas.get(position).getName());
		holder.txt_pre_price.setText(pkey(vipUtils.getMoney(datas.get(position)), vipUtils.getIntergal(datas.get(position))));
		// The buy count is shown with a "downloads" suffix.
		holder.downCount.setText(datas.get(position).getBuyCount() + "次下载");
		holder.type.setText(datas.get(position).getTrade());
		// Images are requested at 1.3 times the layout sizes. In the example, 339 and 359 become
		// 440 and 466 after truncation.
		fb.display(holder.icon, datas.get(position).getImage1(),
				(int) (imageWidth * 1.3), (int) (imageHeight * 1.3));

		return convertView;
	}

	class ViewHolder {
		TextView title, downCount, type, txt_pre_price;
		ImageView  icon;
		TextView method;
	}

	/**
	 * Both values zero gives "免费". Both positive gives "￥m+p积分". Only money positive gives "￥m",
	 * and only points positive gives "p积分". Any other mix gives "". Floats print with a decimal,
	 * for example "5.0积分".
	 */
	private String pkey(float money, float integral) {
		if (money == 0 && integral == 0)
			return "免费";
		else {
			if (money > 0 && integral > 0) {
				return "￥" + money + "+"+ integral+"积分";
			} else if (money > 0) {
				return  "￥" + money;
			} else if (integral > 0) {
				return  integral + "积分";
			}
		}
		return "";
	}
}
