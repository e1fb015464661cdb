/*
 * Holds one web-search response: a count in total_results and the result rows, each with ids,
 * title, picture, coupon fields, a price, a description and sales figures. The field names match
 * the JSON keys, so Gson fills them without annotations. ResultsBean is Serializable, so a single
 * row can go into an Intent as an extra.
 */
package com.xk.span.zutuan.model;

import java.io.Serializable;
import java.util.List;

/**
 * Gson bean of the web-search JSON fetched from the URL in TbSearch.TbSearchData.
 */
public class TbGoodsSearchData {
    private int total_results;
    private List<ResultsBean> results;

    public int getTotal_results() {
        return total_results;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean implements Serializable {
        private long num_iid;
        private long seller_id;
        private String title;
        private String pict_url;
        private String coupon_click_url;
        private String coupon_info;
        /**
         * zk_final_price stays a string as it was sent.
         */
        private String zk_final_price;
        private String item_description;
        /**
         * volume and user_type read as 0 when their keys are absent.
         */
        private int volume;
        private int user_type;

        public long getNum_iid() {
            return num_iid;
        }

        public long getSeller_id() {
            return seller_id;
        }

        public String getTitle() {
            return title;
        }

        public String getPict_url() {
            return pict_url;
        }

        public String getCoupon_click_url() {
            return coupon_click_url;
        }

        public String getCoupon_info() {
            return coupon_info;
        }

        public String getZk_final_price() {
            return zk_final_price;
        }

        public String getItem_description() {
            return item_description;
        }

        public int getVolume() {
            return volume;
        }

        public int getUser_type() {
            return user_type;
        }
    }
}
