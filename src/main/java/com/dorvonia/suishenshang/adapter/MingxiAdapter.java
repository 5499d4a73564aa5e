/*
 * Binds a list of Jifen records to rows of the jifen_mingxi layout. Each row shows a time, an
 * integral, an order number, a title, an intro line and an image. getView takes the title, image
 * and intro from the product order when the record type is 1, and from the preferential order
 * otherwise. For a preferential order it colours the intro by comparing the offer's start and end
 * dates with the current time. Images load through a FinalBitmap whose disk cache sits in a
 * "/ming/" folder when an SD path is known.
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
import com.dorvonia.suishenshang.pojo.Goods;
import com.dorvonia.suishenshang.pojo.Jifen;
import com.dorvonia.suishenshang.pojo.Order;
import com.dorvonia.suishenshang.pojo.Preferential;
import com.dorvonia.suishenshang.util.FileUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;

public class MingxiAdapter extends BaseAdapter {

	private Context context;
	FinalBitmap fb;
	private ArrayList<Jifen> datas;
	/**
	 * Parses a date only. parse reads from the start of the string, so any text after the date is
	 * ignored, and the result is midnight of that day in the default time zone.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd");
	public MingxiAdapter(Context context, ArrayList<Jifen> datas) {
		this.context = context;
		this.datas = datas;
		String baseImagePath = FileUtil.getSDPath();
		fb = FinalBitmap.create(context);
		if (baseImagePath != null) {
			String cachePath = baseImagePath
					+ context.getResources().getString(R.string.cacheImage_path)
					+ "/ming/";
			fb.configDiskCachePath(cachePath);
		}
		fb.configLoadingImage(R.drawable.icon_load_default);
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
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
	public View getView(int position, View contentView, ViewGroup parent) {

		Jifen jifen = datas.get(position);
		ViewHolder holder = null;
		// Child views are looked up only for a newly inflated row. A recycled row reuses the
		// holder kept in its tag, so the values set below replace those of the row the view showed
		// before.
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.jifen_mingxi, null);
			holder = new ViewHolder();
			holder.tv_orderNum = (TextView) contentView
					.findViewById(R.id.tv_orderNum);
			holder.tv_intro = (TextView) contentView
					.findViewById(R.id.tv_intro);
			holder.tv_content = (TextView) contentView
					.findViewById(R.id.tv_content);
			holder.tv_time =(TextView)contentView.findViewById(R.id.tv_time);
			holder.tv_jifen =(TextView)contentView.findViewById(R.id.tv_jifen); 
			holder.iv_image = (ImageView) contentView.findViewById(R.id.item_icon);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		holder.tv_time.setText(jifen.getTime());
		holder.tv_jifen.setText(jifen.getIntegral()+"");
		
		// These defaults stand when the preferential record is null, so the intro and title lines
		// are cleared.
		String imageUrl = "",title = "",intro="";
		
		// type 1 is a product order, anything else a preferential order
		if(jifen.getType()==1){
			// Takes the first goods of the order, so a product order needs at least one item.
			Goods goods = jifen.getProductOrder().getContent().get(0);
			imageUrl = goods.getImage();
			title = goods.getName();
			Order productOrder = jifen.getProductOrder();
			intro = "￥"+productOrder.getMoney()+"+"+productOrder.getIntegral()+"积分";
		}else{
			Preferential preferential = jifen.getPreferentialOrder();
			if(preferential!=null){
				imageUrl = preferential.getImage1();
				title = preferential.getName();
				String stime = preferential.getStartTime();
				String etime = preferential.getEndTime();
				Date ed = null,sd = null;
				// Each date is parsed in its own try block, so one failure still lets the other
				// parse. An unparseable string or a null lands in the catch and leaves that date
				// null.
				try {
					ed = sdf.parse(etime);
				}catch(Exception e) {
					e.printStackTrace();
				}
				try {
					sd = sdf.parse(stime);
				}catch(Exception e) {
					e.printStackTrace();
				}
				Date nd = new Date();
				// If either date is missing, the period text is shown in gray. With a null start,
				// the text is dropped entirely.
				if(ed==null||sd==null){
					holder.tv_intro.setTextColor(context.getResources().getColor(R.color.gray_2));
					intro = "有效期:"+getTimeKey(stime)+" 至 "+getTimeKey(etime);
					if(stime==null){
						intro = "";
					}
				}else{
					// The end date parses to midnight at the start of that day, so the offer
					// counts as expired from the start of its end day.
					if(ed.getTime()<nd.getTime()){
						intro = "已过期";
						holder.tv_intro.setTextColor(context.getResources().getColor(R.color.zong_2));
					}else{
						if(sd.getTime()>nd.getTime()){//未开始
							holder.tv_intro.setTextColor(context.getResources().getColor(R.color.gray_2));
							intro = "未到优惠时间:"+getTimeKey(stime)+" 至 "+getTimeKey(etime);
						}else{
							// xc is whole days left, truncated. 2.5 days left gives 2 and the
							// soon-expiring text in zong_2; 3.2 days gives 3 and the normal
							// validity text in gray.
							int xc = getXiangchaTime(ed, nd);
							if(xc<3){
								holder.tv_intro.setTextColor(context.getResources().getColor(R.color.zong_2));
								intro = "即将到期:"+getTimeKey(stime)+" 至 "+getTimeKey(etime);
							}else{
								holder.tv_intro.setTextColor(context.getResources().getColor(R.color.gray_2));
								intro = "有效期:"+getTimeKey(stime)+" 至 "+getTimeKey(etime);
							}
						}
					}
					
				}
				
				
			}
			
		}
		holder.tv_intro.setText(intro);
		holder.tv_content.setText(title);
		
		holder.tv_orderNum.setText(jifen.getNumber()+"");
		// A null URL skips loading and leaves whatever image the view already holds.
		if(imageUrl!=null){
			fb.display(holder.iv_image, imageUrl);
		}
		
		return contentView;
	}

	/**
	 * Keeps the text before the first space, so a date followed by a space and a time becomes the
	 * date alone. Null or space-free input is returned unchanged.
	 */
	private String getTimeKey(String timeStr) {
		if (timeStr != null && timeStr.indexOf(" ") != -1) {
			return timeStr.substring(0, timeStr.indexOf(" "));
		}
		return timeStr;
	}
	/**
	 * Divides the milliseconds from to until from by one day's milliseconds. Long division
	 * truncates toward zero, so a gap of less than a day, in either direction, gives 0.
	 */
	private int getXiangchaTime(Date from,Date to){
		long dt = (from.getTime()-to.getTime())/(1000*60*60*24);
		return (int)dt;
	}
	class ViewHolder {
		TextView tv_orderNum, tv_time,tv_content,tv_intro,tv_jifen;
		ImageView iv_image;
	}
}
