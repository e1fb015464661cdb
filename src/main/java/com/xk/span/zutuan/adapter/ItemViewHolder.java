/*
 * Caches the subviews of one goods row so adapters can fill them on each bind without searching
 * the view tree again.
 */
package com.xk.span.zutuan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xk.span.zutuan.R;

/**
 * GoodsSearchAdapter2, TkSearchAdapter and ShopInfoAdapter2 all use this holder, each inflating
 * its own row layout into it. findViewById returns null for any id a layout lacks, so a field is
 * only usable with layouts that contain its id.
 */
class ItemViewHolder extends RecyclerView.ViewHolder {

    public ImageView picView;
    public TextView titleView;
    public TextView priceView;
    public TextView originalPriceView;
    public TextView salesView;
    public ImageView tapeView;
    public TextView couponView;
    public ImageView todayView;public TextView priceIconView;
    public ImageView pinpaiView;
    public LinearLayout tagLayout;
    public ImageView shareView;
    public TextView couponValueView;
    public ItemViewHolder(View itemView) {
        super(itemView);

        picView = (ImageView)itemView.findViewById(R.id.image_pic);
        titleView = (TextView)itemView.findViewById(R.id.text_title);
        couponView = (TextView)itemView.findViewById(R.id.quanhou);
        priceView = (TextView)itemView.findViewById(R.id.text_price);
        priceIconView = (TextView)itemView.findViewById(R.id.text_price_icon);
        originalPriceView = (TextView)itemView.findViewById(R.id.text_skuprice);
        salesView = (TextView)itemView.findViewById(R.id.text_count);
        tapeView = (ImageView)itemView.findViewById(R.id.itemTape);
        todayView = (ImageView)itemView.findViewById(R.id.image_today);
        pinpaiView = (ImageView)itemView.findViewById(R.id.image_pinpai);
        couponValueView = (TextView) itemView.findViewById(R.id.quanzhi);
        // Holds the badge images that ShopInfoAdapter2 clears and adds on each bind.
        tagLayout=(LinearLayout)itemView.findViewById(R.id.addIange_linear);
        shareView=(ImageView)itemView.findViewById(R.id.share);


    }

}
