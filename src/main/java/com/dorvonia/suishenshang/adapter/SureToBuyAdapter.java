/*
 * Binds the goods of an order confirmation into rows showing a square image, title, price,
 * quantity, chosen standard and a coupon toggle. The price text comes from pkey, which asks a
 * VipUtils for the money and points values. Whether a coupon is applied depends on
 * getSeletedPreId. When one is applied, the button turns into a red cancel action and a discount
 * line is shown. The button carries its row's discount TextView as its tag. On a tap, the adapter,
 * the button, that TextView and the row's GoodsType go to the registered OnAdapterClick, which
 * decides what the toggle does.
 */
package com.dorvonia.suishenshang.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.pojo.GoodsType;
import com.dorvonia.suishenshang.util.FileUtil;
import com.dorvonia.suishenshang.util.VipUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class SureToBuyAdapter extends BaseAdapter {
    Activity context;
    ArrayList<GoodsType> datas;
    FinalBitmap fb;
    int imageh, imagew;
    VipUtils vipUtils;
    float money,intergral;
    private OnAdapterClick onAdapterClick;

    public SureToBuyAdapter(Activity context, ArrayList<GoodsType> datas) {
        super();
        this.context = context;
        this.datas = datas;
        // The icon is a square one fifth of the screen width (12/60). For example, a 1080 px wide
        // screen gives 216 px.
        imagew = this.imageh = (context.getWindowManager().getDefaultDisplay().getWidth() * 12) / 60;

        String catchpath = FileUtil.getSDPath();
        fb = FinalBitmap.create(context);
        // The disk cache is placed under the SD path only when one exists.
        if (catchpath != null) {
            fb.configDiskCachePath(catchpath
                    + context.getResources().getString(R.string.cacheImage_path)
                    + "/goods/");
        }
        fb.configLoadingImage(R.drawable.icon_load_default);
    }

    class ViewHolder {
        TextView txt_title;
        TextView txt_price;
        ImageView icon;
        TextView btn_useyhq;
        TextView txt_num;
        TextView txt_showp;
        TextView goods_standard;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.suretobuy_item, null);
            holder.txt_price = (TextView) convertView.findViewById(R.id.goods_price);
            holder.txt_title = (TextView) convertView.findViewById(R.id.goods_title);
            holder.txt_num = (TextView) convertView.findViewById(R.id.txt_num);
            holder.btn_useyhq = (TextView) convertView.findViewById(R.id.btn_useyhq);
            holder.icon = (ImageView) convertView.findViewById(R.id.goods_icon);
            holder.txt_showp=(TextView) convertView.findViewById(R.id.txt_showp);
            // 自定义view的宽高
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.icon.getLayoutParams();
            lp.width = imagew;
            lp.height = imageh;
            holder.icon.setLayoutParams(lp);

            holder.goods_standard = (TextView) convertView.findViewById(R.id.goods_standard);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // FinalBitmap loads image1 into the icon and shows the configured loading drawable until
        // the image arrives.
        fb.display(holder.icon, datas.get(position).getImage1());
        // Floats print with a decimal point. Money 12.5 and points 30 show as "(￥12.5+30.0积分)".
        holder.txt_price.setText("(" + pkey(datas.get(position)) + ")");
        // No selected coupon id gives a blue "use coupon" button and hides the discount line.
        // Otherwise the button reads "cancel coupon" in red, and the discount line shows the
        // coupon's money and points.
        if (datas.get(position).getSeletedPreId() == null) {
            holder.btn_useyhq.setTextColor(context.getResources().getColor(R.color.blue_1155CC));
            holder.btn_useyhq.setText("使用优惠券");
            holder.txt_showp.setVisibility(View.GONE);
        } else {
            holder.btn_useyhq.setTextColor(context.getResources().getColor(R.color.red_e31310));
            holder.btn_useyhq.setText("取消优惠券");
            holder.txt_showp.setVisibility(View.VISIBLE);
            holder.txt_showp.setText("-(￥"+datas.get(position).getPlusMoney()+"+"+datas.get(position).getPlusIntegral()+"积分)");
        }
        // The tag ties each button to the discount line of its own row, so the listener gets both
        // even after recycling.
        holder.btn_useyhq.setTag(holder.txt_showp);
        holder.btn_useyhq.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        holder.btn_useyhq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdapterClick != null) {
                    // The goods come from datas at click time, so the listener sees the current
                    // object at this position.
                    onAdapterClick.onClick(SureToBuyAdapter.this, (TextView) v, (TextView) v.getTag(),datas.get(position));
                }
            }
        });
        holder.txt_title.setText(datas.get(position).getName());
        // Appending "" passes a String. setText(int) would treat the count as a resource id.
        holder.txt_num.setText(datas.get(position).getCartCount() + "");
        // A selected standard takes priority over the cart's standard. When neither exists, the
        // text is cleared so a recycled row does not keep an old value.
        if (datas.get(position).getSelectStandard() != null||datas.get(position).getCartStandard()!=null) {
            // The selected standard is shown, or the cart's when none is selected. Separators
            // become two spaces, so "red;XL" shows as "red  XL".
            String standard = datas.get(position).getSelectStandard()==null?datas.get(position).getCartStandard():datas.get(position).getSelectStandard();
            holder.goods_standard.setText(standard.replaceAll(";", "  "));
        } else {
            holder.goods_standard.setText("");
        }
        return convertView;
    }

    /**
     * Builds the price label and overwrites the vipUtils, money and intergral fields on each call.
     * Both values zero gives "免费". Both positive gives "￥m+p积分". Only one positive gives that part
     * alone. Any other mix, such as negative money with zero points, gives "".
     */
    private String pkey(GoodsType good) {
        vipUtils = new VipUtils(context);
        money = vipUtils.getMoney(good);
        intergral = vipUtils.getIntergal(good);
        if (money == 0 && intergral == 0)
            return "免费";
        else {
            if (money > 0 && intergral > 0) {
                return "￥" + money + "+"+ intergral+"积分";
            } else if (money > 0) {
                return  "￥" + money;
            } else if (intergral > 0) {
                return  intergral + "积分";
            }
        }
        return "";
    }

    public void setOnAdapterClick(OnAdapterClick onAdapterClick) {
        this.onAdapterClick = onAdapterClick;
    }

    /**
     * The callback receives the adapter, the tapped button, the discount TextView and the row's
     * goods.
     */
    public static interface OnAdapterClick {
        public void onClick(SureToBuyAdapter adapter, TextView v,TextView price,GoodsType good);
    }
}
