/*
 * Shows a confirmation screen for one Goods taken from the launching Intent. The user picks a
 * quantity and one option in each specification group, then the goods are forwarded to
 * SureToBuyActivity. Quantity edits, the minus and plus buttons and VIP card binding all change
 * the goods' cart count or the user's cards, then redraw the total through pkey. selectedStandard
 * is filled by the option checkbox listeners and read by the buy button. A membership popup binds
 * a VIP card on a background task.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.Goods;
import com.dorvonia.suishenshang.pojo.User;
import com.dorvonia.suishenshang.pojo.VipCard;
import com.dorvonia.suishenshang.util.Arith;
import com.dorvonia.suishenshang.util.FileUtil;
import com.dorvonia.suishenshang.util.SharedPreferUtils;
import com.dorvonia.suishenshang.util.VipUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SureOrderActivity extends Activity implements View.OnClickListener{

	/**
	 * Points at the live instance so it can be reached statically; onDestroy clears it only while
	 * it still refers to this instance.
	 */
	public static Activity context;
	View btn_isHuiyuan;
	Button btn_right;
	ImageView goodsIcon;
	TextView goods_title,txt_kucun,txt_total,txt_method;
	Button btn_buyNow;
	Goods goods=null;
	View btn_plus_kucun,btn_add_kucun;
	EditText et_goods_num;
	String numStr;
	ProgressDialog pd;
	/**
	 * Maps each specification group name to the option texts currently checked. Every group gets
	 * an empty set while the views are built, so the buy button can find groups left unselected.
	 */
	HashMap<String,HashSet<String>> selectedStandard=new HashMap<String,HashSet<String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sureorder);
		this.context = this;
		
		// Order matters: preparedViews reads the goods extra and builds the option views that the
		// later steps depend on.
		findViews();
		preparedViews();
		bindEvents();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have replaced the static reference; clearing it
		// unconditionally would drop that one.
		if (context == this)
			context = null;
	}
	private void findViews(){
		btn_isHuiyuan = findViewById(R.id.btn_isHuiyuan);
		btn_right=(Button) findViewById(R.id.btn_right);
		goodsIcon=(ImageView) findViewById(R.id.goods_icon);
		goods_title=(TextView) findViewById(R.id.goods_title);
		txt_kucun=(TextView) findViewById(R.id.txt_kucun);
		txt_total=(TextView) findViewById(R.id.txt_total);
		txt_method=(TextView) findViewById(R.id.txt_method);
		btn_buyNow=(Button) findViewById(R.id.btn_buyNow);
		btn_plus_kucun=findViewById(R.id.btn_plus_kucun);
		et_goods_num=(EditText) findViewById(R.id.et_goods_num);
		btn_add_kucun=findViewById(R.id.btn_add_kucun);
	}
	private void bindEvents(){
		findViewById(R.id.btn_buyNow).setOnClickListener(this);
		btn_plus_kucun.setOnClickListener(this);
		btn_add_kucun.setOnClickListener(this);
		btn_isHuiyuan.setOnClickListener(this);
	}
	private void preparedViews(){
		btn_right.setVisibility(View.GONE);
		btn_right.setBackgroundResource(R.drawable.bg_delete);
		btn_right.setText("");
		((TextView)findViewById(R.id.text_head_title)).setText(getIntent().getStringExtra("from")==null?R.string.sure_to_buy:(getIntent().getStringExtra("from").equals("addToCart")?R.string.add_to_cart:R.string.sure_to_buy));
		if(getIntent().getStringExtra("from")!=null&&getIntent().getStringExtra("from").equals("addToCart"))btn_buyNow.setText("加入购物车");
		View lay_addcart=findViewById(R.id.lay_addcart);
		Drawable d=lay_addcart.getBackground();
		
		et_goods_num.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field returns early, so the cart count and total keep their
				// previous values until digits are typed.
				if(s.toString().trim().length()==0){
					return;
				}else{
					// Any non-digit text is replaced with "1". That setText re-enters this
					// watcher, which then parses "1".
					if(s.toString().length()==0||!s.toString().matches("[0-9]+")){
						et_goods_num.setText("1");
					}
					// Parsing can still fail on digit strings too large for an int, such as
					// "99999999999", so the catch resets to 1. Typed counts are not limited to
					// stock the way the plus button is.
					try{
						goods.setCartCount(Integer.parseInt(et_goods_num.getText().toString()));
					}catch (Exception e) {
						goods.setCartCount(1);
						et_goods_num.setText("1");
					}
					txt_total.setText(pkey(goods));
				}
			}
			
		});
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) lay_addcart.getLayoutParams();
		// Scales the background's minimum size to the screen width. For example, a 720x150
		// drawable on a 1080-wide screen gives 150*1080/720 = 225.
		int itemH=d.getMinimumHeight()*getWindowManager().getDefaultDisplay().getWidth()/d.getMinimumWidth();
		lp.height=itemH;
		lay_addcart.setLayoutParams(lp);
		LinearLayout.LayoutParams lp1=(LinearLayout.LayoutParams) goodsIcon.getLayoutParams();
		// The icon is a square at 73/105 of the row height: 225 gives 156.4, truncated to 156.
		lp1.width=(int) (itemH*73.0/105.0);
		lp1.height=lp1.width;
		goodsIcon.setLayoutParams(lp1);
		
		goods=(Goods) getIntent().getSerializableExtra("goods");
		txt_kucun.setText("（库存："+goods.getCount()+"件）");
		txt_method.setText("如果您是"+goods.getSeller()+"会员，购买可享受优惠价");
		// Each visit starts at a quantity of 1, whatever count the passed goods carried.
		goods.setCartCount(1);
		txt_total.setText(pkey(goods));
		goods_title.setText(goods.getName());
		String sdcardPath=FileUtil.getSDPath();
		FinalBitmap fb=FinalBitmap.create(this);
		// The disk cache is only configured when an SD path exists; otherwise FinalBitmap keeps
		// its default.
		if(sdcardPath!=null)fb.configDiskCachePath(sdcardPath+getResources().getString(R.string.cacheImage_path)+"/goods/");
		fb.configLoadingImage(R.drawable.icon_load_default);
		fb.display(goodsIcon, goods.getImage1());
		LinearLayout lay_guige=(LinearLayout) findViewById(R.id.lay_guige);
		HashMap<String,ArrayList<CheckBox>> cbmap=new HashMap<String,ArrayList<CheckBox>>();
		String guige=goods.getStandard();
		// The expected format is "Color:Red,Blue;Size:S,M,L,XL". Without a ':' no groups are
		// built, and selectedStandard stays empty.
		if(guige.indexOf(":")!=-1){
			String s[]=guige.split(";");
			for(int i=0;i<s.length;i++){
				String gj[]=s[i].split(":");
				LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.goods_guige, null);
				LinearLayout lay_guigeneirong=(LinearLayout) ll.findViewById(R.id.lay_guigeneirong);
				((TextView)ll.findViewById(R.id.txt_feilei)).setText(gj[0]);
				cbmap.put(gj[0], new ArrayList<CheckBox>());
				selectedStandard.put(gj[0], new HashSet<String>());
				String lx[]=gj[1].split(",");
				// number of rows, three options per row
				int lc;
				// For example, 4 options give 2 rows and 3 options give 1 row.
				if(lx.length%3==0){
					lc=lx.length/3;
				}else{
					lc=lx.length/3+1;
				}
				for(int c=0;c<lc;c++){
					LinearLayout btnlay = new LinearLayout(this);
					btnlay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					// Row c holds option indices c*3 to c*3+2, cut off at the last option.
					for(int e=c*3;e<lx.length&&e<c*3+3;e++){
						View cview=LayoutInflater.from(this).inflate(R.layout.guigenr, null);
						CheckBox btn=(CheckBox) cview.findViewById(R.id.btn_guige);
						cbmap.get(gj[0]).add(btn);
						// The tag carries the group name so the shared listener can find that
						// group's set.
						btn.setTag(gj[0]);
						btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if(isChecked){
									buttonView.setTextColor(Color.WHITE);
									if(selectedStandard.containsKey(""+buttonView.getTag())){
										selectedStandard.get(""+buttonView.getTag()).add(buttonView.getText().toString());
									}else{
										HashSet<String> set=new HashSet<String>();
										set.add(buttonView.getText().toString());
										selectedStandard.put(""+buttonView.getTag(), set);
									}
									// Unchecking the siblings fires this listener with false,
									// which removes their text. Each group's set therefore ends
									// with at most one option.
									for(CheckBox cb:cbmap.get(gj[0])){
										if(cb!=buttonView){
											cb.setChecked(false);
											continue;
										}
									}
								}else{
									buttonView.setTextColor(getResources().getColor(R.color.gray_333));
									selectedStandard.get(""+buttonView.getTag()).remove(buttonView.getText().toString());
								}
							}
						});
						btn.setText(lx[e]);
						btnlay.addView(cview);
					}
					lay_guigeneirong.addView(btnlay);
				}
				// Inserting at index i keeps the groups in the order they appear in the standard
				// string.
				lay_guige.addView(ll, i);
			}
			
		}
		
	}
	PopupWindow popup;
	EditText cardEdit;
	View pd_bar;
	TextView txt_dic;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bg_tran:
				popup.dismiss();
				break;
			case R.id.btn_cannel:
				popup.dismiss();
				break;
			case R.id.btn_sure:
				// The check runs before any request, and its message appears inside the popup.
				if(cardEdit.getText().toString().trim().length()==0){
					txt_dic.setText("请输入会员卡号");
					return;
				}else{
					txt_dic.setText("");
				}
				pd_bar.setVisibility(View.VISIBLE);
				new AsyncTask<Void, Void, String>(){
					@Override
					protected String doInBackground(Void... params) {
						HttpMethod hm=new HttpMethod(SureOrderActivity.this);
						// Sends the logged-in user id, the goods' seller id and the typed card
						// number.
						return hm.bindingVipCard(""+SharedPreferUtils.getLoadUserId(SureOrderActivity.this), goods.getSellerId(), cardEdit.getText().toString(), "");
					}
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						pd_bar.setVisibility(View.GONE);
						if(result!=null){
							// An empty string means success and other text is an error message to
							// show; a null result only hides the progress bar.
							if(result.equals("")){
								Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT).show();
								JisiApp app=(JisiApp)getApplication();
								User loadUser = app.getUser_2();
								if(loadUser!=null){
									VipCard card=new VipCard();
									card.setNumber(cardEdit.getText().toString());
									card.setSellerId(goods.getSellerId());
									card.setUser(loadUser.getId()+"");
									// The new card is added to the cached user's list, and a list
									// is created if the user has none yet.
									if(loadUser.getCard() == null){
										List<VipCard> cards = new ArrayList<VipCard>();
										cards.add(card);
										loadUser.setCard(cards);
									}else {
										loadUser.getCard().add(card);
									}
									if(loadUser.getCard()!=null&&loadUser.getCard().size()>0){
										// Every card is written as {id, number, sellerId, user}
										// into one JSON array and stored through setUserVipCard.
										// The total is then recomputed with pkey.
										JSONArray ar=new JSONArray();
										for(VipCard vc:loadUser.getCard()){
											try {
											JSONObject obj=new JSONObject();
											obj.put("id",vc.getId()+"");
											obj.put("number", vc.getNumber());
											obj.put("sellerId", vc.getSellerId());
											obj.put("user", vc.getUser());
											ar.put(obj);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										JisiApp.getApp().setUserVipCard(ar.toString());
									}
								}
								txt_total.setText(pkey(goods));
								popup.dismiss();
							}else{
								txt_dic.setText(result);
							}
						}
					}
				}.execute();
				break;
			case R.id.btn_buyNow:
				// A typed "0" gets through the watcher, so zero is rejected here.
				if(goods.getCartCount()==0){
					Toast.makeText(getApplicationContext(), "数量必须大于0", Toast.LENGTH_SHORT).show();
					return;
				}
				// Builds "Color:Red;Size:M". Groups come in HashMap order, which is not
				// necessarily the on-screen order.
				Iterator<String> iter=selectedStandard.keySet().iterator();
				String params="";
				while(iter.hasNext()){
					String key=iter.next();
					// Any group with nothing checked stops the purchase and names that group.
					if(selectedStandard.get(key).size()<=0){
						Toast.makeText(getApplicationContext(), "您还没有选择["+key+"]的任何一个参数", Toast.LENGTH_SHORT).show();
						return;
					}
					HashSet<String> standards=selectedStandard.get(key);
					params+=key+":";
					Iterator<String> setit=standards.iterator();
					while(setit.hasNext()){
						params+=setit.next()+",";
					}
					// Drops the trailing ',' and closes the group with ';'; the last ';' is
					// removed after the loop.
					params=params.substring(0,params.length()-1)+";";
				}
				if(params.length()>0){
					params=params.substring(0,params.length()-1);
				}else if(selectedStandard.size()>0){
					Toast.makeText(getApplicationContext(), "您还没有选择商品的规格参数", Toast.LENGTH_SHORT).show();
					return;
				}
				goods.setSelectStandard(params);
				Intent intent=new Intent(this,SureToBuyActivity.class);
				ArrayList<Goods> datas=new ArrayList<Goods>();
				datas.add(goods);
				// Passed as a one-element list under "goods".
				intent.putExtra("goods", datas);
				startActivity(intent);
				break;
			case R.id.btn_plus_kucun:
				// The minus button never takes the quantity below 1.
				if(goods.getCartCount()<2){
					et_goods_num.setText("1");
					goods.setCartCount(1);
					txt_total.setText(pkey(goods));
				}else{
					goods.setCartCount(goods.getCartCount()-1);
					et_goods_num.setText(goods.getCartCount()+"");
					txt_total.setText(pkey(goods));
				}
				break;
			case R.id.btn_add_kucun:
				// The plus button stops at the stock count from getCount.
				if(goods.getCartCount()<goods.getCount()){
					goods.setCartCount(goods.getCartCount()+1);
					et_goods_num.setText(goods.getCartCount()+"");
					txt_total.setText(pkey(goods));
					break;
				}else{
					break;
				}
			case R.id.btn_isHuiyuan:
				
				// The popup is rebuilt on each click. cardEdit, pd_bar and txt_dic then point at
				// the newest popup's views, which the confirm handler and its background task use.
				View iPopView = LayoutInflater.from(this).inflate(R.layout.pop_bdhyk,null);
				cardEdit=(EditText) iPopView.findViewById(R.id.ed_card);
				pd_bar=iPopView.findViewById(R.id.pd_bar);
				txt_dic=(TextView) iPopView.findViewById(R.id.txt_dic);
				 
				iPopView.findViewById(R.id.bg_tran).setOnClickListener(this);
				iPopView.findViewById(R.id.btn_cannel).setOnClickListener(this);
				iPopView.findViewById(R.id.btn_sure).setOnClickListener(this);
				
		       // Fills the screen below lay_head; the translucent background fades in from 0.2 to
		       // 1.0 over 500 ms.
		       popup = new PopupWindow(iPopView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		       popup.showAsDropDown(findViewById(R.id.lay_head), 0, 0);
		       popup.setFocusable(true);
		       popup.setBackgroundDrawable(new ColorDrawable());
		       popup.update();
		       AlphaAnimation alpha = new AlphaAnimation(0.2f,1.0f);
		       alpha.setDuration(500);
		       iPopView.findViewById(R.id.bg_tran).startAnimation(alpha);
				break;
			default:
				break;
		}
	}
	/**
	 * Multiplies the unit money and points from VipUtils by the cart count. For example, money
	 * 12.5 with points 100 at count 3 gives "￥37.5+300积分". Both zero gives "免费", and negative
	 * values fall through to "".
	 */
	private String pkey(Goods goods){
		if(goods==null)return "";
		VipUtils vipUtils=new VipUtils(this);
		float money=vipUtils.getMoney(goods);
		float intergal=vipUtils.getIntergal(goods);
		if(money==0&&intergal==0){
			return "免费";
		}else if(money>0&&intergal>0){
			return "￥"+Arith.mul(money, goods.getCartCount())+"+"+Arith.mul(intergal, goods.getCartCount())+"积分";
		}else if(money>0){
			return "￥"+Arith.mul(money, goods.getCartCount());
		}else if(intergal>0){
			return Arith.mul(intergal, goods.getCartCount())+"积分";
		}
		return "";
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses an open popup when the screen stops, so it does not outlive the visible
		// activity.
		if(popup!=null&&popup.isShowing()){
			popup.dismiss();
		}
	}
}
