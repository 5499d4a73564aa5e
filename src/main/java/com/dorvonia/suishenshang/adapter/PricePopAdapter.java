/*
 * Renders a single-choice list of price options and highlights the checked one. Each option is a
 * map holding a "text" value and a Boolean "isChecked" flag. Tapping an option makes it the only
 * checked entry, redraws the list, and reports the position to the callback set with
 * setOnClickCallBack, along with whether that option was already checked. Selection state lives in
 * the maps, so the caller's list always reflects the current choice.
 */
package com.dorvonia.suishenshang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;

import java.util.ArrayList;
import java.util.Map;

public class PricePopAdapter extends BaseAdapter {

	/**
	 * Every map needs a non-null Boolean under "isChecked"; a missing flag fails when getView
	 * unboxes it.
	 */
	ArrayList<Map<String, Object>> datas;
	Context context;
	public OnClickCallBack callBack;
	/**
	 * Horizontal padding for each option, in pixels, read once from the common_magin dimension.
	 */
	int margin;
	public PricePopAdapter(Context context,
			ArrayList<Map<String, Object>> datas) {
		super();
		this.context = context;
		this.datas = datas;
		margin = (int) context.getResources().getDimension(
				R.dimen.common_magin);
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
	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder h = null;
		if (contentView == null) {
			h = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(
					R.layout.price_type_item, null);
			h.txt_price = (TextView) contentView.findViewById(R.id.txt_price);
			contentView.setTag(h);
		} else {
			h = (ViewHolder) contentView.getTag();
		}
		h.txt_price.setText("" + datas.get(position).get("text"));
		if ((Boolean) datas.get(position).get("isChecked")) {
			h.txt_price.setTextColor(context.getResources().getColor(
					R.color.white));
			h.txt_price.setBackgroundResource(R.drawable.bg_item_selected);
		} else {
			h.txt_price.setBackgroundDrawable(null);
			h.txt_price.setTextColor(context.getResources().getColor(
					R.color.gray_youhui));
		}

		// Setting or clearing a background can reset a view's padding to the drawable's, so the
		// padding is set again after either branch.
		h.txt_price.setPadding(margin, 0, margin, 0);

		h.txt_price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row already shown as checked counts as the same item; a pull-down unchecks
				// every row, so the next choice always reloads.
				boolean isSameItem = (Boolean) datas.get(position).get("isChecked");
				for (Map<String, Object> data : datas) {
					data.put("isChecked", false);
				}
				datas.get(position).put("isChecked", true);
				notifyDataSetChanged();
				// The callback is optional; with none set, a tap only moves the highlight.
				if (callBack != null) {
					callBack.toCall(position, isSameItem);
				}
			}
		});
		return contentView;
	}

	public void setOnClickCallBack(OnClickCallBack callBack) {
		this.callBack = callBack;
	}

	public static interface OnClickCallBack {
		public void toCall(int position, boolean isSameItem);
	}

	class ViewHolder {
		TextView txt_price;
	}
}
