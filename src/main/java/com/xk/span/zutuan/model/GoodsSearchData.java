/*
 * Holds one search response as result.items, where each item is a product row with its title,
 * picture, prices and counts. Gson sets the fields by their JSON names, so renaming a field breaks
 * the mapping; a missing number reads as 0 and a missing string as null. ItemsBean is
 * Serializable, so a row can be put into an Intent or Bundle as a Serializable extra.
 */
package com.xk.span.zutuan.model;

import java.io.Serializable;
import java.util.List;

/**
 * Gson bean of the JSON reply of /api/search (app goods search).
 */
public class GoodsSearchData {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public static class ItemsBean implements Serializable {
            /**
             * nid is a long, so ids beyond the int range are kept intact.
             */
            private long nid;
            private String title;
            private String pic;
            /**
             * SKUPrice and price stay strings as they were sent; nothing here parses them into
             * numbers.
             */
            private String SKUPrice;
            private String price;
            /**
             * A missing quanMoney reads as 0.0, the same as an explicit zero.
             */
            private double quanMoney;
            private int sealCount;
            private String itemcolumns;
            private int isTmall;
            private String activityId;
            private int itemType;
            /**
             * usernumberid is also a long, for the same range reason as nid.
             */
            private long usernumberid;
            private String extid;
            private String recommend;

            public long getNid() {
                return nid;
            }

            public String getTitle() {
                return title;
            }

            public String getPic() {
                return pic;
            }

            public String getSKUPrice() {
                return SKUPrice;
            }

            public String getPrice() {
                return price;
            }

            public double getQuanMoney() {
                return quanMoney;
            }

            public int getSealCount() {
                return sealCount;
            }

            public String getItemcolumns() {
                return itemcolumns;
            }

            public int getIsTmall() {
                return isTmall;
            }

            public String getActivityId() {
                return activityId;
            }

            public int getItemType() {
                return itemType;
            }

            public long getUsernumberid() {
                return usernumberid;
            }

            public String getExtid() {
                return extid;
            }

            public String getRecommend() {
                return recommend;
            }
        }
    }
}
