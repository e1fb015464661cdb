/*
 * Covers the home tab of the main screen: the header with its item count, banners, entry labels,
 * sizes and star row; the goods list with its pinned items, paging and pull refresh; the grid/list
 * switch; the 更多 link; and the offline path. Its static helpers row, title and loadMore are shared
 * with the category tests. row binds a fresh holder through the list's own adapter, so any
 * position can be read even when it is not laid out, and loadMore asks for a page the way a scroll
 * to the end does. Every test starts from home(), which returns only once the first page is in.
 */
package com.xk.span.zutuan;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xk.span.zutuan.ui.activity.MainActivity;
import com.xk.span.zutuan.ui.activity.StarShopActivity;
import com.xk.span.zutuan.util.DimenUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's header, its paged goods list and grid/list switch, and 更多 → star goods. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    /** Texts of the row at the adapter position, created and bound by the list's own adapter. */
    static String row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder of the item's own view type lets header, footer and goods rows each bind into
        // their own layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        // Texts are joined with | in the order AppRun.texts returns them, so title's split yields
        // the first text.
        return String.join("|", AppRun.texts(holder.itemView));
    }

    static String title(RecyclerView list, int position) {
        // For a goods row, the first text is its title.
        return row(list, position).split("\\|")[0];
    }

    /** Asks the list for its next page as a scroll to the end does; waits for the item count to change. */
    static void loadMore(BGARefreshLayout refresh, final RecyclerView list) {
        final int before = list.getAdapter().getItemCount();
        refresh.beginLoadingMore();
        // Asserting right after the call makes a run with no further pages fail here instead of
        // timing out in the wait.
        assertTrue("a page was asked for", refresh.isLoadingMore());
        // Both conditions are needed, because the count may change before the layout leaves its
        // loading state.
        AppRun.waitFor("the next page", () -> list.getAdapter().getItemCount() != before && !refresh.isLoadingMore());
    }

    private static MainActivity home() {
        MainActivity main = AppRun.start();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.update_recy);
        // 26 rows is the first page together with the header and the pinned goods.
        AppRun.waitFor("the first page", () -> list.getAdapter().getItemCount() == 26);
        return main;
    }

    @Test
    public void headerAndGoodsPagedWithRefresh() {
        MainActivity main = home();
        final TextView count = (TextView) main.findViewById(R.id.text_shopNum);
        // The count arrives with a reply, so it is polled as well.
        AppRun.waitFor("the item count", () -> count.getText().toString().equals("61款"));
        ViewGroup banner = (ViewGroup) main.findViewById(R.id.banner_header);
        // The banner counts as ready only when it is visible and its three children have been
        // added.
        AppRun.waitFor("the banners", () -> banner.getVisibility() == View.VISIBLE && banner.getChildCount() == 3);
        // The first label is the server's alias, the others equal the layout texts.
        int[] labels = {R.id.pd_text1, R.id.pd_text2, R.id.pd_text3, R.id.pd_text4, R.id.pd_text5};
        String[] names = {"全部商品", "9.9包邮", "20元封顶", "天猫商品", "聚推荐"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(names[i], ((TextView) main.findViewById(labels[i])).getText().toString());
        }
        for (int id : new int[] {R.id.enter1, R.id.enter2, R.id.enter3, R.id.enter4}) {
            View entry = main.findViewById(id);
            // Each entry's height is 103 dp converted for the test display, and each entry has a
            // click listener.
            assertEquals(DimenUtil.dpToPx(main, 103), entry.getLayoutParams().height);
            assertTrue(entry.hasOnClickListeners());
        }
        // Star row: mid type 1 (three items), then mid type 2.
        final RecyclerView star = (RecyclerView) main.findViewById(R.id.recy_star);
        assertEquals(View.VISIBLE, main.findViewById(R.id.starGoods).getVisibility());
        // Seven star items: three of mid type 1, then four of mid type 2 starting at position 3.
        assertEquals(7, star.getAdapter().getItemCount());
        assertEquals("蓝牙耳机无线入耳式", title(star, 0));
        assertEquals("纯棉短袖T恤男夏季宽松", title(star, 3));

        // Header, pinned goods (mid type 4, then 3), page 1 of /api/item, footer.
        RecyclerView list = (RecyclerView) main.findViewById(R.id.update_recy);
        String[] pinned = {"婴儿纸尿裤L码52片", "加厚抽纸24包整箱", "瑜伽垫加厚防滑", "小白鞋女百搭板鞋", "纯棉短袖T恤男夏季宽松"};
        for (int i = 0; i < pinned.length; i++) {
            // Position 0 is the header, so the pinned goods occupy positions 1 to 5.
            assertEquals(pinned[i], title(list, i + 1));
        }
        BGARefreshLayout refresh = (BGARefreshLayout) main.findViewById(R.id.BGA_refreshLayout);
        loadMore(refresh, list);
        // The first load adds a page of 20, taking the list from 26 to 46; the next two bring it
        // to 67.
        assertEquals(46, list.getAdapter().getItemCount());
        loadMore(refresh, list);
        loadMore(refresh, list);
        assertEquals(67, list.getAdapter().getItemCount());
        // Page 4 held one item: no further page is asked for, the footer shows.
        refresh.beginLoadingMore();
        assertFalse(refresh.isLoadingMore());
        // Position 66, the last row, is the footer and holds only this text.
        assertEquals("没有更多了", row(list, 66));

        // A pull refresh puts the first page back, and paging restarts, so one load again gives
        // 46.
        refresh.beginRefreshing();
        AppRun.waitFor("the refreshed first page", () -> list.getAdapter().getItemCount() == 26
                && refresh.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE);
        assertEquals(pinned[0], title(list, 1));
        loadMore(refresh, list);
        assertEquals(46, list.getAdapter().getItemCount());
    }

    @Test
    public void gridAndListButtonsSwitchListAndStickRow() {
        MainActivity main = home();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.update_recy);
        RecyclerView stick = (RecyclerView) main.findViewById(R.id.recy_stick);
        View grid = main.findViewById(R.id.image_grid);
        View linear = main.findViewById(R.id.image_linear);
        // Two-span grid rows end with 人已买.
        assertTrue(row(list, 1).endsWith("人已买"));

        grid.performClick();
        // The grid button sets both the goods list and the stick row to one span, and swaps itself
        // for the linear button.
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(1, ((GridLayoutManager) stick.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, linear.getVisibility());
        // One-span rows show the 在售价:￥ label.
        assertTrue(row(list, 1).contains("在售价:￥"));

        linear.performClick();
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(2, ((GridLayoutManager) stick.getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertTrue(row(list, 1).endsWith("人已买"));
    }

    @Test
    public void moreOpensStarGoods() {
        MainActivity main = home();
        main.findViewById(R.id.text_more).performClick();
        StarShopActivity star = AppRun.follow(main, StarShopActivity.class);
        final RecyclerView list = (RecyclerView) ((ViewGroup) star.findViewById(R.id.frag_container)).getChildAt(0);
        AppRun.waitFor("the star goods", () -> list.getAdapter().getItemCount() == 7);
        assertEquals("明星单品", ((TextView) star.findViewById(R.id.text_title)).getText().toString());
        assertEquals("蓝牙耳机无线入耳式", title(list, 0));
        assertEquals("纯棉短袖T恤男夏季宽松", title(list, 3));
    }

    @Test
    public void withoutNetworkTheHomeListToastsOnceAndClosesTheLoadingDialog() {
        MainActivity main = home();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Reset so that the count below holds only the toasts of the reopened screen.
        ShadowToast.reset();
        // A second main screen with the same intent is built while offline, so its startup
        // requests meet no network.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        final RecyclerView list = (RecyclerView) again.findViewById(R.id.update_recy);
        // The pinned goods still come (the page request alone checks the network); no page follows.
        AppRun.waitFor("the pinned goods", () -> list.getAdapter().getItemCount() == 6);
        // Exactly one toast appears, from the page request.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
        int loading = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.loading_text) != null) {
                loading++;
                assertFalse(dialog.isShowing());
            }
        }
        // The shown-dialog list covers this whole test, so the loading dialogs of both screens are
        // counted, and each must have been closed.
        assertEquals(2, loading);
    }
}
