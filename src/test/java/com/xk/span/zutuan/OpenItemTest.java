/*
 * Robolectric tests that drive MainActivity's home screen against the stub server and check which
 * Intent a tap on a goods row, banner or entry starts as the stored configuration changes.
 * startHome must run first in every test, since it sets main, home and config, which open and the
 * assertions read. A link is checked in one of two ways: as the URL the coupon screen's WebView
 * loads (loadedUrl), or as the data of a deep link built by nav once a fake com.taobao.taobao
 * package is installed. Tests that stop StubServer always restart it in finally, so later tests
 * find it running.
 */
package com.xk.span.zutuan;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.stx.xhb.xbanner.XBanner;
import com.xk.span.zutuan.model.ShopInfor;
import com.xk.span.zutuan.server.StubServer;
import com.xk.span.zutuan.ui.activity.GoodsDetailActivity;
import com.xk.span.zutuan.ui.activity.LingQuanActivity;
import com.xk.span.zutuan.ui.activity.MainActivity;
import com.xk.span.zutuan.ui.activity.PdLiveActivity;
import com.xk.span.zutuan.ui.activity.ThemeActivity;
import com.xk.span.zutuan.ui.activity.ThemeOrderActivity;
import com.xk.span.zutuan.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening an item from a list by configuration, and banners. */
@RunWith(RobolectricTestRunner.class)
public class OpenItemTest {
    /**
     * Deep-link prefix: nav appends the URL-encoded target, so an expected link is this prefix
     * plus the encoded coupon URL.
     */
    private static final String NAV = "taobao://m.taobao.com/tbopen/index.html?action=ali.open.nav&module=h5&bootImage=0&h5Url=";
    /** Coupon page the server links item 560000101 (jump type 0, rate type 1) to, with the configured pid. */
    private static final String TEE = "http://uland.taobao.com/coupon/edetail?activityId=40abca423&itemId=560000101&pid=mm_1_2_3&src=ztt_ztt&dx=1";

    /**
     * Set by startHome; the started-Intent checks read from this activity.
     */
    private MainActivity main;
    private RecyclerView home;
    /**
     * Wraps the "getConfig" store: tests write flags such as alibcOpen, directOpen, openMode and
     * jumpParam here and read back the stored TK values.
     */
    private PrefsHelper config;

    private void startHome() {
        main = AppRun.start();
        home = (RecyclerView) main.findViewById(R.id.update_recy);
        // Waits until more than 20 items are loaded, so the titled rows the tests tap are present
        // before open looks them up.
        AppRun.waitFor("home items", () -> home.getAdapter() != null && home.getAdapter().getItemCount() > 20);
        config = new PrefsHelper(main, "getConfig");
    }

    /**
     * Taps the row with this title and returns whatever AppRun.started reports main has started,
     * so each call consumes one started Intent.
     */
    private Intent open(String title) {
        AppRun.row(home, title).performClick();
        return AppRun.started(main);
    }

    /**
     * Registers a bare PackageInfo with the shadow package manager; nothing uninstalls it, so it
     * stays installed for the rest of the test.
     */
    static void installTaobao() {
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(taobao);
    }

    static String loadedUrl(Intent couponPage) {
        // setup takes the coupon screen through create, start and resume, after which its WebView
        // has been asked to load the page.
        LingQuanActivity page = Robolectric.buildActivity(LingQuanActivity.class, couponPage).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static String nav(String url) throws Exception {
        return NAV + URLEncoder.encode(url, "UTF-8");
    }

    @Test
    public void homeItemOpensCouponPageOrTaobaoOrDetailByConfiguration() throws Exception {
        startHome();
        // With no package installed, the tap opens the in-app coupon screen, and that screen loads
        // the plain coupon URL.
        assertEquals(TEE, loadedUrl(open("纯棉短袖T恤男夏季宽松")));
        installTaobao();
        // Once the package is installed, the same tap starts the deep link that wraps TEE.
        assertEquals(nav(TEE), open("纯棉短袖T恤男夏季宽松").getDataString());
        config.putLong("alibcOpen", 1L);
        // Flags persist through the test, so each step adds to the previous one: alibcOpen set to
        // 1 turns the Intent data back into the bare coupon URL.
        assertEquals(TEE, open("纯棉短袖T恤男夏季宽松").getDataString());
        config.putLong("directOpen", 1L);
        // directOpen is set while alibcOpen is still 1 and wins: the tap opens GoodsDetailActivity
        // and passes the item as a serializable extra.
        Intent detail = open("纯棉短袖T恤男夏季宽松");
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(560000101L, ((ShopInfor.ItemModel) detail.getSerializableExtra("item")).getItemId());
    }

    @Test
    public void priceGapOverThousandAsksFirstAndJumpTypesPickTheirLink() throws Exception {
        startHome();
        // 懒人沙发豆袋: shown 159, EHY 139 -> confirm first; jump type 2 asks uland for the coupon link.
        Dialog before = ShadowDialog.getLatestDialog();
        // before is read first so that a dialog left from earlier cannot pass for the confirm
        // dialog.
        AppRun.row(home, "懒人沙发豆袋").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm != before && confirm.getWindow().findViewById(R.id.text_queDing) != null);
        // Nothing may start until the confirm button is pressed.
        assertNull(shadowOf(main).getNextStartedActivity());
        confirm.getWindow().findViewById(R.id.text_queDing).performClick();
        Intent coupon = AppRun.started(main);
        assertEquals("WQ", coupon.getStringExtra("TAG"));
        assertEquals("https://uland.taobao.com/coupon/edetail?activityId=40abcc1ee&itemId=560000218&pid=mm_1_2_3&src=ztt_ztt",
                loadedUrl(coupon));
        // Jump type 1: the item's tg URL with the pid put in.
        installTaobao();
        // Installing the package turns the same kind of coupon link into a deep link rather than
        // the in-app page.
        assertEquals(nav("https://uland.taobao.com/coupon/edetail?activityId=40abcb494&itemId=560000140&pid=mm_1_2_3&src=ztt_ztt"),
                open("牛仔外套男春秋款").getDataString());
    }

    @Test
    public void couponLookupFailureFallsBackToTheDisplayLink() {
        startHome();
        // uland (HTTPS) unreachable: the display JSONP (HTTP) gives the click link, with the TK pid.
        StubServer.start().stop();
        // clearProperty returns the old value, which finally puts back.
        String keystore = System.clearProperty("test.server.keystore");
        StubServer.start();
        try {
            Intent page = open("冰丝阔腿裤女高腰垂感");
            assertEquals("TDJ", page.getStringExtra("TAG"));
            // The pid here, mm_1_2_4, differs from the mm_1_2_3 in the other links: the fallback
            // link carries the TK pid.
            assertEquals("https://uland.taobao.com/coupon/edetail?activityId=40abca99e&itemId=560000114&pid=mm_1_2_4&src=ztt_ztt",
                    loadedUrl(page));
        } finally {
            // Restarts with the keystore restored, so later tests again reach the HTTPS side.
            StubServer.start().stop();
            System.setProperty("test.server.keystore", keystore);
            StubServer.start();
        }
    }

    @Test
    public void openModeOneAsksTheItemPlanAndStoresItsTkInfo() {
        startHome();
        // openMode 1 routes the tap through the item-plan request, which also returns the TK info
        // checked below.
        config.putLong("openMode", 1L);
        assertEquals("https://uland.taobao.com/coupon/edetail?activityId=40abcb494&itemId=560000140&pid=mm_1_2_3&src=ztt_ztt",
                open("牛仔外套男春秋款").getStringExtra("twoTickUrl"));
        // accessTokenTime lies in the future, so it is stored as an expiry time rather than as the
        // moment the token was fetched.
        assertTrue(config.getString("accessToken").startsWith("tk"));
        assertTrue(config.getLong("accessTokenTime") > System.currentTimeMillis());
        assertEquals("mm_1_2_4", config.getString("tkPid"));
    }

    @Test
    public void bannersOpenThemeOrderedThemeAndOutletLists() {
        startHome();
        XBanner carousel = (XBanner) main.findViewById(R.id.banner_header);
        // The banner count and the enter1 listener are checked together, so the tests only start
        // once banners and entries are both bound.
        AppRun.waitFor("banners", () -> carousel.getChildCount() == 3 && main.findViewById(R.id.enter1).hasOnClickListeners());

        carousel.getChildAt(0).performClick();
        ThemeActivity theme = AppRun.follow(main, ThemeActivity.class);
        TextView title = (TextView) theme.findViewById(R.id.text_themeTitle);
        RecyclerView themeList = (RecyclerView) theme.findViewById(R.id.recy_theme);
        // Both conditions share one poll, because the title and the list arrive from separate
        // replies.
        AppRun.waitFor("theme title and items", () -> title.getText().toString().equals("夏日清凉专场") && themeList.getAdapter().getItemCount() == 7);
        // Jump type 5 asks /api/itemurl for the link.
        AppRun.row(themeList, "防晒衣女轻薄透气UPF50+").performClick();
        assertEquals("https://uland.taobao.com/coupon/edetail?activityId=40abcaf19&itemId=560000127&pid=mm_1_2_3&src=ztt_ztt",
                AppRun.started(theme).getStringExtra("twoTickUrl"));

        carousel.getChildAt(1).performClick();
        ThemeOrderActivity ordered = AppRun.follow(main, ThemeOrderActivity.class);
        RecyclerView orderList = (RecyclerView) ordered.findViewById(R.id.recy_Inner);
        // The screen loads its first page by its opening refresh, 300 ms in.
        AppRun.frames(ordered, 400);
        AppRun.waitFor("the first page", () -> orderList.getAdapter().getItemCount() == 7);
        ordered.findViewById(R.id.xiaoliang).performClick();
        // top gives "" until two rows are laid out, so the poll retries instead of failing on a
        // half-loaded list.
        AppRun.waitFor("best sellers first", () -> top(orderList).equals("密封保鲜盒套装,竹纤维毛巾4条装"));
        ordered.findViewById(R.id.zonghe).performClick();
        // Tapping zonghe shows the sort popup; the popup is found through the application shadow
        // as the latest one shown.
        PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sort.getContentView().findViewById(R.id.text_descending).performClick();
        AppRun.waitFor("dearest first", () -> top(orderList).equals("记忆棉枕头护颈,厨房置物架不锈钢"));
        assertEquals("价格从高到低", ((TextView) ordered.findViewById(R.id.zonghe)).getText().toString());
        ordered.findViewById(R.id.image_grid).performClick();
        // Switching to list rows is checked by a text ("目前销量:3566") that appears in the list rows.
        AppRun.waitFor("list rows", () -> AppRun.texts(orderList).contains("目前销量:3566"));

        main.findViewById(R.id.enter1).performClick();
        PdLiveActivity outlet = AppRun.follow(main, PdLiveActivity.class);
        AppRun.waitFor("outlet items", () -> AppRun.texts(outlet.getWindow().getDecorView()).contains("电动牙刷声波成人"));
    }

    @Test
    public void themeScreenOutlivesAServerErrorAndRefreshesAfterANetworkError() {
        startHome();
        // A one-element array, because the lambda cannot assign a local variable.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler catches uncaught exceptions from any thread, including callbacks for
        // the 404 reply.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            // A theme the server no longer has: its title request is answered 404.
            theme(104);
            long end = System.currentTimeMillis() + 1000;
            // Used as a fixed one-second wait, so that the replies have arrived before crash is
            // checked.
            AppRun.waitFor("the replies", () -> System.currentTimeMillis() > end);
            assertNull(crash[0]);
        } finally {
            // The old handler is restored even if the assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        ThemeActivity theme = theme(101);
        RecyclerView list = (RecyclerView) theme.findViewById(R.id.recy_theme);
        BGARefreshLayout refresh = (BGARefreshLayout) theme.findViewById(R.id.BGA_refreshLayout);
        AppRun.waitFor("theme items", () -> list.getAdapter().getItemCount() == 7);
        // With the server stopped, the refresh must still fail its way back to IDLE rather than
        // hang.
        StubServer.start().stop();
        try {
            refresh.beginRefreshing();
            AppRun.waitFor("the failed refresh to end", () -> refresh.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE);
        } finally {
            StubServer.start();
        }
        // After the restart, a new refresh must reload the seven items, so the failure left the
        // screen usable.
        refresh.beginRefreshing();
        AppRun.waitFor("the items again", () -> list.getAdapter().getItemCount() == 7);
    }

    private ThemeActivity theme(int outId) {
        // Builds and resumes a ThemeActivity for the given outId.
        return Robolectric.buildActivity(ThemeActivity.class, new Intent(main, ThemeActivity.class).putExtra("outId", outId)).setup().get();
    }

    /** Titles of the first two rows. */
    private static String top(RecyclerView list) {
        RecyclerView.ViewHolder one = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder two = list.findViewHolderForAdapterPosition(1);
        // At least three items and both holders are required; otherwise the result is "", never an
        // exception. For rows A and B the result is "A,B".
        return one == null || two == null || list.getAdapter().getItemCount() < 3 ? ""
                : AppRun.texts(one.itemView).get(0) + "," + AppRun.texts(two.itemView).get(0);
    }

    @Test
    public void linkBannersOpenTaobaoDirectlyOrByPlanKeepingTheTkToken() throws Exception {
        startHome();
        XBanner carousel = (XBanner) main.findViewById(R.id.banner_header);
        AppRun.waitFor("banners", () -> carousel.getChildCount() == 3 && main.findViewById(R.id.enter2).hasOnClickListeners());
        String hotpot = "https://uland.taobao.com/coupon/edetail?activityId=40abcc787&itemId=560000361&pid=mm_1_2_3&src=ztt_ztt";
        carousel.getChildAt(2).performClick();
        // The third banner's link goes straight into a deep link.
        assertEquals(nav(hotpot), AppRun.started(main).getDataString());
        // Type 2: the banner id is the item whose coupon link uland gives.
        main.findViewById(R.id.enter2).performClick();
        assertEquals(nav("https://uland.taobao.com/coupon/edetail?activityId=40abcb310&itemId=560000192&pid=mm_1_2_3&src=ztt_ztt"),
                AppRun.started(main).getDataString());

        // Plan mode is read when the home tab starts: the next start asks /api/bannerplan.
        config.putLong("jumpParam", 1L);
        // A new MainActivity with the same Intent, because jumpParam is read only when the home
        // tab starts.
        MainActivity next = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        View entry = next.findViewById(R.id.enter3);
        AppRun.waitFor("banners", () -> entry.hasOnClickListeners());
        entry.performClick();
        assertEquals(nav("https://uland.taobao.com/coupon/edetail?activityId=40abcac02&itemId=560000166&pid=mm_1_2_3&src=ztt_ztt"),
                AppRun.started(next).getDataString());
        String token = config.getString("accessToken");
        // The plan reply stored a TK token, whose value begins with "tk".
        assertTrue(token.startsWith("tk"));
        // The token is still valid, so this reply carries no TK info: the stored one stays.
        ((XBanner) next.findViewById(R.id.banner_header)).getChildAt(2).performClick();
        assertEquals(nav(hotpot), AppRun.started(next).getDataString());
        // The token is unchanged, because a reply with no TK info leaves the stored values as they
        // were.
        assertEquals(token, config.getString("accessToken"));
        assertFalse(config.getString("tkPid").isEmpty());
    }
}
