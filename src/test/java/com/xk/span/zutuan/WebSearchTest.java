/*
 * Runs searches through AppRun.openSearch and AppRun.search, whose second argument picks the
 * results tab, 1 being the web-wide one. waitForList then waits for an adapter of the given type
 * to hold an exact row count on a laid-out list. The first test checks coupon goods, the refused
 * further page and the TK fallback. The second changes a body stored in the greenDAO
 * CacheTableDao, so a repeated search shows whether it was served from there, then opens a coupon
 * page from a web result.
 */
package com.xk.span.zutuan;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xk.span.zutuan.adapter.GoodsSearchAdapter;
import com.xk.span.zutuan.adapter.GoodsSearchAdapter2;
import com.xk.span.zutuan.adapter.TkSearchAdapter;
import com.xk.span.zutuan.greendao.gen.CacheEntity;
import com.xk.span.zutuan.greendao.gen.CacheTableDao;
import com.xk.span.zutuan.ui.activity.LingQuanActivity;
import com.xk.span.zutuan.ui.activity.SearchActivity;
import com.xk.span.zutuan.ui.activity.SearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web-wide results (tab 搜全网) and the response cache. */
@RunWith(RobolectricTestRunner.class)
public class WebSearchTest {
    @Test
    public void webResultsListCouponGoodsOrFallBackToTk() {
        SearchActivity search = AppRun.openSearch();
        SearchResultActivity results = AppRun.search(search, 1, "女");
        // Waits until the adapter is GoodsSearchAdapter2 and holds exactly 9 rows.
        RecyclerView list = waitForList(results, GoodsSearchAdapter2.class, 9);
        assertTrue(AppRun.texts(list).contains("20元优惠券"));
        // Fewer than 100 goods: no further page.
        BGARefreshLayout refresh = (BGARefreshLayout) results.findViewById(R.id.BGA_refreshLayout);
        refresh.beginLoadingMore();
        // isLoadingMore is false straight after beginLoadingMore, so the request for a further
        // page was refused at once.
        assertFalse(refresh.isLoadingMore());

        // The only 洗车 goods has no coupon: the coupon search finds none, the TK search finds it.
        RecyclerView tk = waitForList(AppRun.search(search, 1, "洗车"), TkSearchAdapter.class, 2);
        assertEquals("洗车毛巾超细纤维", AppRun.texts(tk).get(0));
        // Hands the search screen and tab 1 to SearchTest.refusedSearchEndsLoading.
        SearchTest.refusedSearchEndsLoading(search, 1);
    }

    @Test
    public void repeatedSearchesAreAnsweredFromTheCache() {
        SearchActivity search = AppRun.openSearch();
        waitForList(AppRun.search(search, 0, "女"), GoodsSearchAdapter.class, 9);
        CacheTableDao dao = MainApplication.getInstance().getDaoSession().getCacheTableDao();
        CacheEntity stored = null;
        // Keeps the stored body whose text starts with a result key. If several match, the last in
        // loadAll order wins; if none match, stored stays null and the next line fails.
        for (CacheEntity entity : dao.loadAll()) {
            if (new String(entity.getData(), StandardCharsets.UTF_8).startsWith("{\"result\"")) {
                stored = entity;
            }
        }
        // An ETag must have been saved along with the body.
        assertNotNull(stored.getEtag());
        // Keep only the first goods in the cached body: a list of one shows it came from the cache.
        JsonObject body = JsonParser.parseString(new String(stored.getData(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray items = body.getAsJsonObject("result").getAsJsonArray("items");
        // Removing at index 1 until one item is left keeps only the first item; an array that is
        // already empty is left as is.
        while (items.size() > 1) {
            items.remove(1);
        }
        stored.setData(body.toString().getBytes(StandardCharsets.UTF_8));
        // The shortened JSON replaces the body in the same row, so its ETag stays.
        dao.update(stored);
        // The same search must now give 2 rows, and its first text must be the kept item's title.
        RecyclerView cached = waitForList(AppRun.search(search, 0, "女"), GoodsSearchAdapter.class, 2);
        assertEquals(items.get(0).getAsJsonObject().get("title").getAsString(), AppRun.texts(cached).get(0));

        // The web search again: its first stage is answered by 304, its second by the xUtils cache.
        waitForList(AppRun.search(search, 1, "男"), GoodsSearchAdapter2.class, 9);
        SearchResultActivity again = AppRun.search(search, 1, "男");
        RecyclerView goods = waitForList(again, GoodsSearchAdapter2.class, 9);
        // A tap on a goods row opens its coupon page (Taobao is not installed).
        goods.getChildAt(0).performClick();
        Intent coupon = shadowOf(again).getNextStartedActivity();
        assertEquals(LingQuanActivity.class.getName(), coupon.getComponent().getClassName());
        // The coupon link travels in the twoTickUrl extra.
        assertTrue(coupon.getStringExtra("twoTickUrl").startsWith("https://uland.taobao.com/coupon/edetail?"));
    }

    private static RecyclerView waitForList(SearchResultActivity results, Class<?> adapter, int rows) {
        RecyclerView app = (RecyclerView) results.findViewById(R.id.searchApp_recy);
        // The app result list is looked for first, then the Taobao one; if the screen has neither,
        // the wait fails on null.
        RecyclerView list = app != null ? app : (RecyclerView) results.findViewById(R.id.searchTb_recy);
        // Both the adapter type and the exact count must match; a count above rows keeps waiting.
        AppRun.waitFor(rows + " rows", () -> adapter.isInstance(list.getAdapter()) && list.getAdapter().getItemCount() == rows);
        // Then waits until pending adapter changes are applied and no layout is requested, so the
        // child views match the data.
        AppRun.waitFor("the list laid out", () -> !list.hasPendingAdapterUpdates() && !list.isLayoutRequested());
        return list;
    }
}
