/*
 * Checks the goods detail screens reached from the home list and from both search tabs, and the
 * share dialog opened from a detail screen or a list row. startHome must run first in every test.
 * It sets the main field used by search, copiedPayload and the intent checks, and the config
 * helper over the getConfig preferences, whose directOpen and jumpType values then decide which
 * detail screen a row opens. Detail pictures are read from the HTML that expand finds handed to
 * the WebView. Shares are checked through the chooser intent for platforms 0 to 4, or through the
 * Base64 payload of the link copied for platform 5.
 */
package com.xk.span.zutuan;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.xk.span.zutuan.ui.activity.AppSearchDetailActivity;
import com.xk.span.zutuan.ui.activity.GoodsDetailActivity;
import com.xk.span.zutuan.ui.activity.MainActivity;
import com.xk.span.zutuan.ui.activity.PdLiveActivity;
import com.xk.span.zutuan.ui.activity.SearchActivity;
import com.xk.span.zutuan.ui.activity.SearchResultActivity;
import com.xk.span.zutuan.ui.activity.TbSearchDetailActivity;
import com.xk.span.zutuan.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Detail screens and the share from a list row. */
@RunWith(RobolectricTestRunner.class)
public class DetailShareTest {
    /**
     * Title of the home item used for the detail and share checks; its item id in the links
     * asserted below is 560000101.
     */
    private static final String TEE = "纯棉短袖T恤男夏季宽松";

    private MainActivity main;
    private PrefsHelper config;

    private RecyclerView startHome() {
        main = AppRun.start();
        // Built after start, so the values tests put are in place when rows are tapped later
        // rather than at launch.
        config = new PrefsHelper(main, "getConfig");
        RecyclerView home = (RecyclerView) main.findViewById(R.id.update_recy);
        // More than 20 rows means the first page is in; the null check covers the time before an
        // adapter is set.
        AppRun.waitFor("home items", () -> home.getAdapter() != null && home.getAdapter().getItemCount() > 20);
        return home;
    }

    /** Searches from the main screen's search bar on tab 0 (搜APP) or 1 (搜全网); returns the result list. */
    private RecyclerView search(int tab, String key) {
        main.findViewById(R.id.linear_actionbar_center).performClick();
        SearchActivity search = AppRun.follow(main, SearchActivity.class);
        ((ViewPager) search.findViewById(R.id.search_vp)).setCurrentItem(tab);
        // The pager is moved first and then the fragment at the tab index is taken, which relies
        // on the fragment list following tab order.
        View page = search.getSupportFragmentManager().getFragments().get(tab).getView();
        ((EditText) page.findViewById(R.id.edit_search)).setText(key);
        page.findViewById(R.id.linear_search).performClick();
        SearchResultActivity results = AppRun.follow(search, SearchResultActivity.class);
        // Each tab's result screen keeps its list under a different id.
        RecyclerView list = (RecyclerView) results.findViewById(tab == 0 ? R.id.searchApp_recy : R.id.searchTb_recy);
        // More than one row means real results are present, not just a single placeholder row.
        AppRun.waitFor("results", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        return list;
    }

    /** Expands the picture row and returns the HTML the WebView was given. */
    private static String expand(Activity detail) {
        detail.findViewById(R.id.rl_expand).performClick();
        WebView web = (WebView) detail.findViewById(R.id.webview);
        // The HTML comes after a request, so the WebView shadow is polled for its last
        // loadDataWithBaseURL call.
        AppRun.waitFor("the description", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static void assertShows(Activity screen, String... texts) {
        // containsAll ignores order and extra texts, so this only checks that each text is present
        // somewhere in the window.
        assertTrue(AppRun.texts(screen.getWindow().getDecorView()).containsAll(Arrays.asList(texts)));
    }

    /** Taps the share control, waits for ShareDialog and taps platform 0-4 or 5 (copy link). */
    private static void share(View control, int platform) {
        // A copy of the dialogs already shown lets the filter below pick only a dialog opened by
        // this tap.
        List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
        control.performClick();
        // Found among all dialogs: the update prompt may come up meanwhile.
        Dialog[] dialog = new Dialog[1];
        AppRun.waitFor("the share dialog", () -> (dialog[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> !before.contains(d) && d.findViewById(R.id.share_gridView) != null).findFirst().orElse(null)) != null);
        ((GridView) dialog[0].findViewById(R.id.share_gridView)).performItemClick(null, platform, platform);
    }

    /** The copied share link's decoded payload; checks the toast and the link's start. */
    private String copiedPayload(String linkStart) {
        // Platform 5 copies the link instead of sending it, and a toast confirms the copy.
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        String link = ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        assertTrue(link, link.startsWith(linkStart + "A="));
        // The payload is the Base64 text of the A query parameter, decoded into a plain a=…&b=…
        // string.
        return new String(Base64.decode(Uri.parse(link).getQueryParameter("A"), Base64.DEFAULT));
    }

    /**
     * The payload's h field holds this coupon URL already URL-encoded in UTF-8, so the expected
     * value is built the same way.
     */
    private static String coupon(long item, String activity, String pid) throws Exception {
        return URLEncoder.encode("http://uland.taobao.com/coupon/edetail?activityId=" + activity + "&itemId=" + item + "&pid=" + pid
                + "&src=ztt_ztt&dx=1", "UTF-8");
    }

    @Test
    public void goodsDetailShowsTheItemLoadsItsPicturesOpensAndShares() throws Exception {
        RecyclerView home = startHome();
        // With directOpen at 1, a tap on the home row is expected to open GoodsDetailActivity.
        config.putLong("directOpen", 1L);
        AppRun.row(home, TEE).performClick();
        GoodsDetailActivity detail = AppRun.follow(main, GoodsDetailActivity.class);
        assertShows(detail, TEE, "29.9", "¥39.9", "10元", "销量：8623", "推荐理由：精梳棉面料，柔软透气，多色可选");
        // The description JSON has no pictures for it: they come from the Tmall page's description URL.
        assertTrue(expand(detail).contains("<img style='min-width:100%;height:auto;' src=\"http://app.example/img/560000101-d1.png\">"));
        // The buy button starts an activity that carries the item id as Nid.
        detail.findViewById(R.id.btn).performClick();
        assertEquals("560000101", AppRun.started(detail).getStringExtra("Nid"));
        share(detail.findViewById(R.id.btn_share), 5);
        // A detail share differs from a row share in its link path and in its f and g values.
        assertTrue(copiedPayload("http://app.example/share?src=detail&page=share&").startsWith("a=" + TEE
                + "&b=http://app.example/img/560000101.png&c=39.9&d=29.9&e=&f=mm_1_2_6&g=mm_1_2_3&h=" + coupon(560000101, "40abca423", "mm_1_2_3")));
    }

    @Test
    public void searchDetailsLoadPicturesFromTheDescriptionJsonOrTheTaobaoPage() {
        startHome();
        config.putLong("directOpen", 1L);
        // With jumpType also at 1, search rows open AppSearchDetailActivity and
        // TbSearchDetailActivity.
        config.putLong("jumpType", 1L);
        AppRun.row(search(0, "牛仔外套"), "牛仔外套男春秋款").performClick();
        AppSearchDetailActivity app = AppRun.follow(main, AppSearchDetailActivity.class);
        assertShows(app, "牛仔外套男春秋款", "销量：1876");
        assertTrue(expand(app).contains("align=\"absmiddle\" src=\"http://app.example/img/560000140-d1.png\""));

        AppRun.row(search(1, "鲜花饼"), "云南鲜花饼礼盒").performClick();
        TbSearchDetailActivity web = AppRun.follow(main, TbSearchDetailActivity.class);
        assertShows(web, "云南鲜花饼礼盒", "19.90", "¥29.9", "10元", "销量：6120");
        // Taobao item without description JSON pictures: its GBK description page.
        assertTrue(expand(web).contains("src=\"http://app.example/img/560000348-d1.png\""));
        // 领券 in plan mode asks /api/searchplan, which answers with the coupon page.
        web.findViewById(R.id.btn).performClick();
        assertEquals("https://uland.taobao.com/coupon/edetail?activityId=40abcc20c&itemId=560000348&pid=mm_1_2_3&src=ztt_ztt",
                AppRun.started(web).getStringExtra("twoTickUrl"));
    }

    @Test
    public void detailsTakeTheTmallPageDescriptionWhenTheDescriptionServiceFails() {
        RecyclerView home = startHome();
        config.putLong("directOpen", 1L);
        // The service answers an error without a data section for this Tmall item.
        String wash = "氨基酸洗面奶120g";
        String pictures = "src=\"http://app.example/img/560000530-d1.png\"";
        AppRun.row(home, wash).performClick();
        assertTrue(expand(AppRun.follow(main, GoodsDetailActivity.class)).contains(pictures));
        AppRun.row(search(0, "洗面奶"), wash).performClick();
        assertTrue(expand(AppRun.follow(main, AppSearchDetailActivity.class)).contains(pictures));
        AppRun.row(search(1, "洗面奶"), wash).performClick();
        assertTrue(expand(AppRun.follow(main, TbSearchDetailActivity.class)).contains(pictures));
    }

    @Test
    public void rowShareHandsEachPlatformTheShareAndCopiesTheLink() throws Exception {
        View row = AppRun.row(startHome(), TEE);
        String[] platforms = {"Wechat", "WechatMoments", "QQ", "QZone", "SinaWeibo"};
        for (int k = 0; k < platforms.length; k++) {
            // The same row is shared five times. Each platform k ends in a chooser whose title
            // names the platform and whose inner intent carries the share text.
            share(row.findViewById(R.id.share), k);
            Intent chooser = AppRun.started(main);
            assertEquals(platforms[k], chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("【券后价:29.9元】" + TEE, send.getStringExtra(Intent.EXTRA_SUBJECT));
            // The text sent holds the plain share URL with its A parameter.
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://app.example/share/?A="));
        }
        share(row.findViewById(R.id.share), 5);
        // A row share uses the share/? path and puts mm_1_2_3 and zutuan in f and g; zutuan is
        // also the pid of the coupon.
        assertTrue(copiedPayload("http://app.example/share/?").startsWith("a=" + TEE + "&b=http://app.example/img/560000101.png&c=39.9&d=29.9&e=&f=mm_1_2_3&g=zutuan&h="
                + coupon(560000101, "40abca423", "zutuan")));

        // Web search rows: the title carries the shared row's own price after the coupon.
        share(AppRun.row(search(1, "男"), TEE).findViewById(R.id.share), 0);
        Intent send = AppRun.started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        // The web search price keeps two decimals: 29.90, not 29.9.
        assertEquals("【券后价:29.90元】" + TEE, send.getStringExtra(Intent.EXTRA_SUBJECT));

        // Category rows: a whole-yuan price less a 30.5 coupon shows and shares 58.5.
        AppRun.row((RecyclerView) main.findViewById(R.id.update_recy), "天猫商品").findViewById(R.id.pd_linear4).performClick();
        // The 天猫商品 entry is tapped inside the home row that shows that label, and it opens this
        // list.
        RecyclerView tmall = (RecyclerView) AppRun.follow(main, PdLiveActivity.class).findViewById(R.id.recy_Inner);
        AppRun.waitFor("the 天猫 list", () -> tmall.getAdapter().getItemCount() > 1);
        View diapers = AppRun.row(tmall, "婴儿纸尿裤L码52片");
        // 58.5 is 89 minus the 30.5 coupon, both on the row and in the shared title.
        assertTrue(AppRun.texts(diapers).contains("58.5"));
        share(diapers.findViewById(R.id.share), 0);
        send = AppRun.started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("【券后价:58.5元】婴儿纸尿裤L码52片", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
