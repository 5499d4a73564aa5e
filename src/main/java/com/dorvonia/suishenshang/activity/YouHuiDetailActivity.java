/*
 * Shows the details of one coupon passed in the launching intent and lets the user collect or
 * un-collect it and go on to exchange it. onCreate reads the coupon, fills the views and sets the
 * expiry flag that onClick later checks before an exchange. The collect button calls collection(),
 * which runs the server call in the background and then flips the coupon's state on the main
 * thread. An app-wide callback un-collects the coupon when its collection is deleted elsewhere.
 * finish() and onActivityResult together decide the result code handed back to the caller, both
 * carrying the coupon as "deleteP".
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.Preferential;
import com.dorvonia.suishenshang.util.FileUtil;
import com.dorvonia.suishenshang.util.SharedPreferUtils;
import com.dorvonia.suishenshang.util.VipUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;

/**
 * 优惠券详情
 * 
 */
public class YouHuiDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Coupon read from the "youhui" extra. When it is null the activity finishes at once and
	 * onClick ignores every click.
	 */
	Preferential p;
	ListView list;
	TextView popDic;
	AlertDialog.Builder d;
	AlertDialog dialog;
	View prog_collecton;
	TextView btn_text;
	ImageView icon_c;
	View btn;
	String from;
	/**
	 * Set once in onCreate from the end time. It blocks an exchange in onClick.
	 */
	boolean hasOVerDue;
	/**
	 * Static reference to the latest instance. onCreate uses it to look up colours, and onDestroy
	 * clears it.
	 */
	public static Activity context;
	/**
	 * When true, finish() sets result code 99. onActivityResult clears it for one finish() call so
	 * that code 100 is kept.
	 */
	boolean zcquit=true;
	View prog_duihuan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youhui_detail);

		((TextView) findViewById(R.id.btn_right)).setText("我的优惠券");
		findViewById(R.id.btn_right).setOnClickListener(this);
		((TextView) findViewById(R.id.text_head_title)).setText("优惠券详情");
		p = (Preferential) getIntent().getSerializableExtra("youhui");
		from = getIntent().getStringExtra("from");
		context = this;
		btn_text = (TextView)findViewById(R.id.btn_text);
		icon_c = (ImageView)findViewById(R.id.icon_c);
		if (p != null) {
			String sdcardPath = FileUtil.getSDPath();
			final FinalBitmap fb = FinalBitmap.create(this);
			if (sdcardPath != null) {
				fb.configDiskCachePath(sdcardPath
						+ getResources().getString(R.string.cacheImage_path)
						+ "/youhui/");
			}

			TextView txt_youhuiq_name = (TextView) findViewById(R.id.txt_youhuiq_name);
			ImageView img_youhuiq_detail = (ImageView) findViewById(R.id.img_youhuiq_detail);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img_youhuiq_detail
					.getLayoutParams();
			// The image is the screen width less three paddings, with half that height. For
			// example, a 1080 px screen and 30 px padding give 990 by 495.
			lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth() - getResources()
					.getDimension(R.dimen.common_padding) * 3);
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
			Button btn_d = (Button) findViewById(R.id.btn_duihuan);
			btn = findViewById(R.id.btn_collection);
			prog_collecton = findViewById(R.id.prog_collecton);
			prog_duihuan = findViewById(R.id.prog_duihuan);
			btn_d.setOnClickListener(this);
			btn.setOnClickListener(this);
			String price1 = "";
			String price2 = "";
			String price3 = "";
			
			VipUtils vipUtils = new VipUtils(this);
			// The VIP level picks which price goes to the one view without strike-through: level 0
			// shows the original price, 1 the member price and 2 the VIP price. The other two
			// prices go to the struck-through views. Any other level leaves all three empty.
			if(vipUtils.getVip(p.getSellerId())==0){
				price1 = "会员价:"+pkey(p.getMoney(),p.getIntegral());
				price2 = "VIP价:"+pkey(p.getVipMoney(),p.getVipIntegral());
				price3 = "原价:"+pkey(p.getOriginalMoney(),p.getOriginalIntegral());
			}else if(vipUtils.getVip(p.getSellerId())==1){
				price1= "原价:"+pkey(p.getOriginalMoney(),p.getOriginalIntegral());
				price2 = "VIP价:"+pkey(p.getVipMoney(),p.getVipIntegral());
				price3 = "会员价:"+pkey(p.getMoney(),p.getIntegral());
			}else if(vipUtils.getVip(p.getSellerId())==2){
				price1= "原价:"+pkey(p.getOriginalMoney(),p.getOriginalIntegral());
				price3 = "VIP价:"+pkey(p.getVipMoney(),p.getVipIntegral());
				price2 = "会员价:"+pkey(p.getMoney(),p.getIntegral());
			}
			
			if (p.getIsCollect() == 1){
				icon_c.setBackgroundResource(R.drawable.collection_c);
				btn_text.setText("已收藏");
			}else{
				btn_text.setText("收藏");
				icon_c.setBackgroundResource(R.drawable.collection_nor);
			}
			txt_youhuiq_name.setText(p.getName());
			// The image is requested at the screen width and one third of it, apart from the view
			// size set above.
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
			// The coupon counts as expired when its end time is less than 3 ms after now, which
			// includes any past end time. For example, an end time 2 s ahead gives 2000, so it is
			// still valid. An end time that fails to parse leaves d null and is shown as valid.
			if (d != null && d.getTime() - new Date().getTime() < 3) {
				txt_youhui_detail_youxiaoqi.setTextColor(context
						.getResources().getColor(R.color.zong_2));
				s = "已过期:";
				hasOVerDue = true;
			} else {
				txt_youhui_detail_youxiaoqi.setTextColor(context
						.getResources().getColor(R.color.gray_2));
				s = "有效期:";
				hasOVerDue = false;
			}
			txt_youhui_detail_youxiaoqi.setText(s + getTime(p.getStartTime())
					+ " 至 " + getTime(p.getEndTime()));
			txt_youhui_detail_type.setText(p.getTrade() + " / "
					+ p.getBuyCount() + "次下载");
			txt_youhuiq_detail_detail.setText(p.getDetail());

			txt_youhui_detail_oldprice.setText(price3);
			txt_youhui_detail_youhuijia.setText(price2);
			txt_youhui_detail_huiyuanjia.setText(price1);
			((JisiApp) getApplication()).SetOnCallBack(new JisiApp.CallBack() {
				@Override
				public void call(Object info, int state, int type) {
					// Only a deleted collection is handled. It un-collects this coupon when info
					// matches its id, keeping the count and button in step.
					switch (type) {
					case JisiApp.TYPE_DELETE_COLLECTION:
						if((info+"").equals(p.getId()+"")){
							p.setIsCollect(0);
							p.setCollectCount(p.getCollectCount() - 1);
							btn_text.setText("收藏");
							icon_c.setBackgroundResource(R.drawable.collection_nor);
						}
						
						break;
					}
				}
			});
		} else {
			finish();
		}
	}

	/**
	 * Formats a price pair. Both zero gives the free label. A positive money of 12.5 with 100
	 * points gives "￥12.5+100.0积分". Zero money with 50 points gives "50.0积分". Negative money with
	 * no points gives "".
	 */
	private String pkey(float money,float intergral){
		return p == null ? "":
			(money == 0 && intergral == 0 ? "免费":(money > 0 ? "￥" + money + (intergral > 0 ? "+"+intergral+"积分":""):
				(intergral > 0 ? intergral+"积分" : "")));	
	}
	
	/**
	 * Keeps the text before the first space, so a "yyyy-MM-dd HH:mm:ss" value becomes its date
	 * part. A null value or one without a space gives "".
	 */
	private String getTime(String s) {
		return s == null || s.indexOf(" ") == -1 ? "" : s.substring(0,
				s.indexOf(" "));
	}
	@Override
	public void onClick(View v) {
		if(p!=null){
			Intent intent;
			switch (v.getId()) {
			case R.id.btn_right:
				startActivity(new Intent(this,ExchangeAndCollectionActivity.class));
				break;
			case R.id.btn_collection:
				// An empty or blank stored user id counts as logged out and opens the login screen
				// instead.
				if(SharedPreferUtils.getLoadUserId(this).trim().length()==0){
					startActivity(new Intent(this, LoginActivity.class));
				}else{
					if(p.getIsCollect()==1){
						AlertDialog.Builder ab = new AlertDialog.Builder(this);
						ab.setTitle("提示!");
						ab.setMessage("确认取消收藏?");
						// The positive button only dismisses the dialog. The negative button is
						// the one that un-collects.
						ab.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						ab.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								collection();
							}
						});
						// The dialog is kept so that onStop can dismiss it.
						dialog = ab.show();
					}else{
						collection();
					}
					
				}
				break;
			case R.id.btn_duihuan:
				if(hasOVerDue){
					Toast.makeText(getApplicationContext(), "该优惠券已过期，不能兑换", Toast.LENGTH_SHORT).show();
				}else{
					// An expired coupon is refused before the login check. A logged-in user goes
					// to the purchase screen with request code 1, and "from" is passed on when
					// present.
					if(SharedPreferUtils.getLoadUserId(this).trim().length()==0){
						startActivity(new Intent(this, LoginActivity.class));
					}else{
						intent = new Intent(this, SureToBuyYouHuiQuanActivity.class);
						intent.putExtra("goods", p);
						if(from!=null){
							intent.putExtra("from",from);
						}
						startActivityForResult(intent,1);
					}
				}
				break;
			}
		}
	}	
	/**
	 * Toggles the collection state on the server. The progress view stays visible until the task
	 * returns, and the coupon is changed only after a true result.
	 */
	private void collection(){
		prog_collecton.setVisibility(View.VISIBLE);
		new AsyncTask<Void , Void, Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {
				HttpMethod hm = new HttpMethod(YouHuiDetailActivity.this);
				// Sends 0 to un-collect a collected coupon and 1 otherwise, along with the user id
				// and the coupon id.
				return hm.collect(p.getIsCollect()==1?0:1, SharedPreferUtils.getLoadUserId(YouHuiDetailActivity.this)+"", p.getId()+"", 1);
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				prog_collecton.setVisibility(View.GONE);
				// A null result only hides the progress view, with no message.
				if(result!=null){
					if(result){
						// The message and the count change both read the state from before the
						// flip, so they must run before setIsCollect. A collected coupon with
						// count 5 becomes un-collected with count 4.
						Toast.makeText(getApplicationContext(), (p.getIsCollect()==1?"取消":"")+"收藏成功", Toast.LENGTH_SHORT).show();
						p.setCollectCount(p.getCollectCount() + (p. getIsCollect()==1?-1:1));
						p.setIsCollect(p. getIsCollect()==1?0:1);
						if (p.getIsCollect() == 1){
							icon_c.setBackgroundResource(R.drawable.collection_c);
							btn_text.setText("已收藏");
						}else{
							btn_text.setText("收藏");
							icon_c.setBackgroundResource(R.drawable.collection_nor);
						}
						if(YouhuiActivity.datas!=null){
							// Writes the updated coupon back over the same coupon in the list, so
							// the list shows the new state.
							for (int i = 0; i < YouhuiActivity.datas.size(); i++) {
								if (YouhuiActivity.datas.get(i).getId() == p.getId()) {
									YouhuiActivity.datas.set(i, YouHuiDetailActivity.this.p);
								}
							}
						}
					}else{
						Toast.makeText(getApplicationContext(), "操作失败，请重试", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only when opened from "mycollection" and the child returns 100 does this screen close
		// with that code. zcquit is cleared around finish() so that 99 doesn't overwrite it. The
		// request code is not checked.
		if(from!=null&&from.equals("mycollection")){
			if(resultCode==100){
				zcquit = false;
				Intent intent = new Intent();
				intent.putExtra("deleteP", p);
				setResult(resultCode, intent);
				finish();
				zcquit = true;
			}
		}
	}

	@Override
	public void finish() {
		// Every other close, including the one from onCreate when the coupon is null, returns 99
		// with the current coupon, which may be null.
		if(zcquit){
			Intent intent = new Intent();
			intent.putExtra("deleteP", p);
			setResult(99, intent);
		}
		super.finish();
	}
	@Override
	protected void onStop() {
		super.onStop();
		if(dialog!=null){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static is cleared only when it still points here, so a newer instance keeps its
		// reference.
		if (context == this)
			context = null;
	}
	
}
