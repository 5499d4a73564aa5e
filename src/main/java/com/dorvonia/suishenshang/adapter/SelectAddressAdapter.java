/*
 * Shows a list of saved addresses, one row per Address, binding address, addressee, phone and a
 * status label through a cached view holder. Tapping a row passes its position to an optional
 * ItemClick listener. The row's edit button opens AddressDetailActivity with that address and its
 * index, using startActivityForResult, so the hosting Activity gets the result back. The
 * constructor also sets up a FinalBitmap loader with a disk cache under the SD path.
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

public class SelectAddressAdapter extends BaseAdapter {
	private ArrayList<Address> addresses;
	private Activity context;
	int imageWidth, imageHeight;
	FinalBitmap fb;
	ItemClick itemClick;

	public SelectAddressAdapter(Activity context, ArrayList<Address> addresses) {
		this.context = context;
		this.addresses = addresses;
		String catchpath = FileUtil.getSDPath();
		fb = FinalBitmap.create(context);
		// The cache path is set only when an SD path is available; otherwise no cache path is
		// configured here.
		if (catchpath != null) {
			fb.configDiskCachePath(catchpath
					+ context.getResources().getString(R.string.cacheImage_path)
					+ "/address/");
		}
		fb.configLoadingImage(R.drawable.icon_load_default);

	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked for a position.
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
	public void setOnItemClick(ItemClick itemClick){
		this.itemClick=itemClick;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The position must lie inside the list; the Address is read before the view is inflated
		// or reused.
		final Address address = addresses.get(position);
		// A new row is inflated once, and its child views are stored in the tag so that recycled
		// rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_selected_address, null);
			holder = new ViewHolder();
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_addressee = (TextView) convertView.findViewById(R.id.tv_addressee);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.btn_edit = convertView.findViewById(R.id.btn_edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_address.setText(address.getAddress());
		holder.tv_addressee.setText(address.getAddressee());
		holder.tv_phone.setText("电话："+address.getPhone());
		// Status 1 shows the label. INVISIBLE keeps the label's space, so the other rows keep the
		// same layout.
		if(address.getStatus()==1){
			holder.tv_status.setVisibility(View.VISIBLE);
		}else{
			holder.tv_status.setVisibility(View.INVISIBLE);
		}
		// Listeners are set again on every bind because a recycled view still holds the previous
		// row's final position and address.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no ItemClick listener set, row taps do nothing.
				if(itemClick!=null)
					itemClick.call(position);
			}
		});
		holder.btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddressDetailActivity.class);
				// putExtra accepts the Address object only as Serializable or Parcelable.
				intent.putExtra("address", address);
				intent.putExtra("index", position);
				// Request code 1 is what the hosting Activity receives in onActivityResult for
				// this edit.
				context.startActivityForResult(intent, 1);
			}
		});
		return convertView;
	}
	public interface ItemClick{
		void call(int position);
	}

	private static class ViewHolder {
		TextView tv_address;
		TextView tv_addressee;
		TextView tv_phone;
		TextView tv_status;
		View btn_edit;
	}
}
