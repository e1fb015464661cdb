/*
 * Adapts a growing list of search-result goods to a RecyclerView that always ends in one footer
 * row. For each row it works out an after-coupon price from the coupon text, and when the row's
 * share icon is tapped it builds a share link. addItems appends rows, clear empties the list, and
 * setFooterState shows or hides the footer; each of these refreshes the whole list. A share tap
 * passes the row and the handler to JumpLauncher.openTbResult; handleMessage reads a row and a
 * link from a message Bundle, packs them with AppConfig values into one encoded parameter and
 * opens a ShareDialog. setContext must be called before any share tap, because both paths build
 * AppConfig and the dialog from that context.
 */
package com.xk.span.zutuan.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ShareDialog;
import com.xk.span.zutuan.model.TbGoodsSearchData;
import com.xk.span.zutuan.util.AppConfig;
import com.xk.span.zutuan.util.JumpLauncher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GoodsSearchAdapter2 extends RecyclerView.Adapter implements
        View.OnClickListener {

    /**
     * Receives the tapped row view and the ResultsBean that binding stored in its tag.
     */
    public interface GoodsClickListener {
        public void onItemClick(View view, TbGoodsSearchData.ResultsBean item);
    }

    private Context context;
    String encodedUrl;
    String encodedParams;
    private String shareParams;
    String finalPrice;
    public String picUrl;
    // Builds the share link from the message data and opens the share dialog
    public Handler handler = new Handler()
    {
        // The Handler is built without a Looper, so it runs on the looper of the thread that
        // created the adapter. It expects the message Bundle to carry a serializable ResultsBean
        // under "data" and a target link under "url".
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppConfig config = new AppConfig(context);
            Bundle data = msg.getData();
            final TbGoodsSearchData.ResultsBean itemModel = (TbGoodsSearchData.ResultsBean) data.getSerializable("data");
            String target=data.getString("url");
            final String baseUrl = config.baseUrl;
            // A null pid or unionId becomes an empty string; string concatenation would otherwise
            // insert the text "null". The other AppConfig values are used as they are.
            String pid= (config.pid==null ? "" : config.pid);
            String unionId= (config.unionId==null ? "" : config.unionId);
            String channel = config.channel;
            String relationId = config.relationId;
            String memberId = config.memberId;
            String cookie = config.cookie;
            String userId = config.userId;
            String couponLabel=itemModel.getCoupon_info();
            try {
                // The target link is URL-encoded before it goes into the h value, so its own & and
                // = characters cannot split the outer parameter list.
                encodedUrl =URLEncoder.encode(target,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Keys a to p are fixed positions: title, image, an empty c and d, the coupon text,
            // pid, channel, the encoded target, relationId, an empty j, unionId, the constant 1,
            // memberId, cookie, userId, and the raw zk_final_price in p.
            shareParams="a="+itemModel.getTitle()+"&b="+itemModel.getPict_url()+"&c="+
                           "&d="+"&e="+couponLabel+"&f="+pid+"&g="+channel+"&h="+
                            encodedUrl+"&i="+relationId+"&j="+""+"&k="+
                            unionId+"&l="+"1"+"&m="+memberId+"&n="+cookie+"&o="+
                            userId+"&p="+itemModel.getZk_final_price();
                    // The parameter string is Base64-encoded without line breaks. It is then
                    // URL-encoded, because Base64 output can contain +, / and =, which all have
                    // meaning inside a query string.
                    String encoded = Base64.encodeToString(shareParams.getBytes(), Base64.NO_WRAP);
            try {
                encodedParams =URLEncoder.encode(encoded,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The shared row's own price after the coupon (the field holds the last bound row's)
            String finalPrice = String.format("%.2f", Double.parseDouble(itemModel.getZk_final_price())
                    - (String.valueOf(couponLabel).matches(".+元减.+元")
                    ? Double.parseDouble(couponLabel.substring(couponLabel.indexOf("减") + 1, couponLabel.lastIndexOf("元"))) : 0));
           // A baseUrl ending in "e" gets the A parameter joined with &; any other baseUrl gets it
           // with ?. The dialog receives the priced title, the item description, the picture and
           // the link.
           if(baseUrl.endsWith("e"))
                    new ShareDialog(context, "【券后价:"+finalPrice+"元】"+itemModel.getTitle(), itemModel.getItem_description(), itemModel.getPict_url(), baseUrl+"&A="+ encodedParams  );
            else
                    new ShareDialog(context, "【券后价:"+finalPrice+"元】"+itemModel.getTitle(), itemModel.getItem_description(), itemModel.getPict_url(), baseUrl+"?A="+encodedParams );
        }
    };

    private GoodsClickListener listener = null;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(GoodsClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only item rows register this listener and footer rows do not, so the tag is always a bound
     * ResultsBean. Taps are ignored until setListener has been called.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, (TbGoodsSearchData.ResultsBean) (v.getTag()));
        }
    }


    private List<TbGoodsSearchData.ResultsBean> items = new ArrayList<>();

    /**
     * Appends to the current rows instead of replacing them. The footer stays last because it is
     * counted at position items.size().
     */
    public void addItems(List<TbGoodsSearchData.ResultsBean> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer (type 1) and every other position is an item
        // (type 0). With no items, position 0 is the footer.
        return position + 1 == getItemCount() ? 1 : 0;
    }

    int footerState = 0;

    /**
     * 0 hides the footer and 1 shows it. Any other value leaves whatever visibility the recycled
     * footer view already had.
     */
    public void setFooterState(int state) {
        footerState = state;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = View.inflate(parent.getContext(), R.layout.item_linear_shopingor, null);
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
            // Here position is always below items.size(), because only the last position gets a
            // footer holder.
            final TbGoodsSearchData.ResultsBean item = items.get(position);

            ((ItemViewHolder) holder).titleView.setText(item.getTitle());

            ((ItemViewHolder) holder).salesView.setText("目前销量:" + item.getVolume() + "");

            ((ItemViewHolder) holder).originalPriceView.setText("在售价" + item.getZk_final_price());
            ((ItemViewHolder) holder).originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            // Without a coupon in the "满X元减Y元" form the discount is 0
            String coupon=String.valueOf(item.getCoupon_info()).matches(".+元减.+元") ? item.getCoupon_info() : "满0元减0元";
            String amount = coupon.substring(1,coupon.indexOf("元"));
            // Example: "满30元减5元" gives couponAmountText "5", the text between 减 and the last 元;
            // with zk_final_price "39.90", finalPrice becomes "34.90". A null coupon becomes
            // "null" through String.valueOf, fails the pattern and falls back to the zero coupon.
            String couponAmountText= coupon.substring(coupon.indexOf("减")+1, coupon.lastIndexOf("元"));
            double couponAmount=Double.parseDouble(couponAmountText);
             finalPrice = String.format("%.2f",Double.parseDouble(item.getZk_final_price())-couponAmount);
            ((ItemViewHolder) holder).priceView.setText(finalPrice + "");

            ((ItemViewHolder) holder).couponValueView.setText(couponAmountText + "元优惠券");

            // user_type 1 selects the tianmao_icon drawable; every other value selects
            // taobao_icon.
            if (item.getUser_type() == 1) {
                ((ItemViewHolder) holder).tapeView.setImageResource(R.drawable.tianmao_icon);
            } else {
                ((ItemViewHolder) holder).tapeView.setImageResource(R.drawable.taobao_icon);
            }


            // Ask each image host for a 320x320 thumbnail
            picUrl = item.getPict_url();
            if (picUrl.contains("alicdn")||picUrl.contains("tbcdn")) {
                picUrl=picUrl+"_320x320.jpg";
                // Example: a URL p under the first host check becomes p_320x320.jpg_.webp. The
                // webp suffix is left off only when p already contained "_.webp".
                if(!picUrl.contains("_.webp"))
                    picUrl=picUrl+"_.webp";
            } else if (picUrl.contains("upaiyun")) {
                // Under the second host check, a URL that already has the !qq2 style only gets the
                // size path appended.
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

            // onClick hands this tag to the listener, so it must be reset on every bind of a
            // recycled view.
            holder.itemView.setTag(items.get(position));

             ((ItemViewHolder) holder).shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap reads the jump mode from a new AppConfig. It then gives
                    // JumpLauncher the row and the handler that builds share dialogs from
                    // messages.
                    int jumpMode=new AppConfig(context).jumpType;
                    JumpLauncher launcher=new JumpLauncher(context);
                    launcher.openTbResult(jumpMode,item,handler);
                }
            });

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
        // While the list exists the count is always at least 1, because the footer row is
        // included.
        return items == null ? 0 : (items.size() + 1);
    }

}
