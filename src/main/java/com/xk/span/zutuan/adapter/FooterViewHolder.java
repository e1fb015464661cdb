/*
 * Holds the footer row built by BaseShopAdapter and keeps the inner view with id footer_view. The
 * adapter sets that view's visibility on every bind, while the row itself keeps its place in the
 * list.
 */
package com.xk.span.zutuan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.xk.span.zutuan.R;

/**
 * Holder of the list footer inflated from footer_comm; footerView is shown or hidden by the adapters.
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {
    public View footerView;

    public FooterViewHolder(View itemView) {
        super(itemView);
        footerView = itemView.findViewById(R.id.footer_view);
    }
}
