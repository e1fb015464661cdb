// Stand-in for the app's backend server and the Taobao web endpoints it calls: every reply computed from the request and catalog.json.
package com.xk.span.zutuan.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xk.span.zutuan.model.*;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Security;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend (every app.* / api.* host, paths /api/...) and for the Taobao web
 * endpoints it calls (uland.taobao.com coupons, g.click.taobao.com display, hws.m.taobao.com item
 * descriptions, detail.m.tmall.com and world.taobao.com item and description pages), plus the URLs it
 * hands out: second-stage searches (/s/tb, /s/tk), the APK (/apk/zutuan.apk) and images (/img/*).
 * HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443 (keystore from the system property
 * test.server.keystore, password "changeit"). Every answer is computed from the request and the data in
 * stubs/server/catalog.json (or the file named by the property stub.catalog); sign-in days live in
 * memory. Every reply carries an ETag; a matching If-None-Match gets 304.
 */
public final class StubServer {
    private static final int PAGE = 20;
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String SEARCH_HOST = "http://app.search-host.example";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static StubServer running;

    private final HttpServer http;
    private final ServerSocket plain;
    private final ServerSocket secure;
    private final JsonObject catalog;
    private final JsonObject config;
    private final List<BannerData> banners;
    private final List<Item> items;
    /** Goods only the web-wide second-stage search finds. */
    private final List<Item> webItems;
    private final Map<String, long[]> signs = new HashMap<>();

    /** One catalog item as written in catalog.json; the other item facts are computed from it. */
    static final class Item {
        long ItemId;
        int Cat, ShowPrice, QuanAmount, QuanStarFee, EHYPrice, SealCount, IsTmall, IsPinPai, Ju, Age;
        int MidType, OutId, JumpType, RateType = 1, HwsMiss;
        String ShowTitle, Recommend;

        int ehy() { return EHYPrice > 0 ? EHYPrice : ShowPrice; }
        boolean coupon() { return QuanAmount > 0; }
        /** Price after the coupon when the coupon applies, else the list price. */
        int price() { return coupon() && QuanStarFee <= ehy() ? ShowPrice - QuanAmount : ShowPrice; }
        /** The 券后 price the app's goods rows show: the list price less the coupon, whether it applies or not. */
        int shown() { return ShowPrice - QuanAmount; }
        String pic() { return "http://app.example/img/" + ItemId + ".png"; }
        long sellerId() { return 2200000000L + ItemId % 1000 * 7; }
        String activityId() { return coupon() ? Long.toHexString(ItemId * 31 + QuanAmount) : ""; }
        String couponInfo() { return "满" + yuanText(QuanStarFee > 0 ? QuanStarFee : ShowPrice) + "元减" + yuanText(QuanAmount) + "元"; }
        String createTime() {
            LocalDateTime t = LocalDate.now().minusDays(Age).atTime((int) (8 + ItemId % 12), (int) (ItemId * 7 % 60), (int) (ItemId * 13 % 60));
            return t.format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"));
        }
        String page(String pid) {
            return IsTmall == 1 ? "https://detail.m.tmall.com/item.htm?id=" + ItemId + "&pid=" + pid
                    : "https://world.taobao.com/item/" + ItemId + ".htm?pid=" + pid;
        }
        /** The link a plan answers with: the coupon page when there is a coupon, else the item page. */
        String link(String pid) {
            return coupon() ? "https://uland.taobao.com/coupon/edetail?activityId=" + activityId() + "&itemId=" + ItemId
                    + "&pid=" + pid + "&src=ztt_ztt" : page(pid);
        }
        ShopInfor.ItemModel model() {
            return ShopInfor.ItemModel.newBuilder().setItemId(ItemId).setShowTitle(ShowTitle).setPic(pic())
                    .setShowPrice(ShowPrice).setQuanAmount(QuanAmount).setQuanStarFee(QuanStarFee).setEHYPrice(ehy())
                    .setSealCount(SealCount).setCreateTime(createTime()).setIsPinPai(IsPinPai).setIsTmall(IsTmall)
                    .setQuanActivityId(activityId()).setRateType(RateType).setJumpType(JumpType).setSellerId(sellerId())
                    .setExtId("").setTgUrl(JumpType == 1 ? link("{pid}") : "").setRecommend(Recommend).build();
        }
    }

    /** One banner of catalog.json (Item = the item its TgUrl leads to). */
    static final class BannerData {
        int Id, Type, JumpType, OutId, Personal;
        long Item;
    }

    /** A computed reply. */
    private record Reply(int status, String type, byte[] body) {
    }

    private StubServer() throws Exception {
        catalog = JsonParser.parseString(new String(Files.readAllBytes(catalogPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        config = catalog.getAsJsonObject("config");
        banners = new ArrayList<>();
        catalog.getAsJsonArray("banners").forEach(e -> banners.add(GSON.fromJson(e, BannerData.class)));
        items = new ArrayList<>();
        catalog.getAsJsonArray("items").forEach(e -> items.add(GSON.fromJson(e, Item.class)));
        webItems = new ArrayList<>();
        catalog.getAsJsonArray("web").forEach(e -> webItems.add(GSON.fromJson(e, Item.class)));

        InetAddress lo = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
        http.start();
        plain = front(new ServerSocket(80, 50, lo));
        String keystore = System.getProperty("test.server.keystore");
        if (keystore == null) {
            System.err.println("StubServer: no -Dtest.server.keystore, HTTPS not started");
            secure = null;
            return;
        }
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, "changeit".toCharArray());
        // Under Robolectric Conscrypt is provider #1 and a SunJSSE server handshake fails, so serve with it.
        SSLContext ctx = SSLContext.getInstance("TLS", Security.getProvider("Conscrypt") != null ? "Conscrypt" : "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        secure = front(ctx.getServerSocketFactory().createServerSocket(443, 50, lo));
    }

    /**
     * Hands every connection of the socket to the HTTP listener. Each request target is passed on with
     * the characters java.net.URI refuses percent-encoded: clients send them as they are (OkHttp keeps
     * the braces of the item description query "data={item_num_id:...}"), and HttpServer would answer 400.
     * Request bodies are passed on by their Content-Length, which every client here sends.
     */
    private ServerSocket front(ServerSocket socket) {
        daemon(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    daemon(() -> relay(client)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }).start();
        return socket;
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket s = new Socket(http.getAddress().getAddress(), http.getAddress().getPort())) {
            Thread back = daemon(() -> {
                try {
                    s.getInputStream().transferTo(c.getOutputStream());
                    c.close();
                } catch (IOException e) {
                    // either side closed
                }
            });
            back.start();
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = s.getOutputStream();
            for (String head = readHead(in); head != null; head = readHead(in)) {
                int a = head.indexOf(' ') + 1;
                int b = head.indexOf(' ', a);
                String target = head.substring(a, b).replace("{", "%7B").replace("}", "%7D").replace("|", "%7C");
                out.write((head.substring(0, a) + target + head.substring(b)).getBytes(StandardCharsets.ISO_8859_1));
                Matcher m = Pattern.compile("(?im)^content-length:\\s*(\\d+)").matcher(head);
                out.write(in.readNBytes(m.find() ? Integer.parseInt(m.group(1)) : 0));
                out.flush();
            }
            s.shutdownOutput();
            back.join();
        } catch (Exception e) {
            // either side closed
        }
    }

    /** The request line and headers up to the empty line, or null at the end of the stream. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        for (int ch = in.read(); ch >= 0; ch = in.read()) {
            head.write(ch);
            if (ch == '\n' && head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                return head.toString(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /**
     * Starts the server once per JVM and returns the running one. Robolectric loads this class once per
     * sandbox (tests with another graphics mode or SDK get another one): when the server of another sandbox
     * already holds the ports, it serves this one too and null is returned.
     */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (java.net.BindException e) {
                return null;
            } catch (Exception e) {
                throw new IllegalStateException("StubServer could not start", e);
            }
        }
        return running;
    }

    /** Stops both listeners; a later start() makes a new server. */
    public void stop() {
        synchronized (StubServer.class) {
            try {
                plain.close();
                if (secure != null) {
                    secure.close();
                }
            } catch (IOException e) {
                // already closed
            }
            http.stop(0);
            if (running == this) {
                running = null;
            }
        }
    }

    /** Starts the server and keeps it running. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("StubServer listening on 127.0.0.1:80" + (running.secure != null ? " and :443" : ""));
        Thread.currentThread().join();
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    }

    private static Path catalogPath() throws Exception {
        Path p = Paths.get(System.getProperty("stub.catalog", "stubs/server/catalog.json"));
        if (Files.exists(p)) {
            return p;
        }
        // target/test-classes -> project root
        Path classes = Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        return classes.resolve("../../stubs/server/catalog.json").normalize();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            reply = text(400, "bad protobuf body: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = text(500, String.valueOf(e));
        }
        String etag = "\"" + sha1(reply.body) + "\"";
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("ETag", etag);
        if (reply.status == 200 && etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
            ex.sendResponseHeaders(304, -1);
            ex.close();
            return;
        }
        // Length -1 means "no body"; 0 would mean chunked.
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private Reply route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("x-www-form-urlencoded")) {
            q.putAll(params(new String(body, StandardCharsets.UTF_8)));
        }
        String openId = String.valueOf(ex.getRequestHeaders().getFirst("openid"));
        // Both goods searches refuse a key over 100 characters (a whole pasted share text, say).
        if (path.matches("/api/(api)?search") && Search.SearchModel.parseFrom(body).getKey().length() > 100) {
            return text(400, "search key over 100 characters");
        }
        switch (path) {
            case "/api/pid": return proto(pid(Pid.PidParams.parseFrom(body)));
            case "/api/item": return proto(itemPage(ShopInfor.ShopInfoParams.parseFrom(body)));
            case "/api/itemmid": return proto(itemMidPage(StarShop.StarShopParams.parseFrom(body)));
            case "/api/itemcount": return proto(itemCount(Count.CountParams.parseFrom(body)));
            case "/api/banner": return proto(banners(Banner.BannerParams.parseFrom(body), false, openId));
            case "/api/bannerpersion": return proto(banners(Banner.BannerParams.parseFrom(body), true, openId));
            case "/api/theme":
                Theme.ThemeData theme = theme(Theme.ThemeParams.parseFrom(body));
                return theme.hasData() ? proto(theme) : text(404, "no such theme");
            case "/api/search": return json(appSearch(Search.SearchModel.parseFrom(body)));
            case "/api/apisearch": return proto(tbSearch(Search.SearchModel.parseFrom(body)));
            case "/api/apitksearch": return proto(tkSearch(TkSearch.TkSearchParams.parseFrom(body)));
            case "/s/tb": return json(searchResults(q, true));
            case "/s/tk": return json(searchResults(q, false));
            case "/api/tblogin":
                String id = TbLogin.TbLoginParams.parseFrom(body).getOpenId();
                return proto(TbLogin.TbLoginData.newBuilder().setSignDay(signDay(id.isEmpty() ? openId : id, false)).build());
            case "/api/tbsign":
                String signId = TbSign.TbSignParams.parseFrom(body).getOpenId();
                return proto(TbSign.TbSignData.newBuilder().setSignDay(signDay(signId.isEmpty() ? openId : signId, true)).build());
            case "/api/itemplan": return proto(itemPlan(JumpPlan.JumpPlanParams.parseFrom(body)));
            case "/api/searchplan": return proto(searchPlan(TbSearchPlan.SearchPlanParams.parseFrom(body)));
            case "/api/bannerplan": return proto(bannerPlan(BannerPlan.BannerParams.parseFrom(body)));
            case "/api/itemurl": return proto(itemUrl(JumpUrl.JumpUrlParams.parseFrom(body)));
            case "/cp/coupon": return json(couponLink(q));
            case "/coupon/edetail": return couponPage(q);
            case "/display": return clickLink(q);
            case "/item.htm": return itemHtml(number(q.get("id")), true);
            case "/apk/zutuan.apk": return new Reply(200, "application/vnd.android.package-archive", apk());
            default: break;
        }
        if (path.startsWith("/cache/mtop.wdetail.getItemDescx")) {
            return json(descImages(q.get("data")));
        } else if (path.startsWith("/item/")) {
            return itemHtml(number(path), false);
        } else if (path.startsWith("/desc/") && path.endsWith(".htm")) {
            return descHtml(number(path), host.equals("world.taobao.com"));
        } else if (path.startsWith("/img/")) {
            return new Reply(200, "image/png", png(path.substring(5)));
        }
        return text(404, "no such path: " + path);
    }

    // ---------------------------------------------------------------- backend

    private Pid.PidData pid(Pid.PidParams p) {
        String device = Integer.toHexString(p.getD().getUuID().hashCode());
        Pid.BaoInfo.IconMaps.Builder maps = Pid.BaoInfo.IconMaps.newBuilder();
        JsonArray icons = catalog.getAsJsonArray("icons");
        for (int i = 0; i < icons.size(); i++) {
            maps.addIconMap(Pid.BaoInfo.IconMaps.IconMap.newBuilder().setIconTypeEnum(i).setAlias(icons.get(i).getAsString())
                    .setUrl("http://app.example/img/icon-" + i + ".png").setCheckUrl("http://app.example/img/icon-" + i + "-on.png"));
        }
        // The item filter handed out is the home list's own request: /api/itemcount counts what that list holds.
        Pid.PidData.Builder data = Pid.PidData.newBuilder().setBaoInfo(Pid.BaoInfo.newBuilder()
                .setIconMaps(maps.build().toByteString())
                .setTkItemFilter(ShopInfor.ShopInfoParams.newBuilder().setPd(1).build().toByteString()));
        for (Map.Entry<String, JsonElement> e : config.entrySet()) {
            JsonPrimitive v = e.getValue().getAsJsonPrimitive();
            if (v.isNumber()) {
                data.putNumberConfig(e.getKey(), v.getAsLong());
            } else {
                data.putTextConfig(e.getKey(), v.getAsString().replace("{device}", device));
            }
        }
        return data.build();
    }

    /** Items of the general list: Pd 1 (home) leaves out the pinned ones, which are shown above it. */
    private Predicate<Item> listFilter(ShopInfor.ShopInfoParams p) {
        return i -> (p.getPd() != 1 || i.MidType != 3 && i.MidType != 4) && inCat(i, p.getCat()) && passes(i, p.getFilter());
    }

    private ShopInfor.ShopInfoData itemPage(ShopInfor.ShopInfoParams p) {
        return shopData(page(sorted(select(listFilter(p)), p.getOrder(), Item::shown), p.getPage(), PAGE));
    }

    private ShopInfor.ShopInfoData itemMidPage(StarShop.StarShopParams p) {
        List<Item> found = select(i -> i.MidType == p.getMidType() && (p.getOutId() == 0 || i.OutId == p.getOutId())
                && inCat(i, p.getCatEnum()));
        return shopData(page(sorted(found, p.getOrder(), Item::shown), p.getPage(), PAGE));
    }

    private Count.CountData itemCount(Count.CountParams p) throws IOException {
        ShopInfor.ShopInfoParams filter = ShopInfor.ShopInfoParams.parseFrom(p.getTkItemFilter());
        return Count.CountData.newBuilder().setCount(select(listFilter(filter)).size()).build();
    }

    /** Common banners, or (personal) the ones kept for signed-in users, by the openid header. */
    private Banner.BannerData banners(Banner.BannerParams p, boolean personal, String openId) {
        boolean signedIn = !openId.isEmpty() && !openId.equals("1") && !openId.equals("null");
        Banner.BannerData.Builder data = Banner.BannerData.newBuilder();
        for (BannerData b : banners) {
            if ((b.Personal == 1) == personal && (!personal || signedIn)) {
                Item item = find(b.Item);
                data.addData(Banner.BannerItem.newBuilder().setId(b.Id).setBannerTypeEnum(b.Type).setJumpType(b.JumpType)
                        .setOutId(b.OutId).setPicUrl("http://app.example/img/banner-" + b.Id + ".png")
                        .setTgUrl(item != null ? item.link("{pid}") : ""));
            }
        }
        return data.build();
    }

    private Theme.ThemeData theme(Theme.ThemeParams p) {
        JsonElement title = catalog.getAsJsonObject("themes").get(String.valueOf(p.getThemeId()));
        Theme.ThemeData.Builder theme = Theme.ThemeData.newBuilder();
        if (title != null) {
            theme.setData(Theme.ThemeModel.newBuilder().setTitle(title.getAsString()));
        }
        return theme.build();
    }

    private Map<String, Object> appSearch(Search.SearchModel p) {
        List<Object> list = new ArrayList<>();
        for (Item i : page(sorted(select(i -> matches(i, p.getKey())), p.getOrder(), Item::price), p.getPage(), PAGE)) {
            list.add(obj("title", i.ShowTitle, "pic", i.pic(), "SKUPrice", yuan(i.ShowPrice), "price", yuan(i.price()),
                    "quanMoney", yuan(i.QuanAmount), "sealCount", i.SealCount, "isTmall", i.IsTmall, "nid", i.ItemId,
                    "itemcolumns", String.valueOf(i.IsPinPai == 1 ? 8 : i.Cat % 4), "activityId", i.activityId(),
                    "itemType", i.RateType, "usernumberid", i.sellerId(), "extid", "", "recommend", i.Recommend));
        }
        return obj("result", obj("items", list));
    }

    private TbSearch.TbSearchData tbSearch(Search.SearchModel p) {
        return TbSearch.TbSearchData.newBuilder().setUrl(SEARCH_HOST + "/s/tb").putPara("q", p.getKey())
                .putPara("page_no", String.valueOf(Math.max(1, p.getPage()))).putPara("page_size", "100")
                .putPara("sort", String.valueOf(p.getOrder())).putPara("pid", cfg("pid")).build();
    }

    private TkSearch.TkSearchData tkSearch(TkSearch.TkSearchParams p) {
        return TkSearch.TkSearchData.newBuilder().setUrl(SEARCH_HOST + "/s/tk").putPara("q", p.getKey())
                .putPara("page_no", String.valueOf(Math.max(1, p.getPage()))).putPara("page_size", "100").build();
    }

    /** Second stage over the catalog and the web-only goods: coupon search (tb: goods with a coupon only) or plain TK search. */
    private Map<String, Object> searchResults(Map<String, String> q, boolean coupons) {
        String key = q.getOrDefault("q", "");
        Predicate<Item> wanted = i -> matches(i, key) && (!coupons || i.coupon());
        List<Item> found = select(wanted);
        webItems.stream().filter(wanted).forEach(found::add);
        sorted(found, (int) number(q.get("sort")), Item::price);
        List<Object> list = new ArrayList<>();
        int size = (int) Math.max(1, number(q.getOrDefault("page_size", "20")));
        for (Item i : page(found, (int) number(q.get("page_no")), size)) {
            Map<String, Object> m = obj("num_iid", i.ItemId, "seller_id", i.sellerId(), "title", i.ShowTitle, "pict_url", i.pic(),
                    "volume", i.SealCount, "user_type", i.IsTmall, "zk_final_price", yuanText(i.ShowPrice));
            m.putAll(coupons ? obj("coupon_info", i.couponInfo(), "coupon_click_url", i.link(q.getOrDefault("pid", cfg("pid"))),
                    "item_description", i.Recommend) : obj("reserve_price", yuanText(i.ShowPrice * 13 / 10)));
            list.add(m);
        }
        return obj("results", list, "total_results", found.size());
    }

    /**
     * Consecutive sign days of an open id: one sign a day counts, a sign the day after the last one
     * adds a day, a missed day starts again at 1. Without a sign yesterday or today the count is 0.
     */
    private synchronized int signDay(String openId, boolean sign) {
        if (openId.isEmpty() || openId.equals("null")) {
            return 0;
        }
        long today = LocalDate.now().toEpochDay();
        long[] s = signs.computeIfAbsent(openId, k -> new long[] {-10, 0});
        if (sign && s[0] != today) {
            s[1] = s[0] == today - 1 ? s[1] + 1 : 1;
            s[0] = today;
        }
        return s[0] >= today - 1 ? (int) s[1] : 0;
    }

    /** Known item: open its coupon page (or item page); unknown: ResultType 0 lets the app decide. */
    private JumpPlan.JumpPlanData itemPlan(JumpPlan.JumpPlanParams p) {
        JumpPlan.JumpPlanData.Builder data = JumpPlan.JumpPlanData.newBuilder();
        Item item = find(p.getItemId());
        if (item != null) {
            data.setResultType(1).setTgUrl(item.link(p.getPid()));
        }
        tk(data, p.getTkInfo().getAccessToken(), p.getTkInfo().getAccessTokenTime());
        return data.build();
    }

    /** With a coupon: its page and remark; without: ResultType 1 and no remark (the app asks uland). */
    private TbSearchPlan.SearchPlanData searchPlan(TbSearchPlan.SearchPlanParams p) {
        TbSearchPlan.SearchPlanData.Builder data = TbSearchPlan.SearchPlanData.newBuilder();
        Item item = find(p.getItemId());
        if (item != null) {
            data.setResultType(1).setTgUrl(item.link(p.getPid())).setQuanRemark(item.coupon() ? item.couponInfo() : "");
        }
        tk(data, p.getTkInfo().getAccessToken(), p.getTkInfo().getAccessTokenTime());
        return data.build();
    }

    private BannerPlan.BannerData bannerPlan(BannerPlan.BannerParams p) {
        BannerPlan.BannerData.Builder data = BannerPlan.BannerData.newBuilder();
        for (BannerData b : banners) {
            Item item = b.Id == p.getBannerId() ? find(b.Item != 0 ? b.Item : b.Id) : null;
            if (item != null) {
                data.setResultType(1).setTgUrl(item.link(p.getPid()));
            }
        }
        tk(data, p.getTkInfo().getAccessToken(), p.getTkInfo().getAccessTokenTime());
        return data.build();
    }

    private JumpUrl.JumpUrlData itemUrl(JumpUrl.JumpUrlParams p) {
        return JumpUrl.JumpUrlData.newBuilder().setTgUrl(linkOf(p.getItemId(), p.getPid())).build();
    }

    /**
     * Adds fresh TK credentials (token valid 7 days, refresh 30 days) when the ones the app sent are
     * missing or expired; the four plan replies share the field names, so this goes by descriptor.
     */
    private void tk(Message.Builder reply, String token, long tokenTime) {
        long now = System.currentTimeMillis();
        if (!token.isEmpty() && tokenTime > now) {
            return;
        }
        Descriptors.FieldDescriptor f = reply.getDescriptorForType().getFields().stream()
                .filter(d -> d.getName().equalsIgnoreCase("TkInfo")).findFirst().get();
        Message.Builder tk = reply.newBuilderForField(f);
        Object[] values = {"WebUrl", cfg("webUrl"), "AndroidPid", cfg("tkPid"), "IosPid", "", "Nick", cfg("nick"),
                "AccessToken", "tk" + Long.toHexString(now / DAY * 0x9E3779B1L), "AccessTokenTime", now + 7 * DAY,
                "RefreshTokenTime", now + 30 * DAY};
        for (int k = 0; k < values.length; k += 2) {
            tk.setField(tk.getDescriptorForType().findFieldByName((String) values[k]), values[k + 1]);
        }
        reply.setField(f, tk.build());
    }

    // ---------------------------------------------------------------- Taobao web endpoints

    private Map<String, Object> couponLink(Map<String, String> q) {
        String url = linkOf(number(q.get("itemId")), q.getOrDefault("pid", ""));
        return obj("result", obj("item", obj("clickUrl", url)));
    }

    /** JSONP: the app cuts substring(10, indexOf(")")), so the callback name plus "(" is 10 characters. */
    private Reply clickLink(Map<String, String> q) {
        String url = linkOf(number(q.get("ct")), q.getOrDefault("pid", ""));
        String body = "jsonp1234(" + GSON.toJson(obj("data", obj("items", List.of(obj("ds_item_click", url))))) + ")";
        return new Reply(200, "application/javascript; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> descImages(String data) {
        Matcher m = Pattern.compile("item_num_id:(\\d+)").matcher(String.valueOf(data));
        Item item = m.find() ? find(Long.parseLong(m.group(1))) : null;
        List<Object> images = new ArrayList<>();
        if (item != null && item.HwsMiss == 2) {
            // HwsMiss 2: the service fails for the item and answers an error without a data section.
            return obj("ret", List.of("FAIL_SYS_SERVICE_UNAVAILABLE::item " + item.ItemId));
        } else if (item != null && item.HwsMiss == 0) {
            images.addAll(descUrls(item.ItemId));
        }
        return obj("data", obj("images", images));
    }

    /**
     * Item page with the description URL the app scrapes: Tmall '"httpsDescUrl":"//..."' read with
     * substring(15, comma - 1), Taobao '"descUrl":"//..."' read with substring(10, comma - 1).
     */
    private Reply itemHtml(long id, boolean tmall) {
        Item item = find(id);
        String title = item != null ? item.ShowTitle : "商品 " + id;
        String desc = tmall ? "\"httpsDescUrl\":\"//detail.m.tmall.com/desc/" + id + ".htm\""
                : "\"descUrl\":\"//world.taobao.com/desc/" + id + ".htm\"";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + (item != null ? "<p>¥" + yuanText(item.ShowPrice) + "</p><img src=\"" + item.pic() + "\">" : "")
                + "<script>var _DATA_Detail = {\"itemId\":\"" + id + "\"," + desc + ",\"sellerId\":\""
                + (item != null ? item.sellerId() : 0) + "\"};</script></body></html>";
        return html(html, StandardCharsets.UTF_8);
    }

    /** Description page: everything from the first <img> is shown; Taobao's is GBK. */
    private Reply descHtml(long id, boolean gbk) {
        Item item = find(id);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"" + (gbk ? "gbk" : "utf-8") + "\"></head><body><p>")
                .append(item != null ? item.ShowTitle : id).append(" 商品详情</p>");
        for (Object url : descUrls(id)) {
            html.append("<img src=\"").append(url).append("\">");
        }
        return html(html.append("</body></html>").toString(), gbk ? Charset.forName("GBK") : StandardCharsets.UTF_8);
    }

    private Reply couponPage(Map<String, String> q) {
        Item item = find(number(q.get("itemId")));
        if (item == null || !item.activityId().equals(q.get("activityId"))) {
            return text(404, "no such coupon");
        }
        return html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>领券</title></head><body><h1>" + item.ShowTitle
                + "</h1><p>" + item.couponInfo() + "</p><p>券后价 ¥" + yuanText(item.price()) + "</p><a href=\""
                + item.page(q.getOrDefault("pid", "")) + "\">立即领券购买</a></body></html>", StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- downloads, images, share page

    private byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nCreated-By: zutuan stub server\nRelease-Note: " + cfg("updateInfo") + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** A plain PNG whose colour comes from its name ("-on" icons in the app's red; banners wide). */
    private static byte[] png(String name) throws IOException {
        boolean wide = name.startsWith("banner");
        int w = wide ? 320 : 64;
        int h = wide ? 128 : 64;
        int rgb = name.contains("-on") ? 0xCC0244 : 0x404040 | name.hashCode() & 0xBFBFBF;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, (x < 4 || y < 4 || x >= w - 4 || y >= h - 4) ? 0xFFFFFF : rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- catalog helpers

    private List<Item> select(Predicate<Item> p) {
        return items.stream().filter(p).collect(Collectors.toList());
    }

    private Item find(long id) {
        return items.stream().filter(i -> i.ItemId == id).findFirst().orElse(null);
    }

    private String linkOf(long id, String pid) {
        Item item = find(id);
        return item != null ? item.link(pid) : "https://world.taobao.com/item/" + id + ".htm?pid=" + pid;
    }

    private static List<Object> descUrls(long id) {
        List<Object> urls = new ArrayList<>();
        for (int k = 1; k <= 3; k++) {
            urls.add("http://app.example/img/" + id + "-d" + k + ".png");
        }
        return urls;
    }

    private static boolean inCat(Item i, int cat) {
        return cat <= 0 || i.Cat == cat;
    }

    /** Filter 0 全部, 1 9.9包邮, 2 20元封顶, 3 天猫商品, 4 聚推荐 (prices after coupon). */
    private static boolean passes(Item i, int filter) {
        switch (filter) {
            case 1: return i.price() <= 990;
            case 2: return i.price() <= 2000;
            case 3: return i.IsTmall == 1;
            case 4: return i.Ju == 1;
            default: return true;
        }
    }

    private static boolean matches(Item i, String key) {
        for (String word : key.trim().toLowerCase().split("\\s+")) {
            if (!i.ShowTitle.toLowerCase().contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** Order 0 newest first (catalog order within a day), 1 sales down, 2 price up, 3 price down (by the price the rows show). */
    private static List<Item> sorted(List<Item> list, int order, ToIntFunction<Item> price) {
        Comparator<Item> c;
        switch (order) {
            case 1: c = Comparator.comparingInt((Item i) -> -i.SealCount); break;
            case 2: c = Comparator.comparingInt(price); break;
            case 3: c = Comparator.comparingInt((Item i) -> -price.applyAsInt(i)); break;
            default: c = Comparator.comparingInt((Item i) -> i.Age); break;
        }
        list.sort(c);
        return list;
    }

    /** Page numbers are 1-based (0 is taken as 1). */
    private static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.min(list.size(), (Math.max(page, 1) - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    private static ShopInfor.ShopInfoData shopData(List<Item> list) {
        ShopInfor.ShopInfoData.Builder data = ShopInfor.ShopInfoData.newBuilder();
        list.forEach(i -> data.addData(i.model()));
        return data.build();
    }

    private String cfg(String key) {
        return config.has(key) ? config.get(key).getAsString() : "";
    }

    // ---------------------------------------------------------------- small utilities

    private static Number yuan(int cents) {
        return cents % 100 == 0 ? (Number) (long) (cents / 100) : (Number) (cents / 100.0);
    }

    private static String yuanText(int cents) {
        return String.valueOf(yuan(cents));
    }

    private static long number(String s) {
        String digits = s == null ? "" : s.replaceAll("\\D", "");
        return digits.isEmpty() || digits.length() > 18 ? 0 : Long.parseLong(digits);
    }

    /** A JSON object from key, value pairs (kept in order). */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
                }
            }
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** First 20 hex digits of the body's SHA-1. */
    private static String sha1(byte[] body) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(body), 0, 10);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply proto(MessageLite message) {
        return new Reply(200, "application/x-protobuf", message.toByteArray());
    }

    private static Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String html, Charset charset) {
        return new Reply(200, "text/html; charset=" + charset.name(), html.getBytes(charset));
    }

    private static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
