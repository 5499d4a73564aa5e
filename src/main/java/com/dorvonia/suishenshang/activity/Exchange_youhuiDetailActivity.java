/*
 * Shows the details of one redeemed coupon passed in the intent as the serializable extra
 * "youhui", and closes at once when the extra is missing. The image loads through FinalBitmap,
 * which caches on the SD card when a path exists. Three price lines are ordered by the user's VIP
 * level for the coupon's seller. pkey formats each money and points pair, and getTime keeps only
 * the date part of a timestamp.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.pojo.Preferential;
import com.dorvonia.suishenshang.util.FileUtil;
import com.dorvonia.suishenshang.util.VipUtils;

import net.tsz.afinal.FinalBitmap;

public class Exchange_youhuiDetailActivity extends Activity {
	ListView list;
	Preferential p;
	View popView;
	TextView popDic;
	View prog_collecton;
	View prog_duihuan;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ex_goods_detail);
		p=(Preferential) getIntent().getSerializableExtra("youhui");
		if(p!=null){
			((TextView)findViewById(R.id.text_head_title)).setText("优惠券详情");
			findViewById(R.id.btn_right).setVisibility(View.GONE);
			String sdcardPath = FileUtil.getSDPath();
			FinalBitmap fb=FinalBitmap.create(this);
			// With no SD path, the loader keeps its default cache location.
			if (sdcardPath != null) {
				fb.configDiskCachePath(sdcardPath
						+ getResources().getString(R.string.cacheImage_path)+"/youhui/");
			}
				TextView txt_youhui_detail_order_num=(TextView) findViewById(R.id.txt_youhui_detail_order_num);
				TextView txt_youhuiq_name=(TextView) findViewById(R.id.txt_youhuiq_name);
				ImageView img_youhuiq_detail=(ImageView) findViewById(R.id.img_youhuiq_detail);
				TextView txt_youhui_detail_youxiaoqi=(TextView) findViewById(R.id.txt_youhui_detail_youxiaoqi);
				TextView txt_youhui_detail_type=(TextView) findViewById(R.id.txt_youhui_detail_type);
				TextView txt_youhui_detail_oldprice=(TextView)findViewById(R.id.txt_youhui_detail_yjia);
				TextView txt_youhui_detail_youhuijia=(TextView)findViewById(R.id.txt_youhui_detail_youhuijia);
				// The views filled from price2 and price1 are struck through; only the view filled
				// from price3 stays plain.
				txt_youhui_detail_youhuijia.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG); 
				TextView txt_youhui_detail_huiyuanjia=(TextView)findViewById(R.id.txt_youhui_detail_huiyuanjia);
				txt_youhui_detail_huiyuanjia.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG); 
				TextView txt_youhuiq_detail_detail=(TextView) findViewById(R.id.txt_youhuiq_detail_detail);
				TextView txt_youhui_detail_order_time=(TextView) findViewById(R.id.txt_youhui_detail_order_time);
				
				txt_youhuiq_name.setText(p.getName());
				fb.display(img_youhuiq_detail,p.getImage2());
				txt_youhui_detail_youxiaoqi.setText("有效期:"+getTime(p.getStartTime())+" 至 "+getTime(p.getEndTime()));
				txt_youhui_detail_type.setText(p.getTrade()+" / "+p.getBuyCount()+"次下载");
				txt_youhuiq_detail_detail.setText(p.getDetail());
				txt_youhui_detail_order_num.setText("订单号:"+p.getOrderNo());
				txt_youhui_detail_order_time.setText("订单时间:"+getTime(p.getOrderTime()));
				VipUtils vipUtils=new VipUtils(Exchange_youhuiDetailActivity.this);
				// All three stay empty when the VIP level is not 0, 1 or 2.
				String price1="",price2="",price3="";
				// Traced through the three views, the plain line shows the member price at levels
				// 0 and 1 and the VIP price at level 2; the other two prices are the
				// struck-through lines.
				if(vipUtils.getVip(p.getSellerId())==0){
					price1="会员价:"+pkey(p.getMoney(),p.getIntegral());
					price2="VIP价:"+pkey(p.getVipMoney(),p.getVipIntegral());
					price3="原价:"+pkey(p.getOriginalMoney(), p.getOriginalIntegral());
				}else if(vipUtils.getVip(p.getSellerId())==1){
					price1="原价:"+pkey(p.getOriginalMoney(), p.getOriginalIntegral());
					price2="VIP价:"+pkey(p.getVipMoney(),p.getVipIntegral());
					price3="会员价:"+pkey(p.getMoney(),p.getIntegral());
				}else if(vipUtils.getVip(p.getSellerId())==2){
					price1="原价:"+pkey(p.getOriginalMoney(), p.getOriginalIntegral());
					price3="VIP价:"+pkey(p.getVipMoney(),p.getVipIntegral());
					price2="会员价:"+pkey(p.getMoney(),p.getIntegral());
				}
			
			txt_youhuiq_name.setText(p.getName());
			// Sizes the image to the screen width by a third of it, e.g. 1080 pixels wide gives
			// 1080 by 360.
			fb.display(img_youhuiq_detail,p.getImage2(),getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getWidth()/3);
			txt_youhui_detail_youxiaoqi.setText("有效期:"+getTime(p.getStartTime())+" 至 "+getTime(p.getEndTime()));
			txt_youhui_detail_type.setText(p.getTrade()+" / "+p.getBuyCount()+"次下载");
			txt_youhuiq_detail_detail.setText(p.getDetail());
			txt_youhui_detail_oldprice.setText(price3);
			txt_youhui_detail_youhuijia.setText(price2);
			txt_youhui_detail_huiyuanjia.setText(price1);
			
		}else finish();
	}
	/**
	 * (0, 0) gives the free label; (12.5, 100) gives "￥12.5+100.0积分", because float concatenation
	 * adds ".0"; (12.5, 0) gives "￥12.5"; (0, 50) gives "50.0积分"; a negative value with no
	 * positive partner gives "".
	 */
	private String pkey(float money,float intergral){
		return (p==null)?"":((money==0&&intergral==0)?"免费":((money>0&&intergral>0)?("￥"+money+"+"+intergral+"积分"):((money>0)?("￥"+money):((intergral>0)?(intergral+"积分"):""))));
	}
	/**
	 * Returns the text before the first space, so "d t" gives "d"; null or a value with no space
	 * gives "".
	 */
	private String getTime(String s){return (s!=null&&s.indexOf(" ")!=-1)?s.substring(0, s.indexOf(" ")):"";}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
