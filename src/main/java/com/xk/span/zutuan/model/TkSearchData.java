/*
 * Holds a TK-search response: a count in total_results and the result rows, each with ids, title,
 * picture, two prices kept as strings, and volume. Unlike TbGoodsSearchData, its rows are not
 * Serializable and have no coupon fields, so they cannot go into an Intent as Serializable extras.
 */
package com.xk.span.zutuan.model;

import java.util.List;

/**
 * Gson bean of the TK-search JSON fetched from the URL in TkSearch.TkSearchData.
 */
public class TkSearchData {
    private int total_results;
    private List<ResultsBean> results;

    public int getTotal_results() {
        return total_results;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        /**
         * The ids are longs, so values past the int range survive parsing.
         */
        private long num_iid;
        private long seller_id;
        private String title;
        private String pict_url;
        private String reserve_price;
        private String zk_final_price;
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

        public String getReserve_price() {
            return reserve_price;
        }

        public String getZk_final_price() {
            return zk_final_price;
        }

        public int getVolume() {
            return volume;
        }

        public int getUser_type() {
            return user_type;
        }
    }
}
