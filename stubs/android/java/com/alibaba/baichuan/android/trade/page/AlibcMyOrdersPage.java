// Stand-in for the Alibaba Baichuan trade SDK (not rebuilt; a plain stand-in): the user's order list page.
package com.alibaba.baichuan.android.trade.page;

/**
 * The order list; the tab and all-orders arguments do not change the URL here.
 */
public class AlibcMyOrdersPage extends AlibcBasePage {

    public AlibcMyOrdersPage(int status, boolean allOrders) {
        super("https://world.taobao.com/orders");
    }
}
