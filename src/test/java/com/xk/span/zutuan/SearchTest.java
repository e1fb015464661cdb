/*
 * Robolectric tests for the search screen and its in-app results, run against the stub server.
 * They cover the tab layout, the empty-key toast, the history kept in the "SearchDataList"
 * preferences, and sorting and a remembered grid or list layout in the results. They also cover
 * paging, the fallback to TkSearchAdapter when the app finds no goods, a refused over-long key,
 * and the pid dialog. waitForRows and firstTitle poll until the adapter and layout settle, because
 * the results arrive asynchronously. refusedSearchEndsLoading is static and package-visible, and
 * takes the tab index, so another test class can reuse it.
 */
package com.xk.span.zutuan;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xk.span.zutuan.adapter.TkSearchAdapter;
import com.xk.span.zutuan.ui.activity.SearchActivity;
import com.xk.span.zutuan.ui.activity.SearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen and the in-app results (tab 搜APP). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The toast shown when neither the app search nor the TK search finds goods.
     */
    private static final String NONE = "您搜索的商品不存在，请重新搜索...";

    @Test
    public void searchScreenKeepsHistoryAndOpensResults() {
        SearchActivity search = AppRun.openSearch();
        // The always-true condition only lets waitFor run its pass once before the margins, named
        // in the label, are read.
        AppRun.waitFor("the tab margins", () -> true);
        TabLayout tabs = (TabLayout) search.findViewById(R.id.search_tab);
        assertEquals("搜APP", tabs.getTabAt(0).getText());
        assertEquals("搜全网", tabs.getTabAt(1).getText());
        View tab = ((ViewGroup) tabs.getChildAt(0)).getChildAt(1);
        // Eight dp converted with the display density, within 1 px: a density of 1.5 gives a 12 px
        // left margin.
        assertEquals(8 * search.getResources().getDisplayMetrics().density,
                ((LinearLayout.LayoutParams) tab.getLayoutParams()).leftMargin, 1);

        View app = AppRun.searchPage(search, 0);
        EditText edit = (EditText) app.findViewById(R.id.edit_search);
        // With an empty field, the search only toasts and starts nothing.
        app.findViewById(R.id.linear_search).performClick();
        assertEquals("请输入商品名称", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        edit.setText("abc");
        // The delete icon shows only while the field has text, and tapping it clears the field and
        // hides the icon again.
        View delete = app.findViewById(R.id.image_delect);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals("", edit.getText().toString());
        assertEquals(View.GONE, delete.getVisibility());

        edit.setText("女");
        app.findViewById(R.id.linear_search).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("女", intent.getStringExtra("key"));
        // Tab 0 passes tag "app" and tab 1 passes "api", so the results screen knows which search
        // to run.
        assertEquals("app", intent.getStringExtra("tag"));

        View web = AppRun.searchPage(search, 1);
        EditText webEdit = (EditText) web.findViewById(R.id.edit_search);
        webEdit.setText("男");
        // On the web tab, the Enter key triggers the search just as the button does on the app
        // tab.
        webEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        intent = shadowOf(search).getNextStartedActivity();
        assertEquals("男", intent.getStringExtra("key"));
        assertEquals("api", intent.getStringExtra("tag"));
        SharedPreferences history = search.getSharedPreferences("SearchDataList", Context.MODE_PRIVATE);
        assertEquals(2, history.getInt("searchNums", 0));
        // History is newest first: item_0 holds the latest key.
        assertEquals("男", history.getString("item_0", null));
        assertEquals("女", history.getString("item_1", null));
    }

    @Test
    public void historyKeepsEightNewestWithoutDuplicates() {
        SearchActivity search = AppRun.openSearch();
        View page = AppRun.searchPage(search, 0);
        EditText edit = (EditText) page.findViewById(R.id.edit_search);
        // Nine distinct keys, then a repeat of k5. The cap of eight drops k1, and the repeated k5
        // leaves the order unchanged, so k9 stays at item_0.
        for (String key : new String[] {"k1", "k2", "k3", "k4", "k5", "k6", "k7", "k8", "k9", "k5"}) {
            edit.setText(key);
            page.findViewById(R.id.linear_search).performClick();
        }
        SharedPreferences history = search.getSharedPreferences("SearchDataList", Context.MODE_PRIVATE);
        assertEquals(8, history.getInt("searchNums", 0));
        for (int i = 0; i < 8; i++) {
            assertEquals("k" + (9 - i), history.getString("item_" + i, null));
        }
    }

    @Test
    public void appResultsSortAndRememberLayout() {
        SearchActivity search = AppRun.openSearch();
        SearchResultActivity results = AppRun.search(search, 0, "女");
        RecyclerView list = waitForRows(results, 9);
        // The default layout is a two-column grid.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        results.findViewById(R.id.xiaoliang).performClick();
        assertEquals("防晒衣女轻薄透气UPF50+", firstTitle(waitForRows(results, 9)));
        results.findViewById(R.id.zonghe).performClick();
        PopupWindow popup = shadowOf(results.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The ascending choice both reorders the list and relabels the zonghe button.
        popup.getContentView().findViewById(R.id.text_ascending).performClick();
        assertEquals("价格从低到高", ((TextView) results.findViewById(R.id.zonghe)).getText().toString());
        assertEquals("帆布托特包女", firstTitle(waitForRows(results, 9)));
        results.findViewById(R.id.image_grid).performClick();
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        SearchResultActivity again = AppRun.search(search, 0, "女");
        RecyclerView list2 = waitForRows(again, 9);
        // A new results screen opens with one column, so the layout choice outlives the screen
        // that set it.
        assertEquals(1, ((GridLayoutManager) list2.getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, again.findViewById(R.id.image_linear).getVisibility());
    }

    @Test
    public void appResultsPageByTwentyUntilAShortPage() {
        SearchActivity search = AppRun.openSearch();
        // A blank keyword passes the empty check and, trimmed, matches all 65 goods of the catalog.
        SearchResultActivity results = AppRun.search(search, 0, " ");
        // Item counts run one above the number of goods: 20 goods give 21 items, and all 65 give
        // 66.
        RecyclerView list = waitForRows(results, 21);
        BGARefreshLayout refresh = (BGARefreshLayout) results.findViewById(R.id.BGA_refreshLayout);
        // Each load-more adds a page of 20 until the last page, which holds 5.
        for (int rows : new int[] {41, 61, 66}) {
            HomeTabTest.loadMore(refresh, list);
            assertEquals(rows, list.getAdapter().getItemCount());
        }
        refresh.beginLoadingMore();
        // After the short page, load-more no longer starts.
        assertFalse(refresh.isLoadingMore());
    }

    @Test
    public void appResultsWithoutGoodsFallBackToTkSearch() {
        SearchActivity search = AppRun.openSearch();
        SearchResultActivity results = AppRun.search(search, 0, "露营");
        RecyclerView list = (RecyclerView) results.findViewById(R.id.searchApp_recy);
        // The adapter switches type when the app search finds no goods for the key.
        AppRun.waitFor("the TK list", () -> list.getAdapter() instanceof TkSearchAdapter);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(AppRun.texts(list).contains("户外折叠露营椅便携"));
        // The sort and filter bar is hidden for TK results.
        assertEquals(View.GONE, results.findViewById(R.id.filter_top).getVisibility());

        AppRun.search(search, 0, "zzzz");
        AppRun.waitFor("the no-goods toast", () -> NONE.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A whole pasted share text: the server refuses a key over 100 characters with 400. */
    static final String PASTED = "【淘宝】复制这条信息，打开手机淘宝即可看到【纯棉短袖T恤男夏季宽松 百搭圆领打底衫 透气吸汗】"
            + "￥AbC1dEf2GhI￥ https://m.tb.cn/h.5abcdEf?sm=1a2b3c 点击链接直接打开 或者 淘宝搜索直接打开";

    /** Opens results for a key the server refuses and waits for their loading dialog to close. */
    static void refusedSearchEndsLoading(SearchActivity search, int tab) {
        // The count of dialogs shown so far, so that only dialogs opened by this search are
        // scanned.
        int before = ShadowDialog.getShownDialogs().size();
        AppRun.search(search, tab, PASTED);
        Dialog loading = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            // The last new dialog that holds loading_text wins.
            loading = dialog.findViewById(R.id.loading_text) != null ? dialog : loading;
        }
        // A final copy, so the lambda can use it.
        final Dialog shown = loading;
        AppRun.waitFor("the loading dialog to close", () -> !shown.isShowing());
    }

    @Test
    public void aRefusedSearchEndsTheLoading() {
        refusedSearchEndsLoading(AppRun.openSearch(), 0);
    }

    @Test
    public void pidKeywordShowsPidDialogThatCopies() {
        SearchActivity search = AppRun.openSearch();
        // A key of this form shows the pid dialog for the key instead of results.
        SearchResultActivity results = AppRun.search(search, 0, "@+7777");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("mm_1_2_5", ((TextView) dialog.findViewById(R.id.text_ptpid)).getText().toString());
        dialog.findViewById(R.id.copy_ptpid).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) results.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("mm_1_2_5", clipboard.getText().toString());
    }

    private static RecyclerView waitForRows(SearchResultActivity results, int rows) {
        RecyclerView list = (RecyclerView) results.findViewById(R.id.searchApp_recy);
        // Polls until the adapter holds exactly this many items, so a half-loaded page never
        // passes.
        AppRun.waitFor(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static String firstTitle(RecyclerView list) {
        // With no pending updates and no layout request, child 0 is the bound first row of the
        // current order.
        AppRun.waitFor("the list laid out", () -> !list.hasPendingAdapterUpdates() && !list.isLayoutRequested());
        return ((TextView) list.getChildAt(0).findViewById(R.id.text_title)).getText().toString();
    }
}
