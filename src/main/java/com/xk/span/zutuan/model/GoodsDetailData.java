/*
 * Gson fills the private fields by JSON key name; data or images is null when its key is missing
 * from the response.
 */
package com.xk.span.zutuan.model;

import java.util.List;

/**
 * Gson bean of the item-description JSON (getItemDescx): the description image URLs.
 */
public class GoodsDetailData {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<String> images;

        public List<String> getImages() {
            return images;
        }
    }
}
