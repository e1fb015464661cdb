/*
 * Holds data.items from the response, and for each item only its ds_item_click string. Gson skips
 * every other key in the response.
 */
package com.xk.span.zutuan.model;

import java.util.List;

/**
 * Gson bean of the display JSON (JSONP wrapper removed): the items' click URLs.
 */
public class JumpTdj {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public static class ItemsBean {
            private String ds_item_click;

            public String getDs_item_click() {
                return ds_item_click;
            }
        }
    }
}
