package com.dorvonia.suishenshang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.pojo.City;

import java.util.HashMap;
import java.util.List;

/**
 * 城市列表：每组第一个城市上方显示该组的字母，数据变化时重建字母索引
 */
public class CityAdapter extends BaseAdapter {

	private final Context context;
	private final List<City> list;
	private final HashMap<String, Integer> alphaIndexer;
	private CityItemClickCall cityItemClickCall;

	public interface CityItemClickCall {
		void call(int itemIndex, String city);
	}

	public CityAdapter(Context context, List<City> list, HashMap<String, Integer> alphaIndexer) {
		this.context = context;
		this.list = list;
		this.alphaIndexer = alphaIndexer;
		buildIndexer();
	}

	public void setCityItemClickCall(CityItemClickCall cityItemClickCall) {
		this.cityItemClickCall = cityItemClickCall;
	}

	private void buildIndexer() {
		alphaIndexer.clear();
		for (int i = 0; i < list.size(); i++) {
			String alpha = list.get(i).getAlpha();
			if (!alphaIndexer.containsKey(alpha)) {
				alphaIndexer.put(alpha, i);
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		buildIndexer();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.city_item, parent, false);
		}
		final City city = list.get(position);
		String alpha = city.getAlpha();
		boolean first = position == 0 || !alpha.equals(list.get(position - 1).getAlpha());
		convertView.findViewById(R.id.alpha_lay).setVisibility(first ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.alpha_text)).setText(alpha);
		((TextView) convertView.findViewById(R.id.name)).setText(city.getName());
		convertView.findViewById(R.id.city_item_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cityItemClickCall != null) {
					cityItemClickCall.call(position, city.getName());
				}
			}
		});
		return convertView;
	}
}
