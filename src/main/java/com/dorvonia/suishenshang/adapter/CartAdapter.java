/*
 * Shows shopping cart entries with a checkbox, quantity controls, an image, specs and a unit
 * price, and keeps totals, stored selection and an external select-all checkbox in step with the
 * list. Every row change, checking it or editing its quantity, mutates the Cart in datas and then
 * calls notifyDataSetChanged. That redraws the rows, recomputes the price and points totals of
 * checked items, reports them through CallBack, and writes the cart count and checked record ids
 * through SharedPreferUtils. Quantity changes are also sent on a new thread via
 * HttpMethod.updateCartCount.
 */
package com.dorvonia.suishenshang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.activity.GoodsDetailActivity;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.Cart;
import com.dorvonia.suishenshang.util.Arith;
import com.dorvonia.suishenshang.util.FileUtil;
import com.dorvonia.suishenshang.util.SharedPreferUtils;
import com.dorvonia.suishenshang.util.VipUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class CartAdapter extends BaseAdapter {
	private ArrayList<Cart> datas;
	private Activity context;
	int itemHeight;
	int imageHeight;
	VipUtils vipUtils;
	String num;
	/**
	 * When false, notifyDataSetChanged leaves the external select-all checkbox untouched.
	 */
	boolean needToTraggerCheckAll = true;
	private CallBack callBack;
	CheckBox checkBox;
	public CartAdapter(Activity context, ArrayList<Cart> datas,
			CheckBox checkBox) {
		super();
		this.context = context;
		this.datas = datas;
		this.checkBox = checkBox;
		Drawable d = context.getResources().getDrawable(
				R.drawable.bg_mycart_item);
		// Rows take the display width and the aspect ratio of bg_mycart_item's minimum size. For
		// example, a 1080 px wide screen and a 720×240 drawable give 1080*240/720 = 360, and the
		// square image is half that, 180. The 1.0 factor keeps the product in double arithmetic.
		itemHeight = (int) (1.0 * context.getWindowManager().getDefaultDisplay()
				.getWidth() * d.getMinimumHeight() / d.getMinimumWidth());
		imageHeight = itemHeight / 2;
		vipUtils = new VipUtils(context);
		fb = FinalBitmap.create(context);
		String picpath = FileUtil.getSDPath();
		if (picpath != null) {
			fb.configDiskCachePath(picpath
					+ context.getResources().getString(R.string.cacheImage_path)
					+ "/game/");
		}
		fb.configLoadingImage(R.drawable.icon_load_default);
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

	public static interface CallBack {
		void call(String price);
	}
	/**
	 * Running totals, rebuilt on each refresh from the checked items only.
	 */
	float price;
	float interagal;
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (datas != null) {
			if (callBack != null) {
				// Listeners first see "￥0", then either "无勾选商品" when nothing is checked or the
				// formatted total, so the callback runs twice per refresh.
				callBack.call("￥0");
			}
			vipUtils = new VipUtils(context);
			price = 0;
			interagal = 0;
			boolean hasSelected = false;
			for (int i = 0; i < datas.size(); i++) {
				if (datas.get(i).isChecked()) {
					// Each checked line adds unit price times quantity through Arith.mul. For
					// example, checked lines of 5.5 ×2 and 3 ×1 give a price of 14.0.
					price += Arith.mul(vipUtils.getMoney(datas.get(i)),
							datas.get(i).getCartCount());
					interagal += Arith.mul(vipUtils.getIntergal(datas.get(i)),
							datas.get(i).getCartCount());
					hasSelected=true;
				}
			}
			if (!hasSelected&&callBack!=null) {
				callBack.call("无勾选商品");
			}
			SharedPreferUtils.putCartNum(context, datas);
			if (callBack != null&&hasSelected) {
				callBack.call(pkey(price, interagal));
			}
			// Checked record ids are joined with commas and the trailing comma is cut off. Ids 3
			// and 7 are stored as "3,7", and no checked items store an empty string.
			String s = "";
			for (Cart c : datas) {
				if (c.isChecked()) {
					s += c.getRecordId() + ",";
				}
			}
			// With an empty list, neither the id string nor the select-all box is updated.
			if (datas.size() > 0) {
				SharedPreferUtils.putCartOfSelectGoodsRecordIds(context,
						s.length() == 0 ? "" : s.substring(0, s.length() - 1));
				if (needToTraggerCheckAll) {
					boolean hasUnchecked = false;
					for (Cart c : datas) {
						if (!c.isChecked()) {
							hasUnchecked = true;
						}
					}
					// The select-all box ends up checked exactly when no item is unchecked. Its
					// tag is false only while setChecked runs here.
					if (!hasUnchecked) {
						checkBox.setTag(false);
						checkBox.setChecked(true);
						checkBox.setTag(true);
					} else {
						checkBox.setTag(false);
						checkBox.setChecked(false);
						checkBox.setTag(true);
					}
				}
			}
		}

	}

	public void setNeedToTraggerCheckAll(boolean b) {
		this.needToTraggerCheckAll = b;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	class ViewHolder {
		View item;
		View btn_plus_num;
		View btn_add_num;
		View ck_select;
		ImageView goods_icon;
		CheckBox checkBox;
		TextView goods_title;
		TextView goods_price;
		TextView goods_num;
		TextView standard;
	}

	FinalBitmap fb;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cart_item, null);
			holder = new ViewHolder();
			holder.item = convertView.findViewById(R.id.cart_item_lay);
			// The height is set only at inflation; recycled rows keep it.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.item
					.getLayoutParams();
			params.height = itemHeight;
			holder.item.setLayoutParams(params);

			// 1.图
			holder.goods_icon = (ImageView) convertView
					.findViewById(R.id.goods_icon);
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) holder.goods_icon
					.getLayoutParams();
			params1.width = imageHeight;
			params1.height = imageHeight;
			holder.goods_icon.setLayoutParams(params1);
			// 2.加减号按钮
			holder.btn_plus_num = convertView.findViewById(R.id.btn_plus_num);
			holder.btn_add_num = convertView.findViewById(R.id.btn_add_num);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.ck_check);
			holder.ck_select = convertView.findViewById(R.id.ck_select);
			holder.goods_title = (TextView) convertView
					.findViewById(R.id.goods_title);
			holder.goods_price = (TextView) convertView
					.findViewById(R.id.goods_price);
			holder.goods_num = (TextView) convertView
					.findViewById(R.id.goods_num);
			holder.standard = (TextView) convertView.findViewById(R.id.standard);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.goods_title.setText(datas.get(position).getName());
		holder.checkBox.setChecked(datas.get(position).isChecked());
		holder.ck_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The ck_select container's first child is taken as the row checkbox. The item's
				// flag becomes the opposite of that box's current state, and the refresh then
				// redraws the box to match.
				CheckBox cb=(CheckBox) ((LinearLayout) v).getChildAt(0);
				datas.get(position).setChecked(!cb.isChecked());
				notifyDataSetChanged();
			}
		});
		// Each quantity button carries its row's quantity field in its tag, so the listener reads
		// and writes that row's field.
		holder.btn_plus_num.setTag(holder.goods_num);
		holder.btn_plus_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText ed = (EditText) v.getTag();
				// At most nine digits are accepted, so parseInt cannot overflow. For example, "4"
				// becomes "3" and is sent, while "1" stays and nothing is sent. Empty or
				// non-numeric text is reset to "1" and sent as 1.
				if (ed.getText().toString().matches("[0-9]{1,9}")) {
					if (Integer.parseInt(ed.getText().toString()) != 1)
						ed.setText((Integer.parseInt(ed.getText().toString()) - 1)
								+ "");
					else {
						return;
					}
				} else {
					ed.setText("1");
					modifyCartCount(position, "1");
					return;
				}
				modifyCartCount(position, ed.getText().toString());
			}
		});
		holder.btn_add_num.setTag(holder.goods_num);
		holder.btn_add_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText ed = (EditText) v.getTag();
				// This uses the same nine-digit check as the btn_plus_num handler. For example,
				// "4" becomes "5" and is sent, and text failing the check is reset to "1".
				if (ed.getText().toString().matches("[0-9]{1,9}")) {
					ed.setText((Integer.parseInt(ed.getText().toString()) + 1)
							+ "");
				} else {
					ed.setText("1");
					modifyCartCount(position, "1");
					return;
				}
				modifyCartCount(position, ed.getText().toString());
			}
		});
		// This is an OnClickListener, not a checked-change listener, so the setChecked call during
		// binding does not write back into the data.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				datas.get(position).setChecked(((CheckBox) v).isChecked());
				notifyDataSetChanged();
			}
		});
		holder.goods_num.clearFocus();
		holder.standard.setText(datas.get(position).getCartStandard().replaceAll(";", " "));
		// firstText belongs to this row's listener, while num is the adapter field shared by every
		// row.
		holder.goods_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			String firstText = "";
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				final EditText et = (EditText) v;
				num=et.getText().toString();
				// The comparison is lexicographic. Any text sorting before "1", such as "", "0" or
				// "05", is replaced with "1", while "10" or "2" pass unchanged.
				if(num.compareTo("1")<0){
					num="1";
					}
				if(hasFocus){
					firstText=et.getText().toString();
				}else{
					// The count is sent only on focus loss, and only when the text differs from
					// what it held when focus was gained.
					if(!firstText.equals(et.getText().toString())){
						modifyCartCount(position, num);
					}
				}
			}
		});
		// item的点击监听
		fb.display(holder.goods_icon, datas.get(position).getImage1(),
				imageHeight, imageHeight);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						GoodsDetailActivity.class);
				intent.putExtra("cart", datas.get(position));
				context.startActivity(intent);
			}
		});

				
		// The unit price is formatted the same way as the totals, wrapped in parentheses.
		holder.goods_price.setText("("+pkey(vipUtils.getMoney(datas.get(position)), vipUtils.getIntergal(datas.get(position)))+")");
		holder.goods_num.setText(datas.get(position).getCartCount() + "");
		return convertView;
	}



	/**
	 * Text that does not parse as an int sets the count to 1. The refresh runs before the request
	 * so totals update at once. The count string is read on the calling thread, while the record
	 * id is read from datas when the thread runs.
	 */
	private void modifyCartCount(final int position, final String num) {
		try {
			datas.get(position).setCartCount(Integer.parseInt(num));
		} catch (NumberFormatException e) {
			datas.get(position).setCartCount(1);
			e.printStackTrace();
		}
		notifyDataSetChanged();
		final String count = datas.get(position).getCartCount() + "";
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpMethod hm = new HttpMethod(context);
				hm.updateCartCount(datas.get(position).getRecordId(), count,
						SharedPreferUtils.getLoadUserId(context));
			}
		}).start();
	}

	/**
	 * Formats a price and points pair. For example, 12.5 and 30 give "￥12.5+30.0积分", 12.5 and 0
	 * give "￥12.5", 0 and 30 give "30.0积分", and both zero give "免费". A combination such as a
	 * negative price with zero points yields an empty string.
	 */
	private String pkey(float price, float interagal) {
		String s = "";
		if (price == 0 && interagal == 0) {
			s = "免费";
		} else if (price > 0 && interagal > 0) {
			s = "￥" + price + "+" + interagal + "积分";
		} else if (price > 0) {
			s = "￥" + price;
		} else if (interagal > 0) {
			s = interagal + "积分";
		}
		return s;
	}

}
