/*
 * Shows search-result goods in a RecyclerView followed by one footer row, and builds a share link
 * when an item's share button is tapped. addItems keeps only goods whose nid has not been seen,
 * and clear resets both the list and the nid set. displayMode picks one of two item layouts when
 * holders are created and bound. A share tap hands the item and messageHandler to JumpLauncher;
 * handleMessage reads the item and a url from the message Bundle, packs item and AppConfig values
 * into a Base64 query parameter and opens a ShareDialog. setContext must be called before any
 * share tap, because both the click listener and the handler build AppConfig from context.
 */
package com.xk.span.zutuan.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ShareDialog;
import com.xk.span.zutuan.model.GoodsSearchData;
import com.xk.span.zutuan.util.AppConfig;
import com.xk.span.zutuan.util.DimenUtil;
import com.xk.span.zutuan.util.JumpLauncher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GoodsSearchAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    private GoodsItemClickListener listener=null;
    /**
     * Goods in arrival order; adapter position i binds items.get(i), and the footer sits at
     * position items.size().
     */
    private List<GoodsSearchData.ResultBean.ItemsBean> items=new ArrayList<>();
    /**
     * 0 selects the item_recy_shopinfor layout and any other value the item_linear_shopingor
     * layout; the value is only read while creating and binding holders, so a change shows up only
     * on rows created or bound afterwards.
     */
    private int displayMode=0;
    private Context context;
    /**
     * The nids already present in items, used to drop duplicates across successive pages.
     */
    private HashSet<Long> nidSet = new HashSet<>();

    String encodedParams;
    public String picUrl;
    private String paramString;

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * created the adapter; each message must carry "data" (a Serializable ItemsBean) and "url" in
     * its Bundle.
     */
    public Handler messageHandler = new Handler() {
        public String encodedUrl;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppConfig params = new AppConfig(context);
            final GoodsSearchData.ResultBean.ItemsBean item = (GoodsSearchData.ResultBean.ItemsBean) msg.getData().getSerializable("data");
            String url=msg.getData().getString("url");
            String baseUrl = params.baseUrl;
            // Null coupon and channel values become empty text; the other parameters are
            // concatenated as they are, so a null one appears as "null".
            String couponParam = params.couponParam == null ? "" : params.couponParam;
            String channelParam = params.channelParam == null ? "" : params.channelParam;
            String pidParam = params.pidParam;
            String memberId = params.memberId;
            String appKey = params.appKey;
            String sessionParam = params.sessionParam;
            String extraParam = params.extraParam;



            try {
                // The url is encoded on its own so that its own & and = characters cannot split
                // the outer query string.
                encodedUrl = URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Fixed keys a to p: e and p are always empty and l is always 1; the item values are
            // inserted unencoded, because the whole string is encoded below.
            paramString=
                            "a=" + item.getTitle() +
                            "&b=" + item.getPic() +
                            "&c=" + item.getSKUPrice() +
                            "&d=" + item.getPrice()+
                            "&e=" + ""+
                            "&f=" + couponParam +
                            "&g=" + pidParam +
                            "&h=" + encodedUrl +
                            "&i=" + memberId +
                            "&j=" + item.getItemType() +
                            "&k="+ channelParam+
                            "&l=1"+
                            "&m="+appKey+
                            "&n="+sessionParam +
                            "&o="+ extraParam+
                            "&p=";
            try {
                // getBytes uses the platform default charset; NO_WRAP keeps the Base64 text on one
                // line, and URL encoding then escapes its +, / and = characters.
                encodedParams = URLEncoder.encode(Base64.encodeToString(paramString.getBytes(), Base64.NO_WRAP), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // A base url ending in "e" is taken to already hold a query, so A is appended with &;
            // any other base gets ?A=.
            if (baseUrl.endsWith("e")) {
                new ShareDialog(context, "【券后价:" + item.getPrice() + "元】" +
                        item.getTitle(), item.getRecommend(), item.getPic(), baseUrl + "&A=" + encodedParams);
            } else {
                new ShareDialog(context, "【券后价:" + item.getPrice() + "元】" +
                        item.getTitle(), item.getRecommend(), item.getPic(), baseUrl + "?A=" + encodedParams);
            }
        }
    };

    /**
     * Must be set before a share tap; both the handler and the share listener build AppConfig from
     * it.
     */
    public void setContext(Context context){
        this.context=context;
    }
    public void setOnItemClickListener(GoodsItemClickListener listener){
        this.listener=listener;
    }
    @Override
    public void onClick(View v){
        if (listener != null) {
            listener.onItemClick(v, (GoodsSearchData.ResultBean.ItemsBean) v.getTag());
        }
    }
    public void setDisplayMode(int mode){
        this.displayMode=mode;
    }

    /**
     * Duplicates are dropped within one list as well: adding nids [5, 5, 7] to an empty adapter
     * adds two goods. The whole list is then redrawn.
     */
    public void addItems(List<GoodsSearchData.ResultBean.ItemsBean> list){
        for (GoodsSearchData.ResultBean.ItemsBean item : list) {
            if(!nidSet.contains(item.getNid())) {
                nidSet.add(item.getNid());
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }
    public void clear(){
        items.clear();
        nidSet.clear();
        notifyDataSetChanged();
    }
    public interface GoodsItemClickListener{
        void onItemClick(View v,GoodsSearchData.ResultBean.ItemsBean itemBean);
    }
    @Override
    public int getItemViewType(int position) {
        if (position + 1 == getItemCount()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 0 hides the footer, 1 shows it, and 2 leaves its visibility as it is.
     */
    int footerState = 0;

    /**
     * A full refresh is needed so that the footer row is bound again with the new state.
     */
    public void setFooterState(int state) {
        footerState = state;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            if (displayMode == 0) {
                View itemView = View.inflate(parent.getContext(), R.layout.item_recy_shopinfor, null);
                holder = new ItemViewHolder(itemView);
                itemView.setOnClickListener(this);
            }else {
                View itemView = View.inflate(parent.getContext(), R.layout.item_linear_shopingor, null);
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
            final GoodsSearchData.ResultBean.ItemsBean item = items.get(position);
            ((ItemViewHolder)holder).titleView.setText(item.getTitle());
            if (displayMode == 0) {
                ((ItemViewHolder)holder).couponValueView.setText(""+(int)item.getQuanMoney());
                ((ItemViewHolder)holder).salesView.setText(item.getSealCount() + "人已买");
                ((ItemViewHolder)holder).originalPriceView.setText("￥"+item.getSKUPrice());
            }else  {
                ((ItemViewHolder)holder).couponValueView.setText(item.getQuanMoney()+"元优惠券");
                ((ItemViewHolder)holder).salesView.setText("目前销量:" + item.getSealCount());
                ((ItemViewHolder)holder).originalPriceView.setText("在售价:￥"+item.getSKUPrice());
            }
            ((ItemViewHolder)holder).priceView.setText(""+item.getPrice());
            ((ItemViewHolder)holder).originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // picUrl is a shared field overwritten on every bind; a size suffix is chosen by
            // matching host substrings anywhere in the url.
            picUrl = item.getPic();
            // Matched hosts get "_320x320.jpg" and then "_.webp" unless that text already occurs
            // somewhere in the url.
            if (picUrl.contains("alicdn") || picUrl.contains("tbcdn")) {
                picUrl = picUrl + "_320x320.jpg";
                if (!picUrl.contains("_.webp")) {
                    picUrl = picUrl + "_.webp";
                }
            } else if (picUrl.contains("upaiyun")) {
                // A url that already holds "!qq2" only gets the size path; otherwise the marker is
                // added too.
                if (picUrl.contains("!qq2")) {
                    picUrl = picUrl + "/fwfh/320x320";
                } else {
                    picUrl = picUrl + "!qq2/fwfh/320x320";
                }
            } else if (picUrl.contains("ztsite.cn")) {
                picUrl = picUrl + "@!1.img";
            }

            Glide.with(((ItemViewHolder)holder).picView.getContext())
                    .load(picUrl)
                    .centerCrop()
                    .into(((ItemViewHolder)holder).picView);

            // Exactly 1 shows the first icon; any other value shows the second.
            if (item.getIsTmall() == 1) {
                ((ItemViewHolder)holder).tapeView.setImageResource(R.drawable.tianmao_icon);
            } else {
                ((ItemViewHolder)holder).tapeView.setImageResource(R.drawable.taobao_icon);
            }
            // Long.parseLong throws NumberFormatException if the value is null or not numeric,
            // which would stop the bind.
            long itemColumns = Long.parseLong(item.getItemcolumns());
            ((ItemViewHolder)holder).tagLayout.removeAllViews();
            // A value of 8 or more adds a badge of 30dp in mode 0 and 25dp otherwise.
            if (itemColumns >= 8) {
                ImageView imageView = new ImageView(((ItemViewHolder)holder).tagLayout.getContext());
                if (displayMode == 0) {
                    int iconSize = DimenUtil.dpToPx(imageView.getContext(), 30);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));
                }else{
                    int iconSize = DimenUtil.dpToPx(imageView.getContext(), 25);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));
                }
                imageView.setImageResource(R.drawable.pinpai);
                ((ItemViewHolder)holder).tagLayout.addView(imageView);
            }


            // The tag is what onClick passes on to the listener.
            holder.itemView.setTag(items.get(position));

            ((ItemViewHolder)holder).shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig params = new AppConfig(context);
                    int jumpStyle = params.type;
                    String pidText = params.pidParam;
                    JumpLauncher launcher = new JumpLauncher(context);
                    // messageHandler is handed to the launcher, which is the route by which the
                    // share message reaches handleMessage.
                    launcher.openGoodsItem(context, jumpStyle, pidText, item,messageHandler);
                }
            });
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
        // The count is the goods plus one footer, so an empty list still yields one row.
        return items == null ? 0 : items.size()+1;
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
                    // The span count is read on each call, so it follows later changes to the
                    // grid.
                    return getItemViewType(position) == 1 ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }
}
