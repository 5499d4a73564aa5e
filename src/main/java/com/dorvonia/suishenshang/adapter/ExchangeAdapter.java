/*
 * Lists Preferential items with their order number, order date, price, a checkbox, and a validity
 * line coloured by how the current time relates to the start and end dates. getView binds a reused
 * row through ViewHolder and parses the dates with the yyyy-MM-dd formatter. It also sets the
 * item's hasOverTue flag and loads image2 through a FinalBitmap with an "/ex/" disk cache.
 * Checking a row writes the state into the Preferential and refreshes the list, and tapping the
 * row opens Exchange_youhuiDetailActivity with the item.
 */
package com.dorvonia.suishenshang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.activity.Exchange_youhuiDetailActivity;
import com.dorvonia.suishenshang.pojo.Preferential;
import com.dorvonia.suishenshang.util.FileUtil;
import com.dorvonia.suishenshang.util.VipUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;

public class ExchangeAdapter extends BaseAdapter {
	private ArrayList<Preferential> datas;
	private Context context;
	private VipUtils vipUtils;
	FinalBitmap fb;
	int itemHeight;
	int itemWidth;
	int imageHeight;
	int imageWidth;

	public ExchangeAdapter(Activity context,
			ArrayList<Preferential> datas) {
		super();
		this.context = context;
		this.datas = datas;
		vipUtils=new VipUtils(context);
		
		Drawable itemImage = context.getResources().getDrawable(R.drawable.bg_youhui_item);
		// Row height keeps bg_youhui_item's aspect ratio over the display width, with twice the
		// button padding subtracted before the integer division. For example, width 1080, a
		// 700×210 drawable and padding 10 give (int)(226800 − 20) / 700 = 323. The square image is
		// then 323 − 20 = 303.
		itemHeight = (int) (context.getWindowManager().getDefaultDisplay().getWidth()
				* itemImage.getMinimumHeight()-context.getResources().getDimension(R.dimen.common_btn_padding)*2) / itemImage.getMinimumWidth();
		imageWidth = (int) (itemHeight - context.getResources().getDimension(
				R.dimen.common_btn_padding) * 2);
		imageHeight = imageWidth;
		String picpath = FileUtil.getSDPath();
		fb = FinalBitmap.create(context);
		if (picpath != null) {
			fb.configDiskCachePath(picpath
					+ context.getResources().getString(R.string.cacheImage_path)
					+ "/ex/");
		}
		fb.configLoadingImage(R.drawable.icon_load_default);}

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
					R.layout.exchange_item, null);
			// These sizes are applied only at inflation; recycled rows keep them.
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) convertView.findViewById(
					R.id.templay).getLayoutParams();
			linearParams.height=itemHeight;
			convertView.findViewById(
					R.id.templay).setLayoutParams(linearParams);
			ImageView iv = (ImageView) convertView
							.findViewById(R.id.item_icon);
			LinearLayout.LayoutParams params0 = (LinearLayout.LayoutParams) iv
					.getLayoutParams();
			params0.width = imageWidth;
			params0.height = imageWidth;
			iv.setLayoutParams(params0);

			holder = new ViewHolder();
			holder.ck_select = convertView.findViewById(R.id.ck_select);
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.item_orderNum = (TextView) convertView.findViewById(R.id.item_orderNum);
			holder.txt_item_time= (TextView) convertView.findViewById(R.id.txt_item_time);
			holder.tv_price=(TextView)convertView.findViewById(R.id.tv_price);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.item_icon);
			holder.type = (TextView) convertView.findViewById(R.id.item_time);
			holder.ck_ischecked=(CheckBox) convertView.findViewById(R.id.ck_ischecked);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,Exchange_youhuiDetailActivity.class);
				intent.putExtra("youhui", datas.get(position));
				context.startActivity(intent);
			}
		});
		holder.ck_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggling the box here fires its checked-change listener, which stores the state
				// and refreshes the list.
				CheckBox cb = (CheckBox) ((LinearLayout) v).getChildAt(0);
				cb.setChecked(!cb.isChecked());
			}
		});
		holder.ck_ischecked.setVisibility(View.VISIBLE);
		// a recycled view still holds the listener of its previous position
		holder.ck_ischecked.setOnCheckedChangeListener(null);
		holder.ck_ischecked.setChecked(datas.get(position).isChecked());
		holder.ck_ischecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				datas.get(position).setChecked(isChecked);
				notifyDataSetChanged();
			}
		});
		holder.title.setText(datas.get(position).getName());
		holder.item_orderNum.setText("订单号:"+datas.get(position).getOrderNo());
		holder.txt_item_time.setText("时间:"+getTimeKey(datas.get(position).getOrderTime()));
		holder.tv_price.setText(pkey(vipUtils.getMoney(datas.get(position)), vipUtils.getIntergal(datas.get(position))));
		// A parse failure leaves the date null and falls to the first branch below.
		// DateFormat.parse reads only the leading date, so a value with a trailing time parses to
		// midnight of that date.
		Date edate = null;
		try {
			edate=sdf.parse(datas.get(position).getEndTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date sdate = null;
		try {
			sdate=sdf.parse(datas.get(position).getStartTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date ndate=new Date();
		// The flag is reset on every bind, so an item is marked expired only by the branch below.
		datas.get(position).setHasOverTue(false);
		// Branches are tested in order: unparsed, ended, not started, fewer than three whole days
		// left, otherwise valid. Because the end parses to midnight at the start of its date, an
		// item counts as ended from the start of its end date.
		if(edate==null||sdate==null){//时间无法解析
			holder.type.setTextColor(context.getResources().getColor(R.color.gray_2));
			holder.type.setText("有效期:"+getTimeKey(datas.get(position).getStartTime())+" 至 "+getTimeKey(datas.get(position).getEndTime()));
		}else if(edate.getTime()<ndate.getTime()){
			holder.type.setText("已过期");
			datas.get(position).setHasOverTue(true);
			holder.type.setTextColor(context.getResources().getColor(R.color.zong_2));
		}else if(sdate.getTime()>ndate.getTime()){
			holder.type.setTextColor(context.getResources().getColor(R.color.gray_2));
			holder.type.setText("未到优惠时间:"+getTimeKey(datas.get(position).getStartTime())+" 至 "+getTimeKey(datas.get(position).getEndTime()));
		}else if(getXiangchaTime(edate, ndate)<3){
			holder.type.setTextColor(context.getResources().getColor(R.color.zong_2));
			holder.type.setText("即将到期:"+getTimeKey(datas.get(position).getStartTime())+" 至 "+getTimeKey(datas.get(position).getEndTime()));
		}else{
			holder.type.setTextColor(context.getResources().getColor(R.color.gray_2));
			holder.type.setText("有效期:"+getTimeKey(datas.get(position).getStartTime())+" 至 "+getTimeKey(datas.get(position).getEndTime()));
		}
		fb.display(holder.icon, datas.get(position).getImage2(),imageWidth,imageHeight);
		return convertView;
	}
	/**
	 * Keeps the text before the first space, so a "date time" string shows only its date. Null, or
	 * text without a space, comes back unchanged.
	 */
	private String getTimeKey(String time){
		if(time!=null&&time.indexOf(" ")!=-1){
			return time.substring(0,time.indexOf(" "));
		}else{
			return time;
		}
	}
	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * The millisecond difference is divided by one day and truncated toward zero. The result
	 * counts only whole days and is 0 for anything under 24 hours.
	 */
	private int getXiangchaTime(Date d,Date nd){
		long i=d.getTime()-nd.getTime();//日期差
		return (int) (i/(1000*60*60*24));
	}
	/**
	 * Uses the same rules as CartAdapter.pkey. For example, 0 and 50 give "50.0积分", and a negative
	 * price with zero points gives an empty string.
	 */
	private String pkey(float price,float interagal){
		String s="";
		if(price==0&&interagal==0){
			s="免费";
		}else if(price>0&&interagal>0){
			s="￥"+price+"+"+interagal+"积分";
		}else if(price>0){
			s="￥"+price;
		}else if(interagal>0){
			s=interagal+"积分";
		}
		return s;
	}
	static class ViewHolder {
		View ck_select;
		TextView type;
		TextView title;
		TextView txt_return_intergal;
		TextView item_orderNum;
		TextView txt_item_time;
		TextView tv_price;
		ImageView icon;
		CheckBox ck_ischecked;
	}
}
