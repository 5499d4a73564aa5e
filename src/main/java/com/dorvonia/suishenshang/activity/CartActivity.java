/*
 * Shows the logged-in user's shopping cart in a pull-to-refresh list, where the user can tick
 * items, delete the ticked ones or take them to checkout. onCreate runs findViews, preparedViews,
 * preparedDatas and bindEvents in that order, since each step uses views or the adapter set up by
 * the one before. The goods list is shared by the adapter, the refresh task and the delete task;
 * it is only changed in place and then the adapter is notified. Ticked items survive reloads
 * through a comma-separated record-id string kept in SharedPreferUtils.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrorex.lib.PullToRefreshBase;
import com.alrorex.lib.PullToRefreshListView;
import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.adapter.CartAdapter;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.Cart;
import com.dorvonia.suishenshang.util.PublicUtil;
import com.dorvonia.suishenshang.util.SharedPreferUtils;
import com.dorvonia.suishenshang.util.ViewUtils;

import java.util.ArrayList;

public class CartActivity extends Activity implements View.OnClickListener{

	View lay_temp;
	Dialog dialog;
	View btn_jisuan;
	View prog;
	TextView txt_total_price;
	PullToRefreshListView plist;
	ListView cartList;
	CartAdapter cartAdapter;
	/**
	 * Backing list handed to the adapter; it is cleared, refilled and trimmed in place so the
	 * adapter keeps seeing the same object.
	 */
	ArrayList<Cart> goods=new ArrayList<Cart>();
	Button btn_right;
	/**
	 * Set while a delete request is running, so a second confirm tap cannot start another request;
	 * reset in the task's onPostExecute.
	 */
	boolean isDeling=false;
	View exceptionView;
	LinearLayout pheadView;
	CheckBox checkedAll;
	
	//清除时的popwindow
	View popView;

	/**
	 * Static handle to the live instance, set in onCreate; other code can reach the cart screen
	 * through it.
	 */
	public static Activity cartActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart);
		cartActivity=this;

		findViews();
		preparedViews();
		preparedDatas();
		bindEvents();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points here, so an older instance being destroyed does not wipe
		// a newer one.
		if (cartActivity == this)
			cartActivity = null;
	}

	private void findViews(){
		prog=findViewById(R.id.prog);
		lay_temp=findViewById(R.id.lay_temp);
		btn_jisuan=findViewById(R.id.btn_jisuan);
		txt_total_price=(TextView)findViewById(R.id.txt_total_price);
		plist=(PullToRefreshListView)findViewById(R.id.cartList);
		cartList=plist.getRefreshableView();

		btn_right=(Button)findViewById(R.id.btn_right);
		btn_right.setText("");
		btn_right.setBackgroundResource(R.drawable.icon_button_del);

		checkedAll=(CheckBox)findViewById(R.id.checkedAll);
		// The select-all listener unboxes this tag as a Boolean, so it must be set before the box
		// can ever be toggled; true means toggles are copied to every item.
		checkedAll.setTag(true);
		
		popView=LayoutInflater.from(this).inflate(R.layout.youhuiquan_dh_pop, null);
	}
	private void bindEvents(){
		btn_right.setOnClickListener(this);
		popView.findViewById(R.id.btn_pop_left).setOnClickListener(this);
		popView.findViewById(R.id.btn_pop_right).setOnClickListener(this);
		btn_jisuan.setOnClickListener(this);
	}

	private void preparedViews(){
		((TextView)popView.findViewById(R.id.popDic)).setText("确认删除选中项?");
		((Button)popView.findViewById(R.id.btn_pop_right)).setText("确定");
		
		((TextView)findViewById(R.id.text_head_title)).setText("我的购物车");
		cartAdapter=new CartAdapter(this, goods,checkedAll);
		pheadView=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.pheadview,null);
		cartList.addHeaderView(pheadView);
		cartList.setAdapter(cartAdapter);
		// The adapter reports the total text here; once the list is empty the text is replaced,
		// the totals bar is hidden and an empty-cart view fills the list header.
		cartAdapter.setCallBack(new CartAdapter.CallBack() {
			public void call(String info) {
				if(goods.isEmpty()){
					info="购物车为空";
					lay_temp.setVisibility(View.GONE);
					exceptionView= ViewUtils.getExceptionView(getApplicationContext(),cartList, "您的购物车里没有任何商品");
					pheadView.removeAllViews();
					pheadView.addView(exceptionView);
					findViewById(R.id.txt_temp).setVisibility(View.GONE);
				}else{
					findViewById(R.id.txt_temp).setVisibility(View.VISIBLE);
					lay_temp.setVisibility(View.VISIBLE);
				}
				txt_total_price.setText(info);
			}
		});
		checkedAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//标记为true时才把全选状态同步到所有商品
				if((Boolean)buttonView.getTag()){
					// A select-all toggle overwrites every item's checked state; the adapter flag
					// is switched off only for the redraw and restored right after.
					for (Cart good:goods) {
						good.setChecked(isChecked);
					}
					cartAdapter.setNeedToTraggerCheckAll(false);
					cartAdapter.notifyDataSetChanged();
					cartAdapter.setNeedToTraggerCheckAll(true);   //恢复标识符的值
				}
			}
		});
	}

	private void preparedDatas(){
		// The totals bar stays hidden until the first load decides whether there is anything to
		// show.
		lay_temp.setVisibility(View.GONE);
		plist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh(View view, int scrollDirction) {
				PublicUtil.init();
				new AsyncTask<Void, Void, ArrayList<Cart>>(){

					@Override
					protected ArrayList<Cart> doInBackground(Void... params) {
						HttpMethod hm=new HttpMethod(CartActivity.this);
						// Page 0 with size Integer.MAX_VALUE asks for the whole cart in one
						// request.
						return hm.getMyShoppingCart(SharedPreferUtils.getLoadUserId(CartActivity.this), 0, Integer.MAX_VALUE);
					}

					@Override
					protected void onPostExecute(ArrayList<Cart> result) {
						super.onPostExecute(result);
						plist.onRefreshComplete();
						// A null result means the request failed; the current goods stay, and the
						// network error view appears only when nothing is shown yet.
						if(result==null){
							if(goods.isEmpty()){
								lay_temp.setVisibility(View.GONE);
								exceptionView= ViewUtils.getExceptionView(getApplicationContext(),cartList, getResources().getString(R.string.checknetservice));
								pheadView.removeAllViews();
								pheadView.addView(exceptionView);
							}
							return;
						}
						if(result.isEmpty()){
							exceptionView= ViewUtils.getExceptionView(getApplicationContext(),cartList, "您的购物车里没有任何商品");
							lay_temp.setVisibility(View.GONE);
							pheadView.removeAllViews();
							pheadView.addView(exceptionView);
						}else{
							pheadView.removeAllViews();
							lay_temp.setVisibility(View.VISIBLE);
						}
						//取出缓存里的已经选择的购物车的商品
						String ids=SharedPreferUtils.getCartOfSelectGoodsRecordIds(CartActivity.this);
						// With no stored selection every item starts ticked and all ids are saved,
						// e.g. records 5 and 9 give "5,9," trimmed to "5,9"; an empty cart gives
						// "" and stores null, so the next load ticks everything again.
						if(ids==null){
							ids="";
							for(Cart cart:result){
								cart.setChecked(true);
								ids+=cart.getRecordId()+",";
							}
							SharedPreferUtils.putCartOfSelectGoodsRecordIds(CartActivity.this, ids.length()>1?ids.substring(0, ids.length()-1):null);
						}else{
							//按缓存的id设置这些商品是否被选中
							String [] s=ids.split(",");
							for(Cart cart:result){
								boolean flag=false;
								for(String string:s){
									if(string.equals(cart.getRecordId())){
										flag=true;
										break;
									}
								}
								cart.setChecked(flag);
							}
						}
						goods.clear();
						goods.addAll(result);
						SharedPreferUtils.putCartNum(CartActivity.this, result);
						cartAdapter.notifyDataSetChanged();
					}

				}.execute();
			}
		});

		// Starts the first refresh, which runs the listener set above.
		plist.startLoad();
	}

	/**
	 * Scratch id string shared by checkout, delete check and the delete task, each of which resets
	 * it before use.
	 */
	String ids="";
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_jisuan :
			if(goods!=null&&!(goods.isEmpty())){
				// When opened from the goods detail screen, that screen is finished through its
				// static handle before checkout opens.
				if(getIntent().getStringExtra("from")!=null&&getIntent().getStringExtra("from").equals("gooddetail")){
					GoodsDetailActivity.context.finish();
				}
				Intent intent=new Intent(this,SureToBuyActivity.class);
				ArrayList<Cart> datas=new ArrayList<Cart>();
				// Collects the record ids and objects of ticked items, e.g. ticked records 3 and 7
				// give "3,7" and a two-item list.
				ids="";
				for(Cart good:goods){
					if(good.isChecked()){
						ids+=good.getRecordId()+",";
						datas.add(good);
					}
				}
				if(ids.length()==0){
					Toast.makeText(getApplicationContext(), "请至少选择一个商品", Toast.LENGTH_SHORT).show();
					return ;
				}
				ids=ids.substring(0, ids.length()-1);
				intent.putExtra("ids", ids);
				intent.putExtra("from", "cart");
				// This ArrayList goes in as a Serializable extra, so each Cart has to be
				// serializable when the intent is delivered.
				intent.putExtra("goods", datas);
				startActivity(intent);
			}else{
				Toast.makeText(getApplicationContext(), "您购物车是空的,不能进行结算操作", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.btn_right:
			// Item ids are used here only to test whether anything is ticked; the request itself
			// is rebuilt from record ids in the background task.
			ids="";
			for(Cart good:goods){
				if(good.isChecked()){
					ids+=good.getId()+",";
				}
			}
			if(ids.length()==0){
				Toast.makeText(getApplicationContext(), "请至少选择一个删除项", Toast.LENGTH_SHORT).show();
				return ;
			}
			AlertDialog.Builder  ab = new AlertDialog.Builder(this);
			ab.setTitle("提示!");
			ab.setMessage("确认要删除已选择的项?");
			ab.setPositiveButton("取消",new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					CartActivity.this.dialog.dismiss();
				}
			});
			// This button starts the delete; isDeling stops overlapping requests and the progress
			// view shows until the result arrives.
			ab.setNegativeButton("确定", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog,	int which) {

					if (!isDeling) {
						isDeling = true;
						if (CartActivity.this.dialog != null && CartActivity.this.dialog.isShowing()) {
							CartActivity.this.dialog.dismiss();
						}
						prog.setVisibility(View.VISIBLE);
						PublicUtil.init();
						new AsyncTask<Void, Void, Boolean>() {

							@Override
							protected Boolean doInBackground(Void... params) {
								//首先获得所有选中的商品id
								ids="";
								for(Cart good:goods){
									if(good.isChecked()){
										ids+=good.getRecordId()+",";
									}
								}
								ids=ids.substring(0, ids.length()-1);
								HttpMethod hm=new HttpMethod(CartActivity.this);
								return hm.deleteCart(SharedPreferUtils.getLoadUserId(CartActivity.this), ids);
							}

							@Override
							protected void onPostExecute(Boolean result) {
								prog.setVisibility(View.GONE);
								isDeling = false;
								super.onPostExecute(result);
								plist.onRefreshComplete();
								// A null result leaves the list unchanged and shows no message.
								if (result != null) {
									if (result) {
										// Walks backwards so removing an item does not shift the
										// indices still to be visited.
										for (int i = goods.size() - 1; i > -1; i--) {
											if (goods.get(i).isChecked()) {
												goods.remove(i);
											}
										}
										cartAdapter.notifyDataSetChanged();
										Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getApplicationContext(), "删除失败,请重试", Toast.LENGTH_SHORT).show();
									}
								}
							}

						}.execute();
					}
				}
			});
			// The shown dialog is kept so the cancel handler, the pop-left button and onStop can
			// dismiss it.
			dialog  = ab.show();
			break;
		case R.id.btn_pop_left:
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissed on stop so the dialog does not stay attached once the screen is no longer
		// visible.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
