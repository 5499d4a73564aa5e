/*
 * Read-only version of the coupon detail screen: it shows the same name, image, validity period,
 * trade, download count and description, with the right header button hidden and no collect or
 * exchange actions. The prices always use the same fixed layout, with the original price in the
 * plain view and the member and VIP prices struck through. The image sizing, expiry check and
 * price formatting follow the same rules as the interactive detail screen, but the expiry result
 * is only used for colour and label.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.pojo.Preferential;
import com.dorvonia.suishenshang.util.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;

/**
 * 优惠券详情
 * 
 */
public class YouHuiDetailActivity1 extends Activity {

	Preferential p;
	ListView list;
	TextView popDic;
	View popView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youhui_detail1);
		findViewById(R.id.btn_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.text_head_title)).setText("优惠券详情");
		p = (Preferential) getIntent().getSerializableExtra("youhui");
		// A null coupon closes the screen without setting any result.
		if (p != null) {
			String sdcardPath = FileUtil.getSDPath();
			FinalBitmap fb = FinalBitmap.create(this);
			if (sdcardPath != null) {
				fb.configDiskCachePath(sdcardPath
						+ getResources().getString(R.string.cacheImage_path)
						+ "/youhui/");
			}

			TextView txt_youhuiq_name = (TextView) findViewById(R.id.txt_youhuiq_name);
			ImageView img_youhuiq_detail = (ImageView) findViewById(R.id.img_youhuiq_detail);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img_youhuiq_detail
					.getLayoutParams();
			lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth() - getResources()
					.getDimension(R.dimen.common_padding) * 3);
			// The image is the screen width less three paddings, with half that height.
			lp.height = lp.width / 2;
			img_youhuiq_detail.setLayoutParams(lp);
			
			TextView txt_youhui_detail_youxiaoqi = (TextView) findViewById(R.id.txt_youhui_detail_youxiaoqi);
			TextView txt_youhui_detail_type = (TextView) findViewById(R.id.txt_youhui_detail_type);
			TextView txt_youhui_detail_oldprice = (TextView) findViewById(R.id.txt_youhui_detail_yjia);
			TextView txt_youhui_detail_youhuijia = (TextView) findViewById(R.id.txt_youhui_detail_youhuijia);
			txt_youhui_detail_youhuijia.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			TextView txt_youhui_detail_huiyuanjia = (TextView) findViewById(R.id.txt_youhui_detail_huiyuanjia);
			txt_youhui_detail_huiyuanjia.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			TextView txt_youhuiq_detail_detail = (TextView) findViewById(R.id.txt_youhuiq_detail_detail);
			
			txt_youhuiq_name.setText(p.getName());
			fb.display(img_youhuiq_detail, p.getImage2(),
				getWindowManager().getDefaultDisplay().getWidth(),getWindowManager().getDefaultDisplay().getWidth()/3);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d = null;
			try {
				d = sdf.parse(p.getEndTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			String s;
			// A past end time, or one less than 3 ms ahead, is shown as expired. A time that fails
			// to parse counts as valid. No flag is kept, since nothing here depends on it.
			if (d != null && d.getTime() - new Date().getTime() < 3) {
				txt_youhui_detail_youxiaoqi.setTextColor(getResources().getColor(R.color.zong_2));
				s = "已过期:";
			} else {
				txt_youhui_detail_youxiaoqi.setTextColor(getResources().getColor(R.color.gray_2));
				s = "有效期:";
			}
			txt_youhui_detail_youxiaoqi.setText(s + getTime(p.getStartTime())
					+ " 至 " + getTime(p.getEndTime()));
			txt_youhui_detail_type.setText(p.getTrade() + " / "
					+ p.getBuyCount() + "次下载");
			txt_youhuiq_detail_detail.setText(p.getDetail());

			// The original price is shown without a label prefix, unlike the other two prices.
			txt_youhui_detail_oldprice.setText(pkey(p.getOriginalMoney(),p.getOriginalIntegral()));
			txt_youhui_detail_youhuijia.setText("会员价:"+pkey(p.getMoney(),p.getIntegral()));
			txt_youhui_detail_huiyuanjia.setText("VIP价:"+pkey(p.getVipMoney(),p.getVipIntegral()));
		} else {
			finish();
		}
	}
	/**
	 * Both zero gives the free label. Positive money gives a yuan amount, with "+points" added
	 * when the points are positive. Zero money with positive points gives points alone. Otherwise
	 * the result is "".
	 */
	private String pkey(float money,float intergral){
		return p == null ? "":
			(money == 0 && intergral == 0 ? "免费":(money > 0 ? "￥" + money + (intergral > 0 ? "+"+intergral+"积分":""):
				(intergral > 0 ? intergral+"积分" : "")));	
	}
	/**
	 * Returns the date part before the first space, or "" for null or text without a space.
	 */
	private String getTime(String s) {
		return s == null || s.indexOf(" ") == -1 ? "" : s.substring(0,
				s.indexOf(" "));
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
