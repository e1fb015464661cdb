// Stand-in for the Alibaba Baichuan trade SDK (not rebuilt; a plain stand-in): the user's shopping cart page.
package com.alibaba.baichuan.android.trade.page;

/**
 * The shopping cart.
 */
public class AlibcMyCartsPage extends AlibcBasePage {

    public AlibcMyCartsPage() {
        super("https://world.taobao.com/cart");
    }
}
