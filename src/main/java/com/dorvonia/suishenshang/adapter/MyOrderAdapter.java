/*
 * Lists Order records as myorder_item rows, each with an order number, a time, a selection
 * checkbox and a nested list of its goods that is rebuilt on every bind. Delete mode, switched
 * through setDeleteMode, controls only whether the checkbox is visible. Checking a box records the
 * choice on the Order itself. Tapping the goods area opens the order's detail screen for a result.
 * Goods images load through a FinalBitmap cached in a "/goods/" folder when an SD path is known.
 */
package com.dorvonia.suishenshang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.activity.OrderDetailActivity;
import com.dorvonia.suishenshang.pojo.Goods;
import com.dorvonia.suishenshang.pojo.Order;
import com.dorvonia.suishenshang.util.FileUtil;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class MyOrderAdapter extends BaseAdapter {

    private Activity context;
    FinalBitmap fb;
    int imageHeight,itemHeight;
    private ArrayList<Order> datas;
    /**
     * When true, rows show their checkbox. Change it through setDeleteMode so the list redraws.
     */
    boolean isDelete;
    public MyOrderAdapter(Activity context, ArrayList<Order> datas) {
        this.context = context;
        this.datas=datas;
        String baseImagePath = FileUtil.getSDPath();
        fb = FinalBitmap.create(context);
        if (baseImagePath != null) {
            String cachePath = baseImagePath
                    + context.getResources().getString(R.string.cacheImage_path)
                    + "/goods/";
            fb.configDiskCachePath(cachePath);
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

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        final Order order=datas.get(position);
        LayoutInflater inflater  = LayoutInflater.from(context);
        ViewHolder holder = null;
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.myorder_item, null);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) contentView.findViewById(R.id.cb_select);
            holder.tv_order_num = (TextView) contentView.findViewById(R.id.tv_order_num);
            holder.tv_time = (TextView) contentView.findViewById(R.id.tv_time);
            holder.ll_products = (LinearLayout) contentView.findViewById(R.id.ll_products);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        // INVISIBLE rather than GONE keeps the checkbox's space, so the row layout stays the same
        // when delete mode toggles.
        holder.checkBox.setVisibility(isDelete?View.VISIBLE:View.INVISIBLE);

        // getContent must not be null; an empty list just leaves the goods area empty.
        int productsCount = order.getContent().size();

        // Removing the previous order's child rows first keeps a recycled row from mixing goods
        // from two orders.
        holder.ll_products.removeAllViews();
        for (int j = 0; j < productsCount; j++) {

            Goods product = order.getContent().get(j);
            LinearLayout ll_child = (LinearLayout) inflater.inflate(R.layout.product_item, null);
            // The divider is hidden only on the first goods row.
            ll_child.findViewById(R.id.view).setVisibility(j==0? View.GONE:View.VISIBLE);
            ImageView iv_icon = (ImageView) ll_child.findViewById(R.id.item_icon);
            TextView tv_name = (TextView) ll_child.findViewById(R.id.tv_name);
            TextView tv_standard = (TextView) ll_child.findViewById(R.id.tv_standard);
            TextView tv_count = (TextView) ll_child.findViewById(R.id.tv_count);
            TextView tv_money = (TextView) ll_child.findViewById(R.id.tv_money);
            float money = product.getPrice();
            tv_name.setText(product.getName());
            String price;
            // A non-zero integral shows the integral first and then the price, each with its
            // label. Otherwise only the price with the currency sign is shown, e.g. price 5 as
            // ￥5.0.
            if(product.getIntegral()!=0.0f){
                price = "积分"+product.getIntegral()+"+"+money+"元";
            }else{
                price = "￥"+money;
            }
            // Semicolons between standard values become two spaces. A null standard leaves the
            // freshly inflated text unset.
            if(product.getStandard()!=null){
                tv_standard.setText(product.getStandard().replace(";", "  "));
            }

            tv_money.setText(price);
            tv_count.setText(product.getGoodsCount()+"");
            String purl = product.getImage();
            if(purl!=null){
                fb.display(iv_icon, purl);
            }

            holder.ll_products.addView(ll_child);
        }


        // The new listener replaces the previous order's listener before setChecked runs, so
        // restoring the state only rewrites this order with its own value.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                order.setSelected(isChecked);
            }
        });

        holder.checkBox.setChecked(order.isSelected());

        holder.tv_order_num.setText(order.getNumber()+"");
        holder.tv_time.setText(order.getTime());
        // Request code 1 identifies this launch in the activity's result callback.
        holder.ll_products.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,OrderDetailActivity.class);
                intent.putExtra("order", order);
                context.startActivityForResult(intent,1);
            }
        });
        return contentView;
    }

    class ViewHolder {
        CheckBox checkBox;
        TextView tv_order_num, tv_time;
        LinearLayout ll_products;

    }
    /**
     * Redraws so every visible row picks up the new checkbox visibility.
     */
    public void setDeleteMode(boolean delete){
        isDelete=delete;
        notifyDataSetChanged();
    }
    public boolean getDeleteMode(){
        return isDelete;
    }

}
