/*
 * Shows a growing list of search results in a RecyclerView that always ends in one footer row,
 * with no sharing and no coupon arithmetic. addItems appends rows and refreshes, and
 * setFooterState shows or hides the footer. Item taps reach the TkClickListener with the row
 * stored in the tapped view's tag. Item rows inflate item_linear_tksearch into the shared
 * ItemViewHolder.
 */
package com.xk.span.zutuan.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.model.TkSearchData;

import java.util.ArrayList;
import java.util.List;

public class TkSearchAdapter extends RecyclerView.Adapter implements
        View.OnClickListener {

    public interface TkClickListener {
        public void onItemClick(View view, TkSearchData.ResultsBean item);
    }

    private Context context;

    public String picUrl;

    public void setContext(Context context) {
        this.context = context;
    }

    private TkClickListener listener = null;

    public void setListener(TkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Footer rows never register this listener, so the tag is always the bound ResultsBean.
        // Taps are ignored until setListener has been called.
        if (listener != null) {
            listener.onItemClick(v, (TkSearchData.ResultsBean) (v.getTag()));
        }
    }


    private List<TkSearchData.ResultsBean> items = new ArrayList<>();

    public void addItems(List<TkSearchData.ResultsBean> items) {
        // Appends instead of replacing; the footer moves to the new last position.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer (type 1). With an empty list, position 0 is the
        // footer.
        return position + 1 == getItemCount() ? 1 : 0;
    }

    int footerState = 0;

    /**
     * 0 hides the footer and 1 shows it. Any other value leaves the recycled footer's visibility
     * unchanged.
     */
    public void setFooterState(int state) {
        footerState = state;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = View.inflate(parent.getContext(), R.layout.item_linear_tksearch, null);
            RecyclerView.ViewHolder holder = new ItemViewHolder(view);
            view.setOnClickListener(this);
            return holder;
        } else {
            View view = View.inflate(parent.getContext(), R.layout.footer_comm, null);
            return new FooterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // Prices are shown as the model's strings, with no coupon subtracted. The reserve
            // price appears struck through as 原价, and zk_final_price is shown as the current
            // price.
            final TkSearchData.ResultsBean item = items.get(position);

            ((ItemViewHolder) holder).titleView.setText(item.getTitle());

            ((ItemViewHolder) holder).salesView.setText("目前销量:" + item.getVolume() + "");

            ((ItemViewHolder) holder).originalPriceView.setText("原价:" + item.getReserve_price());
            ((ItemViewHolder) holder).originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            ((ItemViewHolder) holder).priceView.setText(item.getZk_final_price());

            if (item.getUser_type() == 1) {
                ((ItemViewHolder) holder).tapeView.setImageResource(R.drawable.tianmao_icon);
            } else {
                ((ItemViewHolder) holder).tapeView.setImageResource(R.drawable.taobao_icon);
            }

            // Ask each image host for a 320x320 thumbnail
            picUrl = item.getPict_url();
            if (picUrl.contains("alicdn")||picUrl.contains("tbcdn")) {
                picUrl=picUrl+"_320x320.jpg";
                if(!picUrl.contains("_.webp"))
                    picUrl=picUrl+"_.webp";
            } else if (picUrl.contains("upaiyun")) {
                // Under the second host check, a URL that already has the !qq2 style only gets the
                // 320x320 size path appended.
                if(picUrl.contains("!qq2"))
                    picUrl=picUrl+"/fwfh/320x320";
                else
                    picUrl=picUrl+"!qq2/fwfh/320x320";
            } else if(picUrl.contains("ztsite.cn")) {
                picUrl=picUrl+"@!1.img";
            }
            Glide.with(((ItemViewHolder) holder).picView.getContext())

                    .load(picUrl)
                    .centerCrop()
                    .into(((ItemViewHolder) holder).picView);

            // onClick passes this tag to the listener, so every bind of a recycled view must reset
            // it.
            holder.itemView.setTag(items.get(position));

        } else {
            switch (footerState) {
                case 0:
                    ((FooterViewHolder) holder).footerView.setVisibility(View.GONE);
                    break;
                case 1:
                    ((FooterViewHolder) holder).footerView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count always includes the footer row, so it is 1 even when no items have been added.
        return items == null ? 0 : (items.size() + 1);
    }

}
