/*
 * Binds shop goods (ShopInfor.ItemModel) into one of two row layouts, as a BaseShopAdapter
 * subclass that supplies item holder creation and binding. When a row's share icon is tapped it
 * also builds a share link. Prices and coupon amounts are whole numbers in hundredths of a yuan
 * and are divided by 100 for display. layoutMode chooses the inflated layout and also steers
 * texts, badge sizes and visibility in bindItem; holders keep the layout they were inflated with,
 * so changing the mode later mixes layouts and binding rules. A share tap hands the row and the
 * handler to JumpLauncher.openItemModel, and handleMessage then opens a ShareDialog. setContext
 * must be called first.
 */
package com.xk.span.zutuan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.xk.span.zutuan.R;
import com.xk.span.zutuan.common.ShareDialog;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.util.AppConfig;
import com.xk.span.zutuan.util.DimenUtil;
import com.xk.span.zutuan.util.JumpLauncher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShopInfoAdapter2 extends BaseShopAdapter {

    /**
     * Holds only the most recently inflated row view.
     */
    public View itemView;
    public String priceText;

    /**
     * 0 selects item_recy_shopinfor with short texts and 30dp badges. Any other value selects
     * item_linear_shopingor with labelled texts and 25dp badges.
     */
    private int layoutMode=0;

    public void setLayoutMode(int mode) {
        layoutMode=mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if(layoutMode==0) {
            itemView = View.inflate(parent.getContext(), R.layout.item_recy_shopinfor,null);
        }else {
            itemView = View.inflate(parent.getContext(), R.layout.item_linear_shopingor,null);
        }
        return new ItemViewHolder(itemView);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position, final ShopInfor.ItemModel item)
    {
        if(holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).titleView.setText(item.getShowTitle());

            // Whole yuan amounts are shown without decimals
            if(item.getShowPrice()%100==0)
               priceText=(item.getShowPrice()/100)+"";
            else
               priceText=(item.getShowPrice()/100.0)+"";

            // Mode 0 shows bare numbers and a 人已买 sales text. The other mode adds labels such as
            // 元优惠券 and 在售价.
            if(layoutMode==0) {
                 ((ItemViewHolder) holder).couponValueView.setText((item.getQuanAmount()/100)+"");
                ((ItemViewHolder) holder).salesView.setText(item.getSealCount() + "人已买");
                ( (ItemViewHolder) holder).originalPriceView.setText("￥"+priceText);
            }else
            {
                ((ItemViewHolder) holder).couponValueView.setText((item.getQuanAmount()/100)+"元优惠券");

                ((ItemViewHolder) holder).salesView.setText("目前销量:" + item.getSealCount());
                ((ItemViewHolder) holder).originalPriceView.setText("在售价:￥"+priceText);
            }
            // The coupon counts as unusable when its threshold getQuanStarFee exceeds getEHYPrice,
            // or when it is larger than the price. The row then shows the 满X减Y condition in small
            // grey text instead of an after-coupon price.
            if(item.getQuanStarFee()>item.getEHYPrice()||(item.getShowPrice()-item.getQuanAmount())<0)
            {
                if(layoutMode==0)
                    ((ItemViewHolder) holder).couponView.setVisibility(View.GONE);
                ((ItemViewHolder) holder).priceIconView.setVisibility(View.GONE);
                ((ItemViewHolder) holder).priceView.setTextSize(14);
                ((ItemViewHolder) holder).priceView.setTextColor(Color.parseColor("#949494"));
                ((ItemViewHolder) holder).priceView.setText("满"+item.getQuanStarFee()/100+"减"+item.getQuanAmount()/100);
            }else {

                // Every style the other branch changed is reset here, because the recycled holder
                // may last have shown an unusable-coupon row.
                if(layoutMode==0)
                 ((ItemViewHolder) holder).couponView.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).priceIconView.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).priceView.setTextSize(20);
                ((ItemViewHolder) holder).priceView.setTextColor(Color.parseColor("#cc0244"));
                // Example: a show price of 2990 minus a coupon of 1000 leaves 1990, which is not a
                // multiple of 100, so it is shown as 19.9.
                if((item.getShowPrice()-item.getQuanAmount())%100==0)
                    ((ItemViewHolder) holder).priceView.setText((item.getShowPrice()-item.getQuanAmount())/100+"");
                else
                    ((ItemViewHolder) holder).priceView.setText((item.getShowPrice()-item.getQuanAmount())/100.0+"");
            }

            ((ItemViewHolder) holder).originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            String createTime=item.getCreateTime();
            // The two dates are compared by their first 10 characters. createTime must therefore
            // start with the same yyyy/MM/dd form and be at least 10 characters long.
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String todayTime=simpleDateFormat.format(new Date());
            int isPinPai=item.getIsPinPai();

            if(item.getIsTmall()==1)
                ((ItemViewHolder) holder).tapeView.setImageResource(R.drawable.tianmao_icon);
             else
                ((ItemViewHolder) holder).tapeView.setImageResource(R.drawable.taobao_icon);

            ((ItemViewHolder) holder).tagLayout.removeAllViews();
            // Badges are rebuilt from an emptied tagLayout on each bind, because a recycled holder
            // would otherwise keep the previous row's badges. A row created today gets the today
            // badge first.
            if(createTime.substring(0,10).equals(todayTime.substring(0,10))){
                 ImageView todayImage = new ImageView(((ItemViewHolder) holder).tagLayout.getContext());
                if(layoutMode==0) {
                    int wh = DimenUtil.dpToPx(todayImage.getContext(), 30);
                    todayImage.setLayoutParams(new ViewGroup.LayoutParams(wh, wh));
                }else {
                    int wh=DimenUtil.dpToPx(todayImage.getContext(), 25);
                    todayImage.setLayoutParams(new ViewGroup.LayoutParams(wh,wh));
                }
                todayImage.setImageResource(R.drawable.today);
                ((ItemViewHolder) holder).tagLayout.addView(todayImage);
            }
            // A row with getIsPinPai equal to 1 gets the pinpai badge, added after the today
            // badge.
            if(isPinPai==1) {
                ImageView pinPaiImage = new ImageView(((ItemViewHolder) holder).tagLayout.getContext());
                if(layoutMode==0) {
                    int wh = DimenUtil.dpToPx(pinPaiImage.getContext(), 30);
                    pinPaiImage.setLayoutParams(new ViewGroup.LayoutParams(wh, wh));
                }else {
                    int wh=DimenUtil.dpToPx(pinPaiImage.getContext(), 25);
                    pinPaiImage.setLayoutParams(new ViewGroup.LayoutParams(wh,wh));
                }
                pinPaiImage.setImageResource(R.drawable.pinpai);
                ((ItemViewHolder) holder).tagLayout.addView(pinPaiImage);
            }
            String pic=item.getPic();
            // Unlike the search adapters, the picture URL is logged under tag_pic and loaded
            // unchanged, without size suffixes or centerCrop.
            Log.d("tag_pic",pic);
            Glide.with(((ItemViewHolder) holder).picView.getContext())

                    .load(pic)
                    .into(((ItemViewHolder) holder).picView);


             ((ItemViewHolder) holder).shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Passes the jump mode and channel from a new AppConfig, together with the row
                    // and this adapter's handler, to JumpLauncher.openItemModel.
                    AppConfig config=new AppConfig(context);
                    int jumpMode=config.jumpType;
                    String channel = config.channel;

                    JumpLauncher launcher=new JumpLauncher(context);
                    launcher.openItemModel(context,jumpMode,channel,item,handler);
                }
            });

        }
    }

    Context context;
    /**
     * Replaced with a new AppConfig at the start of every handleMessage.
     */
    AppConfig config;
    public void setContext(Context context) {
        this.context = context;
    }
    String encodedParams;
    String shareParams;

    // Builds the share link from the message data and opens the share dialog
    public Handler handler = new Handler()
    {
        public String priceTitle;
        public String encodedTarget;

        // Runs on the looper of the thread that created the adapter. It expects a serializable
        // ItemModel under "data" and a target link under "url" in the message Bundle.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            config= new AppConfig(context);
            Bundle data = msg.getData();
            final ShopInfor.ItemModel itemModel = (ShopInfor.ItemModel) data.getSerializable("data");
            String target=data.getString("url");
            final String baseUrl = config.baseUrl;
            String pid=config.pid;
            String unionId=config.unionId;
            final String channel=config.channel;
            String relationId = config.relationId;
            String memberId = config.memberId;
            String cookie = config.cookie;
            String userId = config.userId;

            String couponLabel = "";

            // couponLabel is filled only when getQuanStarFee exceeds getEHYPrice, the same test
            // bindItem uses to grey out a coupon. It is built from the threshold over 100.0, then
            // 元减, then the amount over 100.
            if (itemModel.getQuanStarFee()>itemModel.getEHYPrice()){
                couponLabel = (itemModel.getQuanStarFee()/100.0) + "元减" + itemModel.getQuanAmount()/100;
            }

            try {
                encodedTarget  =URLEncoder.encode(target,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Uses the same a-to-p layout as GoodsSearchAdapter2's link. Here c is the show price,
            // d is the after-coupon price, j is the item id, and p is empty.
            shareParams="a="+itemModel.getShowTitle()+"&b="+itemModel.getPic()+"&c="+itemModel.getShowPrice()/100.0
                    +"&d="+(itemModel.getShowPrice()-itemModel.getQuanAmount())/100.0+"&e="+couponLabel+"&f="+pid+"&g="+channel+"&h="+
                    encodedTarget+"&i="+relationId+"&j="+itemModel.getItemId()+"&k="+unionId+"&l="+"1"+"&m="+memberId+"&n="+cookie+"&o="+
                    userId+"&p="+"";
            // The Base64 text without line breaks is URL-encoded afterwards, since its +, / and =
            // characters would otherwise be misread in the query string.
            String encoded = Base64.encodeToString(shareParams.getBytes(), Base64.NO_WRAP);
            try {
                encodedParams =URLEncoder.encode(encoded,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Follows the same whole-yuan rule as bindItem: a difference that is a multiple of 100
            // is shown without decimals.
            if((itemModel.getShowPrice()-itemModel.getQuanAmount())%100==0)
                priceTitle="【券后价:"+(itemModel.getShowPrice()-itemModel.getQuanAmount())/100+"元】";
             else
                priceTitle="【券后价:"+(itemModel.getShowPrice()-itemModel.getQuanAmount())/100.0+"元】";

            // A baseUrl ending in "e" gets the A parameter joined with &; any other baseUrl gets
            // it with ?. The dialog receives the priced title, getRecommend as its text, and the
            // picture.
            if(baseUrl.endsWith("e"))
                new ShareDialog(context, priceTitle + itemModel.getShowTitle(), itemModel.getRecommend(), itemModel.getPic(), baseUrl+"&A="+ encodedParams  );
            else
                new ShareDialog(context, priceTitle + itemModel.getShowTitle(), itemModel.getRecommend(), itemModel.getPic(), baseUrl+"?A="+encodedParams );
        }
    };

}
