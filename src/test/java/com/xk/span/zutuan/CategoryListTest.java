/*
 * Drives the category goods screens of the app under Robolectric. Home entries and the drawer
 * filter open PdLiveActivity, whose recy_Inner list is then sorted, paged and switched between
 * grid and list; the same list also appears inside the select and top tabs. Each test starts a
 * fresh main screen through home(), taps a control, and then polls with AppRun.waitFor until the
 * asynchronous replies have filled the adapter. Row texts come from HomeTabTest.title, which binds
 * a holder for any adapter position, so rows that are not laid out can be checked too. Every item
 * count is the goods plus one extra row; the offline test shows that row alone as a count of 1.
 */
package com.xk.span.zutuan;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.xk.span.zutuan.ui.activity.MainActivity;
import com.xk.span.zutuan.ui.activity.PdLiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static com.xk.span.zutuan.HomeTabTest.loadMore;
import static com.xk.span.zutuan.HomeTabTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Category lists from the home entries and the drawer filter, sorting, grid/list, select and top tabs. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListTest {

    /**
     * Returns only once the home list holds its 26-row first page, so that entries tapped
     * afterwards are already loaded.
     */
    private static MainActivity home() {
        MainActivity main = AppRun.start();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.update_recy);
        AppRun.waitFor("the home list", () -> list.getAdapter().getItemCount() == 26);
        return main;
    }

    /** Taps a home category entry and waits for the opened list's first page. */
    private static PdLiveActivity openCategory(MainActivity main, int entry, int rows) {
        // The tap starts PdLiveActivity and AppRun.follow moves to it. The wait on the row count
        // makes callers see the first page rather than an empty adapter; a normal category gives
        // 21 rows, which is 20 goods plus the extra row.
        main.findViewById(entry).performClick();
        PdLiveActivity pd = AppRun.follow(main, PdLiveActivity.class);
        final RecyclerView list = (RecyclerView) pd.findViewById(R.id.recy_Inner);
        AppRun.waitFor("the category list", () -> list.getAdapter().getItemCount() == rows);
        return pd;
    }

    /** Runs a sort choice and waits until the refreshed first page is in. */
    private static void sortBy(PdLiveActivity pd, Runnable tap) {
        final RecyclerView list = (RecyclerView) pd.findViewById(R.id.recy_Inner);
        final BGARefreshLayout refresh = (BGARefreshLayout) pd.findViewById(R.id.BGA_refreshLayout);
        // The tap comes in as a Runnable so the lookups above are done before it. The same wait
        // then serves popup entries and the 销量 radio button alike.
        tap.run();
        // Both conditions are needed. A re-sorted first page has the same 21 rows as the old one,
        // so the count alone would pass before the new order arrived; waiting for the refresh
        // layout to return to IDLE makes the later title checks read the sorted page.
        AppRun.waitFor("the sorted list", () -> refresh.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE
                && list.getAdapter().getItemCount() == 21);
    }

    @Test
    public void homeCategoryOpensItsFilteredList() {
        MainActivity main = home();
        main.findViewById(R.id.pd_linear5).performClick();
        // Peeking leaves the intent queued for AppRun.follow below. pd_linear5 sends filter 4, and
        // 聚推荐, the title checked below, is the fifth of the home labels.
        assertEquals(4, shadowOf(main).peekNextStartedActivity().getIntExtra("filter", -1));
        PdLiveActivity pd = AppRun.follow(main, PdLiveActivity.class);
        final RecyclerView list = (RecyclerView) pd.findViewById(R.id.recy_Inner);
        // 14 rows are the 13 goods plus the extra row.
        AppRun.waitFor("the 13 聚推荐 goods", () -> list.getAdapter().getItemCount() == 14);
        assertEquals("聚推荐", ((TextView) pd.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void drawerFilterOpensTheListFilteredAndSorted() {
        MainActivity main = home();
        // Chip positions become the extras directly: the fourth 分类 chip gives fl_index 3, the
        // third 类型 chip gives filter 2, and the third order chip gives paixu 价格从低到高.
        main.findViewById(R.id.image_filter).performClick();
        ((ViewGroup) main.findViewById(R.id.fenlei_flowlayout)).getChildAt(3).performClick();
        ((ViewGroup) main.findViewById(R.id.leixing_flowlayout)).getChildAt(2).performClick();
        ((ViewGroup) main.findViewById(R.id.order_flowlayout)).getChildAt(2).performClick();
        main.findViewById(R.id.confirm).performClick();
        // Confirm sends a broadcast (see MainScreenTest), and the screen is started while that
        // broadcast is handled, so the start is awaited instead of read at once.
        AppRun.waitFor("the filter broadcast", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(3, intent.getIntExtra("fl_index", -1));
        assertEquals(2, intent.getIntExtra("filter", -1));
        assertEquals("价格从低到高", intent.getStringExtra("paixu"));
        PdLiveActivity pd = AppRun.follow(main, PdLiveActivity.class);
        final RecyclerView list = (RecyclerView) pd.findViewById(R.id.recy_Inner);
        AppRun.waitFor("the filtered list", () -> list.getAdapter().getItemCount() == 5);
        // filter 2 titles the list 20元封顶, the third home label, and the chosen order replaces the
        // text of the zonghe button.
        assertEquals("20元封顶", ((TextView) pd.findViewById(R.id.text_title)).getText().toString());
        assertEquals("价格从低到高", ((RadioButton) pd.findViewById(R.id.zonghe)).getText().toString());
        // Four goods match, which makes 5 rows with the extra one, and they must come in rising
        // price order.
        String[] cheapFood = {"冻干草莓脆100g", "黑糖珍珠奶茶10杯", "云南鲜花饼礼盒", "自热小火锅4盒"};
        for (int i = 0; i < cheapFood.length; i++) {
            assertEquals(cheapFood[i], title(list, i));
        }

        // 全部 carries the first entry's alias into the title; a sales sort checks 销量.
        main.findViewById(R.id.image_filter).performClick();
        ((ViewGroup) main.findViewById(R.id.order_flowlayout)).getChildAt(1).performClick();
        main.findViewById(R.id.confirm).performClick();
        AppRun.waitFor("the filter broadcast", () -> shadowOf(main).peekNextStartedActivity() != null);
        pd = AppRun.follow(main, PdLiveActivity.class);
        final RecyclerView all = (RecyclerView) pd.findViewById(R.id.recy_Inner);
        // A sales sort over all goods returns a full first page of 21 rows, led by the same item
        // that heads the top tab's ranking.
        AppRun.waitFor("the sales list", () -> all.getAdapter().getItemCount() == 21);
        assertEquals("全部商品", ((TextView) pd.findViewById(R.id.text_title)).getText().toString());
        assertTrue(((RadioButton) pd.findViewById(R.id.xiaoliang)).isChecked());
        assertEquals("螺蛳粉正宗柳州5包", title(all, 0));
    }

    @Test
    public void sortPopupSalesAndPaging() {
        // In the default order the pd_linear1 list starts with the T-shirt. This title is checked
        // again after 默认排序 to show that the default order comes back.
        final PdLiveActivity pd = openCategory(home(), R.id.pd_linear1, 21);
        final RecyclerView list = (RecyclerView) pd.findViewById(R.id.recy_Inner);
        final RadioButton comprehensive = (RadioButton) pd.findViewById(R.id.zonghe);
        assertEquals("纯棉短袖T恤男夏季宽松", title(list, 0));
        comprehensive.performClick();
        // The popup is fetched only once, and its content view is used for all three later
        // choices. Each zonghe tap must therefore show this same window again.
        final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("[默认排序, 价格从低到高, 价格从高到低]", AppRun.texts(popup.getContentView()).toString());
        sortBy(pd, () -> popup.getContentView().findViewById(R.id.text_descending).performClick());
        // Choosing an entry closes the popup and copies the entry's text onto zonghe.
        assertFalse(popup.isShowing());
        assertEquals("价格从高到低", comprehensive.getText().toString());
        assertEquals("除螨仪家用床上", title(list, 0));
        comprehensive.performClick();
        sortBy(pd, () -> popup.getContentView().findViewById(R.id.text_ascending).performClick());
        assertEquals("笔记本A5加厚4本", title(list, 0));
        comprehensive.performClick();
        sortBy(pd, () -> popup.getContentView().findViewById(R.id.text_zh).performClick());
        assertEquals("默认排序", comprehensive.getText().toString());
        assertEquals("纯棉短袖T恤男夏季宽松", title(list, 0));
        // 销量 is a radio button on the screen itself, not a popup entry.
        sortBy(pd, () -> pd.findViewById(R.id.xiaoliang).performClick());
        assertEquals("螺蛳粉正宗柳州5包", title(list, 0));

        // 65 goods: pages of 20, 20, 20 and 5, then no more requests.
        BGARefreshLayout refresh = (BGARefreshLayout) pd.findViewById(R.id.BGA_refreshLayout);
        // Starting from 21 rows, the three loads give 41, 61 and 66 rows, since the last page
        // holds only 5 goods.
        loadMore(refresh, list);
        loadMore(refresh, list);
        loadMore(refresh, list);
        assertEquals(66, list.getAdapter().getItemCount());
        // With all 65 goods in, beginLoadingMore starts no load, so isLoadingMore stays false.
        refresh.beginLoadingMore();
        assertFalse(refresh.isLoadingMore());
    }

    @Test
    public void gridOrListIsRememberedPerFilterAndCategory() {
        MainActivity main = home();
        // Switching this list to image_grid sets one span with 目前销量: rows. It also saves true
        // under 3isDefault0 in the pdLive preferences.
        PdLiveActivity pd = openCategory(main, R.id.pd_linear4, 21);
        pd.findViewById(R.id.image_grid).performClick();
        RecyclerView list = (RecyclerView) pd.findViewById(R.id.recy_Inner);
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertTrue(HomeTabTest.row(list, 0).contains("目前销量:"));
        assertTrue(pd.getSharedPreferences("pdLive", Context.MODE_PRIVATE).getBoolean("3isDefault0", false));

        // A new screen for the same entry reads that saved choice, so it opens with one span and
        // offers image_linear to switch back.
        pd = openCategory(main, R.id.pd_linear4, 21);
        list = (RecyclerView) pd.findViewById(R.id.recy_Inner);
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, pd.findViewById(R.id.image_linear).getVisibility());
        pd.findViewById(R.id.image_linear).performClick();
        // image_linear restores two spans, with rows in the 人已买 style.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertTrue(HomeTabTest.row(list, 0).contains("人已买"));

        // Switching pd_linear5's list to one span must not carry over: pd_linear4 reopens with the
        // two spans it saved last.
        pd = openCategory(main, R.id.pd_linear5, 14);
        pd.findViewById(R.id.image_grid).performClick();
        pd = openCategory(main, R.id.pd_linear4, 21);
        list = (RecyclerView) pd.findViewById(R.id.recy_Inner);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    @Test
    public void selectTabHasNinePagedCategoryLists() {
        MainActivity main = home();
        // frag_tab exists only once the select fragment is attached, hence the wait.
        main.findViewById(R.id.bottom_linear2).performClick();
        AppRun.waitFor("the select tab", () -> main.findViewById(R.id.frag_tab) != null);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.frag_tab);
        // Nine category tabs in this fixed order, with 全部 first.
        String[] titles = {"全部", "服装", "居家", "美食", "母婴", "化妆品", "鞋包配饰", "数码家电", "文体车品"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        final FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.frag_vp)).getAdapter();
        // Page 0 gets its view together with the tab, and its list loads a full first page of 21
        // rows.
        final View first = pages.getItem(0).getView();
        final RecyclerView all = (RecyclerView) first.findViewById(R.id.recy_Inner);
        AppRun.waitFor("the first tab", () -> all.getAdapter().getItemCount() == 21);

        // A page other than the current one may have no view yet, so selecting tab 3 is followed
        // by a wait for its view before its list is read.
        tabs.getTabAt(3).select();
        AppRun.waitFor("the 美食 tab", () -> pages.getItem(3).getView() != null);
        final RecyclerView food = (RecyclerView) pages.getItem(3).getView().findViewById(R.id.recy_Inner);
        // 美食 holds four goods, and its first item matches the first result of the cheap-food
        // filter above.
        AppRun.waitFor("the 美食 list", () -> food.getAdapter().getItemCount() == 5);
        assertEquals("冻干草莓脆100g", title(food, 0));
    }

    @Test
    public void topTabListsGoodsBySales() {
        MainActivity main = home();
        // The top tab's list reuses the recy_Inner id and the xiaoliang button of the category
        // screens.
        main.findViewById(R.id.bottom_linear3).performClick();
        AppRun.waitFor("the top tab", () -> main.findViewById(R.id.recy_Inner) != null);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recy_Inner);
        AppRun.waitFor("the ranking", () -> list.getAdapter().getItemCount() == 21);
        // These are the first three ranks; 螺蛳粉正宗柳州5包 also leads every sales-sorted category list
        // above.
        String[] top = {"螺蛳粉正宗柳州5包", "补水保湿面膜20片", "中性笔0.5mm黑色20支"};
        for (int i = 0; i < top.length; i++) {
            assertEquals(top[i], title(list, i));
        }
        assertTrue(((RadioButton) main.findViewById(R.id.xiaoliang)).isChecked());
    }

    @Test
    public void withoutNetworkTheListToastsAndClosesTheLoadingDialog() {
        MainActivity main = home();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed only after the home list has loaded, so only the category screen
        // opened next meets it.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.pd_linear2).performClick();
        PdLiveActivity pd = AppRun.follow(main, PdLiveActivity.class);
        AppRun.waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
        // The text shows the loading dialog was created, and the failure path has dismissed it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("玩命加载中...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.loading_text)).getText().toString());
        // Only the extra row remains, since no goods arrived.
        assertEquals(1, ((RecyclerView) pd.findViewById(R.id.recy_Inner)).getAdapter().getItemCount());
    }
}
