/*
 * Shows shop goods in a RecyclerView followed by a footer row, in one of three layouts chosen by
 * displayMode, and builds a share link for an item. addItems appends to allItems and then copies
 * into displayItems whatever that list does not already contain by equals; binding and counting
 * use displayItems only. Prices and coupon amounts are stored in hundredths of a yuan and divided
 * by 100 for display, so whole amounts print without decimals. In modes 0 and 1, a share tap
 * passes the item and messageHandler to JumpLauncher; handleMessage encodes item and AppConfig
 * values into a query parameter and opens a ShareDialog. setContext must be called before any
 * share tap.
 */
package com.xk.span.zutuan.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ShareDialog;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.util.AppConfig;
import com.xk.span.zutuan.util.JumpLauncher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * list adapter
 */
public class ShopInfoAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private ShopItemClickListener listener = null;
    /**
     * Every list ever passed to addItems, duplicates included.
     */
    private List<ShopInfor.ItemModel> allItems = new ArrayList<>();
    /**
     * The distinct items shown on screen; position i binds displayItems.get(i), and the footer
     * comes after the last one.
     */
    private List<ShopInfor.ItemModel> displayItems = new ArrayList<>();
    private List<Long> itemIds = new ArrayList<>();
    private int displayMode = 0;
    Context context;
    /**
     * Rebuilt from context on every share message.
     */
    AppConfig shopParams;
    String paramString;
    /**
     * Shared field rewritten on each bind with the original price text.
     */
    public String priceText;

    private String encodedParams;

    /**
     * Runs on the Looper of the creating thread; each message carries "data" (a Serializable
     * ItemModel) and "url" in its Bundle.
     */
    public Handler messageHandler = new Handler() {
        public String priceTitle;
        public String encodedUrl;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            shopParams = new AppConfig(context);
            final ShopInfor.ItemModel item = (ShopInfor.ItemModel) msg.getData().getSerializable("data");
            String url=msg.getData().getString("url");
            String baseUrl = shopParams.baseUrl;
            String couponParam = shopParams.couponParam == null ? "" : shopParams.couponParam;
            String channelParam = shopParams.channelParam == null ? "" : shopParams.channelParam;
            String pidParam = shopParams.pidParam;
            String memberId = shopParams.memberId;
            String appKey = shopParams.appKey;
            String sessionParam = shopParams.sessionParam;
            String extraParam = shopParams.extraParam;

            // The threshold text is filled only when the coupon threshold exceeds getEHYPrice; a
            // threshold of 2000 prints its first part as "20.0", because minSpend is a double.
            String discount = "";
            if (item.getQuanStarFee() > item.getEHYPrice()) {
                double minSpend = item.getQuanStarFee() / 100.0;
                discount = minSpend +"元减"+item.getQuanAmount()/100;
            }
            try {
                // Encoded separately so that the url's own & and = characters stay inside field h.
                encodedUrl = URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            // c is the shown price in yuan, d the price after the coupon, and j the item id; the
            // values are inserted unencoded because the whole string is encoded next.
            paramString= "a=" + item.getShowTitle() +
                    "&b=" + item.getPic() +
                    "&c=" + item.getShowPrice() / 100.0 +
                    "&d=" + (item.getShowPrice() - item.getQuanAmount()) / 100.0 +
                    "&e=" + discount +
                    "&f=" + couponParam +
                    "&g=" + pidParam +
                    "&h=" + encodedUrl +
                    "&i=" + memberId +
                    "&j=" + item.getItemId() +
                    "&k="+ channelParam+
                    "&l=1"+
                    "&m="+appKey+
                    "&n="+sessionParam +
                    "&o="+ extraParam;

            try {
                // Default-charset bytes are Base64-encoded on one line and then URL-encoded,
                // because Base64 text may contain +, / and =.
                encodedParams = URLEncoder.encode(Base64.encodeToString(paramString.getBytes(), Base64.NO_WRAP), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Whole yuan prices print without decimals: 1000 minus a 350 coupon prints 6.5.
            if ((item.getShowPrice() - item.getQuanAmount()) % 100 == 0) {
                // Integer division here is exact: 2000 minus a 500 coupon prints 15.
                priceTitle="【券后价:" + (item.getShowPrice() - item.getQuanAmount()) / 100 +
                        "元】";
            }else {
                priceTitle="【券后价:" + (item.getShowPrice() - item.getQuanAmount()) / 100.0 +
                        "元】";
            }

            // A base url ending in "e" gets &A=, and any other gets ?A=.
            if (baseUrl.endsWith("e")) {
                new ShareDialog(context, priceTitle+ item.getShowTitle(), item.getRecommend(), item.getPic(),baseUrl + "&A=" + encodedParams);
            } else
                new ShareDialog(context, priceTitle + item.getShowTitle(), item.getRecommend(), item.getPic(), baseUrl + "?A=" + encodedParams);

        }
    };


    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * @param listener click listener
     */
    public void setOnItemClickListener(ShopItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, (ShopInfor.ItemModel) v.getTag());
        }
    }

    /**
     * @param mode 0 grid, 1 linear list, otherwise star layout
     */
    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    /**
     * Each call scans all of allItems, not only the new list. Adding [A, B] and then [B, C] leaves
     * allItems as A, B, B, C and displayItems as A, B, C.
     */
    public void addItems(List<ShopInfor.ItemModel> list) {
        allItems.addAll(list);
        for (ShopInfor.ItemModel item : allItems) {
                if (!displayItems.contains(item)) {
                    displayItems.add(item);
                }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the item lists
     */
    public void clear() {
        // Empties both lists without notifying the RecyclerView.
        allItems.clear();
        displayItems.clear();

    }

    /**
     * listener
     */
    public interface ShopItemClickListener {
        void onItemClick(View v, ShopInfor.ItemModel itemBean);
    }

    /**
     * 最后一项为底部视图(类型1)，其余为列表项(类型为显示模式加2)
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // The footer is type 1 and items are displayMode + 2: mode 0 gives 2, mode 1 gives 3, mode
        // 2 gives 4, so a non-negative mode never collides with the footer.
        if (position + 1 == getItemCount()) {
            return 1;
        } else {
            return displayMode + 2;
        }
    }

    /**
     * 底部视图状态
     * 0表示隐藏底部视图，1表示显示底部视图
     */

    int footerState = 0;

    /**
     * 0 hides the footer, 1 shows it, and 2 leaves it unchanged; a full refresh rebinds it.
     */
    public void setFooterState(int state) {
        footerState = state;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Each display mode has its own view type, so holders of an earlier mode are not reused.
        if (viewType != 1) {
            if (displayMode == 0) {
                View itemView = View.inflate(parent.getContext(), R.layout.item_recy_shopinfor, null);
                holder = new ItemViewHolder(itemView);
                itemView.setOnClickListener(this);
            }else  if (displayMode == 1) {
                View itemView = View.inflate(parent.getContext(), R.layout.item_linear_shopingor, null);
                holder = new ItemViewHolder(itemView);
                itemView.setOnClickListener(this);
            }else {
                View itemView = View.inflate(parent.getContext(), R.layout.item_recy_star, null);
                holder = new ItemViewHolder(itemView);
                itemView.setOnClickListener(this);
            }
        } else {
            View itemView = View.inflate(parent.getContext(), R.layout.footer_comm, null);
            holder = new FooterViewHolder(itemView);
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            //列表item
            final ShopInfor.ItemModel item = displayItems.get(position);
            ((ItemViewHolder) holder).titleView.setText(item.getShowTitle());
            // 1990 shows as 19.9, while 2000 takes the integer branch and shows as 20 rather than
            // 20.0.
            if (item.getShowPrice() % 100 == 0) {
              priceText =""+ item.getShowPrice() / 100;
            }else {
                priceText ="" +item.getShowPrice() / 100.0;
            }
            // Mode 0 shows the bare coupon amount, mode 1 adds a coupon label, and any other mode
            // adds a currency sign and a label; all of them truncate to whole yuan.
            if (displayMode == 0) {
                ((ItemViewHolder) holder).couponValueView.setText("" + item.getQuanAmount() / 100);
                ((ItemViewHolder) holder).salesView.setText(item.getSealCount() + "人已买");
            }else if (displayMode == 1)  {
                ((ItemViewHolder) holder).couponValueView.setText(item.getQuanAmount()/100+"优惠券");
                ((ItemViewHolder) holder).salesView.setText("目前销量:" + item.getSealCount());
            }else {
                ((ItemViewHolder) holder).salesView.setText(item.getSealCount() + "人已买");
                ((ItemViewHolder) holder).couponValueView.setText("￥" + item.getQuanAmount() / 100 + "元优惠券");
            }
            ((ItemViewHolder) holder).originalPriceView.setText("￥"+priceText);
            ((ItemViewHolder) holder).originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // The price after the coupon is formatted the same way: 2990 minus 1000 gives 1990,
            // which shows as 19.9.
            if ((item.getShowPrice() - item.getQuanAmount()) % 100 == 0) {
                ((ItemViewHolder) holder).priceView.setText("" + (item.getShowPrice() - item.getQuanAmount()) / 100);
            }else {
                ((ItemViewHolder) holder).priceView.setText("" +(item.getShowPrice() - item.getQuanAmount()) / 100.0);
            }
            if (item.getIsTmall() == 1) {
                ((ItemViewHolder) holder).tapeView.setImageResource(R.drawable.tianmao_icon);
            } else {
                ((ItemViewHolder) holder).tapeView.setImageResource(R.drawable.taobao_icon);
            }

            // The picture url is loaded unchanged, with no size suffix and no crop.
            String pic = item.getPic();

            Log.d("tag_pic",pic);

            Glide.with(((ItemViewHolder) holder).picView.getContext())
                    .load(pic)
                    .into(((ItemViewHolder) holder).picView);
            // The tag is what onClick passes on to the listener.
            holder.itemView.setTag(displayItems.get(position));

            // Only modes 0 and 1 wire the share button; because each mode has its own view type,
            // star-layout rows never reuse a holder that carries one of these listeners.
            if (displayMode == 0 || displayMode == 1) {
                ((ItemViewHolder) holder).shareView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppConfig params = new AppConfig(context);
                        int jumpStyle = params.type;
                        String pidText = params.pidParam;

                        JumpLauncher launcher = new JumpLauncher(context);
                        launcher.openItemModel(context, jumpStyle, pidText, item, messageHandler);
                    }
                });
            }
        } else {
            //footer
            switch (footerState) {
                case 0:
                    ((FooterViewHolder) holder).footerView.setVisibility(View.GONE);
                    break;
                case 1:
                    ((FooterViewHolder) holder).footerView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is the displayed items plus one footer, so an empty list still yields the
        // footer row.
        return displayItems == null ? 0 : displayItems.size() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == 1 ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }
}
