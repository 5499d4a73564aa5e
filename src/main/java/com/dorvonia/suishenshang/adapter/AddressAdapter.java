/*
 * Shows a list of Address objects as rows with the address, the addressee, a phone line and a
 * status label, and opens AddressDetailActivity when a row is tapped. The constructor prepares a
 * FinalBitmap loader with an "/address/" disk cache under the SD card path when one exists.
 * getView inflates a row or reuses one through its ViewHolder tag, then rebinds every field on
 * each call.
 */
package com.dorvonia.suishenshang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.activity.AddressDetailActivity;
import com.dorvonia.suishenshang.pojo.Address;
import com.dorvonia.suishenshang.util.FileUtil;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class AddressAdapter extends BaseAdapter {
	private ArrayList<Address> addresses;
	private Activity context;
	int imageWidth;
	int imageHeight;
	FinalBitmap fb;
	public AddressAdapter(Activity context,
			ArrayList<Address> addresses) {
		super();
		this.context = context;
		this.addresses = addresses;
		String pathString = FileUtil.getSDPath();
		fb = FinalBitmap.create(context);
		// Without an SD path the disk cache path is left unconfigured.
		if (pathString!=null) {
			fb.configDiskCachePath(pathString + context.getResources().getString(R.string.cacheImage_path)+"/address/");
		}
		fb.configLoadingImage(R.drawable.icon_load_default);
	}

	@Override
	public int getCount() {
		return addresses == null ? 0 : addresses.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Address address=addresses.get(position);

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_address, null);
			holder = new ViewHolder();

			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.tv_addressee = (TextView) convertView
					.findViewById(R.id.tv_addressee);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_status= (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_address.setText(address.getAddress());
		holder.tv_addressee.setText(address.getAddressee());
		holder.tv_phone.setText("电话："+address.getPhone());
		// Only status 1 shows the label. INVISIBLE rather than GONE keeps its space, so rows have
		// the same layout either way.
		if (address.getStatus()==1){
			holder.tv_status.setVisibility(View.VISIBLE);
		}else{
			holder.tv_status.setVisibility(View.INVISIBLE);
		}
		// The listener is replaced on each bind, so a recycled row opens the address now at this
		// position. The detail screen receives the Address and its index and is started for a
		// result with request code 1.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,AddressDetailActivity.class);
				intent.putExtra("address",address);
				intent.putExtra("index",position);
				context.startActivityForResult(intent, 1);
			}
		});


		return convertView;
	}
	/**
	 * Holds the row's four TextViews so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		TextView tv_address;
		TextView tv_addressee;
		TextView tv_phone;
		TextView tv_status;
	}
}
