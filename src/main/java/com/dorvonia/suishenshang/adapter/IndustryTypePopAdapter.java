/*
 * Drives a two-level picker made of rows of Type entries. Tapping a row marks it as the only
 * checked entry, records its id and reports its name through CallBack. It then refills the SubType
 * list given at construction with that type's sub-types and tells the given IndustryDetailAdapter
 * to redraw. The detail adapter shows the new entries only when it was built on that same list
 * object, because the list is changed in place rather than replaced.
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
import com.dorvonia.suishenshang.pojo.SubType;
import com.dorvonia.suishenshang.pojo.Type;

import java.util.ArrayList;

public class IndustryTypePopAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<Type> datas;

	
	ArrayList<SubType> industry_detail_datas;
	IndustryDetailAdapter industryDetailAdapter;
	
	public IndustryTypePopAdapter(Context context, ArrayList<Type> datas,IndustryDetailAdapter industryDetailAdapter,ArrayList<SubType> industry_detail_datas) {
		this.context = context;
		this.datas = datas;
		this.industry_detail_datas = industry_detail_datas;
		this.industryDetailAdapter = industryDetailAdapter;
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

	/**
	 * Holds the id of the last tapped Type, not its list position. It is 0 until a row is tapped.
	 */
	private int index;
	public int getSelectItemId(){
		return index;
	}
	
	public void setCallBack(CallBack callBack){
		this.callBack = callBack;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.industry_pop_type_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.txt_industry_name);
			holder.icon_selected = (ImageView) convertView.findViewById(R.id.icon_selected);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(datas.get(position).getName()+"");
		// Checked rows show the tick icon on white, and others hide it on the default pop colour.
		// Both branches are set so recycled rows never keep stale state.
		if(datas.get(position).isChecked()){
			holder.icon_selected.setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
		}else{
			convertView.setBackgroundColor(context.getResources().getColor(R.color.pop_defalut));
			holder.icon_selected.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for(int i = 0;i<datas.size();i++){
					datas.get(i).setChecked(false);
				}
				datas.get(position).setChecked(true);
				notifyDataSetChanged();
				
				// The name callback fires before the sub-type list is refilled, so a listener
				// reading that list at this point still sees the previous type's entries.
				if(callBack != null){
					callBack.toCall(datas.get(position).getName());
				}
				
				index = datas.get(position).getId();
				
				// The list is emptied first so no old sub-types remain, and a type whose getTypes
				// is null leaves it empty.
				industry_detail_datas.clear();
				if(datas.get(position).getTypes() == null){
					industry_detail_datas.clear();
				}else{
					industry_detail_datas.addAll(datas.get(position).getTypes());
				}
				
				
				industryDetailAdapter.notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	
	CallBack callBack;
	public interface CallBack{
		public void toCall(String text);
	}
	class ViewHolder{
		TextView name;
		ImageView icon_selected;
	}

	

}
