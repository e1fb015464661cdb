/*
 * Reads only result.item.clickUrl from the response. Each level is null when its key is missing,
 * so reaching clickUrl needs null checks on result and on item first.
 */
package com.xk.span.zutuan.model;

/**
 * Gson bean of the coupon JSON (cp/coupon): only the item's click URL is read.
 */
public class JumpWuQuan {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private ItemBean item;

        public ItemBean getItem() {
            return item;
        }

        public static class ItemBean {
            private String clickUrl;

            public String getClickUrl() {
                return clickUrl;
            }
        }
    }
}
