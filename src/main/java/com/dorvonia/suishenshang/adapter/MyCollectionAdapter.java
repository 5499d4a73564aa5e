/*
 * Shows Preferential offers as rows of mycollection_item, each with a checkbox, title, price text,
 * validity period and image. Tapping a row opens the offer's detail screen for a result. The
 * constructor computes row and image sizes once, from the item background's aspect ratio and the
 * screen width, and getView applies them only to newly inflated rows. Check state lives in each
 * Preferential rather than in the views: the checkbox writes it back, and every bind restores it.
 * Price text comes from VipUtils through pkey.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.activity.YouHuiDetailActivity;
import com.dorvonia.suishenshang.pojo.Preferential;
import com.dorvonia.suishenshang.util.FileUtil;
import com.dorvonia.suishenshang.util.VipUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class MyCollectionAdapter extends BaseAdapter {
    private Activity context;
    private ArrayList<Preferential> datas;
    /**
     * Pixel sizes computed once in the constructor and reused by every inflated row.
     */
    int imageHeight, imageWidth,itemWidth,itemHeight, checkW;
    FinalBitmap fb;
    VipUtils vipUtil;
    public MyCollectionAdapter(Activity context, ArrayList<Preferential> datas) {
        this.context = context;
        this.datas = datas;
        vipUtil = new VipUtils(context);

        Drawable drawable = context.getResources().getDrawable(R.drawable.bg_youhui_item);
        // Scales the background drawable's height to the screen width, then uses integer division.
        // For example, min height 200, min width 600, screen width 1080 and padding 10 give
        // (200*1080 - 20) / 600 = 359.
        itemHeight = (int) (drawable.getMinimumHeight() * context.getWindowManager().getDefaultDisplay().getWidth()
                - context.getResources().getDimension(R.dimen.common_btn_padding) * 2)
                / drawable.getMinimumWidth();

        // The image is a square inset by the padding on both sides, e.g. 359 - 20 = 339.
        imageWidth = (int) (itemHeight - context
                .getResources().getDimension(R.dimen.common_btn_padding) * 2);
        imageHeight = imageWidth;
        // The checkbox column is given the selector drawable's minimum width.
        checkW = context.getResources()
                .getDrawable(R.drawable.bg_mycart_checkbox_selector)
                .getMinimumWidth();



        // Images for this list use their own "/mycoll/" cache folder when an SD path exists.
        String baseImagePath = FileUtil.getSDPath();
        fb = FinalBitmap.create(context);
        if (baseImagePath != null) {
            String cachePath = baseImagePath
                    + context.getResources().getString(R.string.cacheImage_path)
                    + "/mycoll/";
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
    public View getView(final int position, View contentView, ViewGroup parent) {
        ViewHolder holder = null;
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(
                    R.layout.mycollection_item, null);
            // Sizes are applied only on inflation; recycled rows keep the sizes they already
            // carry.
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) contentView.findViewById(R.id.templay)
                    .getLayoutParams();
            lp1.height = itemHeight;
            contentView.findViewById(R.id.templay).setLayoutParams(lp1);

            ImageView imageView=(ImageView) contentView
                    .findViewById(R.id.item_icon);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView
                    .getLayoutParams();
            lp.width = imageWidth;
            lp.height = imageWidth;
            imageView.setLayoutParams(lp);


            holder = new ViewHolder();
            holder.title=(TextView) contentView
                    .findViewById(R.id.item_title);
            holder.txt_pre_price=(TextView) contentView
                    .findViewById(R.id.txt_pre_price);
            holder.icon = (ImageView) contentView
                    .findViewById(R.id.item_icon);
            holder.type = (TextView) contentView
                    .findViewById(R.id.item_time);
            holder.ck_ischecked = (CheckBox) contentView
                    .findViewById(R.id.ck_ischecked);
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) holder.ck_ischecked
                    .getLayoutParams();
            llp.width=checkW;
            holder.ck_select=contentView.findViewById(R.id.ck_select);
            holder.ck_ischecked.setLayoutParams(llp);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        // Listeners are reattached on every bind because they capture position, which differs each
        // time a view is recycled.
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, YouHuiDetailActivity.class);
                intent.putExtra("youhui", datas.get(position));
                // Sets the collected flag on the list entry itself.
                datas.get(position).setIsCollect(1);
                intent.putExtra("from", "mycollection");
                intent.putExtra("index", position);
                // The extras carry the offer, a source tag and the list index. Request code 100
                // identifies this launch in the activity's result callback.
                context.startActivityForResult(intent, 100);
            }
        });


        holder.ck_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tapped area must be a LinearLayout whose first child is the checkbox.
                // Toggling it fires the checked listener below, which stores the new state.
                CheckBox checkBox=(CheckBox) ((LinearLayout)v).getChildAt(0);
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        holder.ck_ischecked.setVisibility(View.VISIBLE);
        // Clearing the listener first stops setChecked from firing the listener left over from
        // this view's previous position. That listener would write this row's state into another
        // entry and trigger a redraw.
        holder.ck_ischecked.setOnCheckedChangeListener(null);
        holder.ck_ischecked.setChecked(datas.get(position).isChecked());


        holder.ck_ischecked
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // State is stored in the data so recycled views can restore it, and
                        // notifyDataSetChanged redraws the list.
                        datas.get(position).setChecked(isChecked);
                        notifyDataSetChanged();
                    }
                });

        holder.title.setText(datas.get(position).getName());
        holder.txt_pre_price.setText(pkey(datas.get(position)));
        holder.type.setText("有效期: "+getTimeKey(datas.get(position).getStartTime())+" 到 "+getTimeKey(datas.get(position).getEndTime()));
        // Loads the offer's second image, scaled to the square computed in the constructor.
        fb.display(holder.icon, datas.get(position).getImage2(),imageWidth,imageHeight);
        return contentView;
    }

    /**
     * Builds the price text from VipUtils' money and integral. Both zero gives the free text; 9.9
     * and 0 give "￥9.9"; 0 and 50 give "50.0积分". Float concatenation prints whole values with
     * ".0". A null offer, or values that fit no branch such as negatives, give an empty string.
     */
    private String pkey(Preferential p) {
        String s = "";
        if(p==null){
            s = "";
        }else{
            float m = vipUtil.getMoney(p);
            float i = vipUtil.getIntergal(p);
            if(m==0&&i==0){
                s = "免费";
            }else if(m>0&&i>0){
                s = "￥"+m+"+"+i+"积分";
            }else if(m>0){
                s = "￥"+m;
            }else if(i>0){
                s = i+"积分";
            }else {
                s ="";
            }
        }
        return s;
    }

    /**
     * Cuts at the first space to keep only the date part; null or space-free input is returned
     * unchanged.
     */
    private String getTimeKey(String timeStr) {
        if (timeStr != null && timeStr.indexOf(" ") != -1) {
            return timeStr.substring(0, timeStr.indexOf(" "));
        }
        return timeStr;
    }

    class ViewHolder {
        CheckBox ck_ischecked;
        TextView title,type,txt_pre_price;
        View ck_select;
        ImageView icon;
    }
}
