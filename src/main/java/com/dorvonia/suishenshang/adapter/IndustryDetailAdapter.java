/*
 * Lists SubType entries in industry_pop_detail_item rows, each with a name and a count, and
 * highlights the entries flagged as checked. The type flag picks which count is shown. Tapping a
 * row moves the checked flag to that entry in the shared data and redraws through
 * notifyDataSetChanged. It then notifies the optional OnClickCallBack.
 */
package com.dorvonia.suishenshang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.pojo.SubType;

import java.util.ArrayList;

public class IndustryDetailAdapter extends BaseAdapter {

	Context context;

	ArrayList<SubType> datas;
	private int type; // 0 显示优惠数量，其它显示商品数量

	public IndustryDetailAdapter(Context context, ArrayList<SubType> datas,
			int type) {
		this.context = context;
		this.type = type;
		this.datas = datas;
		// Read once here and reused as the horizontal padding of bg_lay on every bind.
		margin = (int) context.getResources().getDimension(R.dimen.common_magin);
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

	int margin;
	public OnClickCallBack callBack;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.industry_pop_detail_item, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.txt_industry_detail_name);
			holder.count = (TextView) convertView
					.findViewById(R.id.txt_industry_detail_count);
			holder.bg_lay = convertView.findViewById(R.id.bg_lay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Appending "" turns a null name into the text "null" instead of passing null to setText.
		holder.name.setText(datas.get(position).getName() + "");
		holder.count.setText(type == 0 ? datas.get(position)
				.getPreferentialCount()
				+ "" : datas.get(position).getProductCount() + "");
		// Checked entries get white text and the selected drawable. Unchecked ones get gray text
		// and no background, so a recycled row never keeps an old highlight.
		if (datas.get(position).isChecked()) {
			
			holder.name.setTextColor(context.getResources().getColor(R.color.white));
			holder.count.setTextColor(context.getResources().getColor(R.color.white));
			holder.bg_lay.setBackgroundResource(R.drawable.bg_item_selected);
		} else {
			holder.name.setTextColor(context.getResources().getColor(R.color.gray_youhui));
			
			holder.count.setTextColor(context.getResources().getColor(R.color.gray_youhui));
			holder.bg_lay.setBackgroundDrawable(null);
		}
		
		// Padding is set after either background branch because changing the background can reset
		// a view's padding.
		holder.bg_lay.setPadding(margin, 0, margin, 0);
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every entry is cleared before the tapped one is set, so after a tap exactly one
				// entry is checked. Those flags then drive the colours on the redraw.
				for(int i = 0;i<datas.size();i++){
					datas.get(i).setChecked(false);
				}
				
				datas.get(position).setChecked(true);
				notifyDataSetChanged();
				// The callback is optional. It gets the position with isSameItem always false.
				if (callBack != null)
					callBack.toCall(position, false);
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView count;
		View  bg_lay;
	}

	public void setOnClickCallBack(OnClickCallBack callBack) {
		this.callBack = callBack;
	}

	public interface OnClickCallBack {
		public void toCall(int position, boolean isSameItem);
	}
}
