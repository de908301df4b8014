// Stands in for the shop's backend server (its REST API under /api/... and the room WebSocket), which
// can't be had here: a small in-memory server on okhttp's mockwebserver, on 127.0.0.1 only. Its state
// is loaded from a seed file (stubs/server/seed.json) and every answer is computed from that state.
package com.fentezo.stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Okio;

/**
 * Start with {@link #start(String)} (tests) or main(port, seedPath); {@link #url()} gives the base
 * URL. Operators' room events go through POST /operator/event/{roomId} with the event JSON.
 */
public class BackendServer {
    private static final List<String> LOCATIONS = Arrays.asList("PLAYQUEUE", "BROADCASTGOODS", "GOODSWAREHOUSE", "SOLDOUT");
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private final MockWebServer server = new MockWebServer();
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-clock");
        t.setDaemon(true);
        return t;
    });
    private final JSONObject shop, room;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final List<JSONObject> goods = new ArrayList<>();
    private final List<JSONObject> bids = new ArrayList<>();
    private final Set<String> likers = new HashSet<>();
    private final List<String> chat = new ArrayList<>();
    private final JSONArray versions;
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Peer> peers = new ArrayList<>();
    private JSONArray notices;
    private final long closeAt;
    private boolean aboutSent, closed;
    private int orders, uploads, visits;

    private RecordedRequest req;
    private String path;

    /** A refusal: answered as {status:-1, code, message}. */
    private static class No extends RuntimeException {
        final int code;

        No(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private BackendServer(JSONObject seed) {
        shop = seed.getJSONObject("shop");
        room = seed.getJSONObject("room");
        for (Object o : seed.getJSONArray("users")) users.put(((JSONObject) o).getString("id"), (JSONObject) o);
        for (Object o : seed.getJSONArray("goods")) {
            ((JSONObject) o).put("liveRoomId", room.getLongValue("id"));
            goods.add((JSONObject) o);
        }
        for (Object o : seed.getJSONArray("bids")) {
            JSONObject b = (JSONObject) o;
            bids.add(b);
            goods(b.getLongValue("liveRoomGoodsId")).put("newestBidUserId", b.getLongValue("userId"));
        }
        notices = seed.getJSONArray("notices");
        for (Object o : seed.getJSONArray("chat")) chat.add((String) o);
        versions = seed.getJSONArray("appVersions");
        JSONObject f = seed.getJSONObject("files");
        for (String k : f.keySet()) files.put(k, Base64.getDecoder().decode(f.getString(k)));
        closeAt = System.currentTimeMillis() + room.getLongValue("closeAfterSeconds") * 1000;
    }

    public static BackendServer start(InputStream seed, int port) throws IOException {
        BackendServer s = new BackendServer(JSON.parseObject(Okio.buffer(Okio.source(seed)).readUtf8()));
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        s.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                return s.dispatch(r);
            }
        });
        s.server.start(InetAddress.getByName("127.0.0.1"), port);
        s.clock.scheduleAtFixedRate(s::tick, 1, 1, TimeUnit.SECONDS);
        return s;
    }

    public static BackendServer start(String seedPath, int port) throws IOException {
        try (InputStream in = new FileInputStream(seedPath)) {
            return start(in, port);
        }
    }

    public static BackendServer start(String seedPath) throws IOException {
        return start(seedPath, 0);
    }

    /** "http://127.0.0.1:PORT", without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public void shutdown() throws IOException {
        clock.shutdownNow();
        synchronized (this) {
            for (Peer p : peers) p.ws.close(1001, "server shutdown");
            peers.clear();
        }
        server.shutdown();
    }

    /** A copy of the state (room, shop, goods, bids, users, chat) for assertions. */
    public synchronized JSONObject state() {
        JSONObject s = new JSONObject();
        s.put("room", room);
        s.put("shop", shop);
        s.put("goods", goods);
        s.put("bids", bids);
        s.put("users", users.values());
        s.put("chat", chat);
        return JSON.parseObject(JSON.toJSONString(s));
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 1 ? args[1] : "stubs/server/seed.json",
                args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Backend stand-in listening on " + s.url());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                s.shutdown();
            } catch (IOException ignored) {
            }
        }));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- routing

    private synchronized MockResponse dispatch(RecordedRequest r) {
        req = r;
        path = r.getPath();
        if (path.indexOf('?') >= 0) path = path.substring(0, path.indexOf('?'));
        String[] v;
        try {
            if ((v = at("GET", "/api/webSocket/", 4)) != null) return socket(v);
            if ((v = at("GET", "/files/", 1)) != null) return file(v[0]);
            if ((v = at("POST", "/operator/event/", 1)) != null) return answer(operator(v[0], body()));
            return answer(api());
        } catch (No e) {
            return answer(err(e.code, e.getMessage()));
        } catch (RuntimeException e) {
            return answer(err(500, "服务器错误：" + e));
        }
    }

    /** The path parameters after prefix when method and prefix match and there are n of them. */
    private String[] at(String method, String prefix, int n) {
        if (!method.equals(req.getMethod())) return null;
        if (n == 0) return path.equals(prefix) ? new String[0] : null;
        if (!path.startsWith(prefix.endsWith("/") ? prefix : prefix + "/")) return null;
        String[] v = path.substring(prefix.length()).replaceFirst("^/", "").split("/");
        return v.length == n ? v : null;
    }

    private JSONObject api() {
        String g = "/api/front/liveroomgoods/", o = "/api/front/liveroomauctiongoodsoffer/", l = "/api/front/live/";
        String[] v;
        if ((v = at("PUT", g + "updateLiveRoomGoodsState", 2)) != null) return endSale(v[1], v[0], false);
        if ((v = at("PUT", g + "cancelGoodSeckill", 2)) != null) return endSale(v[1], v[0], true);
        if ((v = at("GET", g + "queryByLiveRoomIdList", 1)) != null) return goodsList(v[0]);
        if ((v = at("PUT", g + "update", 0)) != null) return sort(body());
        if ((v = at("GET", g + "queryByShopId", 2)) != null) return shopInfo(v[0], v[1]);
        if ((v = at("POST", g + "livaRoomLike", 2)) != null) return like(v[0], v[1]);
        if ((v = at("POST", g + "creatorLiveRoomGoodsOrder", 0)) != null) return order(body());
        if ((v = at("GET", g + "queryById", 1)) != null) return ok(out(goods(Long.parseLong(v[0]))));
        if ((v = at("DELETE", g + "delete", 1)) != null) return delete(Long.parseLong(v[0]));
        if ((v = at("POST", "/api/front/webSocket/peopleNum", 1)) != null) return ok(String.valueOf(viewers(v[0])));
        if ((v = at("PUT", g + "updateGoodLocation", 0)) != null) return location(body());
        if ((v = at("GET", l + "queryLiveFinishTime", 1)) != null) return closeTime(v[0]);
        if ((v = at("GET", l + "entryLiveRoom", 2)) != null) return entry(v[0], v[1]);
        if ((v = at("GET", o + "queryByCurrentUserId", 1)) != null) return currentBuyer(Long.parseLong(v[0]));
        if ((v = at("GET", l + "createPlayUrl", 1)) != null) return playInfo(v[0]);
        if ((v = at("POST", o + "create/SECKILLCOMMODITY", 1)) != null) return startSale(v[0], body(), true);
        if ((v = at("POST", o + "create/AUCTIONCOMMODITY", 1)) != null) return startSale(v[0], body(), false);
        if ((v = at("POST", g + "quickAdd", 0)) != null) return quickAdd(body());
        if ((v = at("PUT", g + "liveRoomGoodsAuction", 1)) != null) return bid(v[0], body());
        if ((v = at("GET", "/api/front/livegoodslibrary/queryCurrentInSeckillOrBidding", 1)) != null) return onSale(v[0]);
        if ((v = at("PUT", l + "shutLiveState", 0)) != null) return equipment(body());
        if ((v = at("POST", l + "closeLiveRoom", 0)) != null) return closeRoom(body());
        if ((v = at("GET", g + "getlivaRoomLikeNum", 1)) != null) return likeNum(v[0]);
        if ((v = at("POST", "/api/front/webSocket/message", 0)) != null) return message(body());
        if ((v = at("GET", "/api/front/appversioncontent/queryForceUpdateAppVersionInfo", 0)) != null) return version();
        if ((v = at("POST", "/api/user/upoad/image", 0)) != null) return upload(body());
        if ((v = at("GET", "/api/front/liveroom/queryShoppingcartNum", 1)) != null) return ok(user(v[0]).getIntValue("cartNum"));
        throw new No(404, "没有这个接口：" + req.getMethod() + " " + path);
    }

    private JSONObject body() {
        JSONObject b = JSON.parseObject(req.getBody().readUtf8());
        return b == null ? new JSONObject() : b;
    }

    private static JSONObject ok(Object data) {
        JSONObject e = err(0, "success");
        e.put("status", 1);
        e.put("data", data);
        return e;
    }

    private static JSONObject err(int code, String message) {
        JSONObject e = new JSONObject();
        e.put("status", -1);
        e.put("code", code);
        e.put("message", message);
        return e;
    }

    /** Paths of stored files ("/files/...") go out as URLs on this server. */
    private String resolve(JSONObject json) {
        return json.toJSONString().replace("\"/files/", "\"" + url() + "/files/");
    }

    private MockResponse answer(JSONObject envelope) {
        return new MockResponse().setHeader("Content-Type", "application/json;charset=utf-8").setBody(resolve(envelope));
    }

    private MockResponse file(String name) {
        byte[] b = files.get(name);
        if (b == null) return new MockResponse().setResponseCode(404);
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return new MockResponse().setHeader("Content-Type", "image/" + ("jpg".equals(ext) ? "jpeg" : ext))
                .setBody(new okio.Buffer().write(b));
    }

    // ---------------------------------------------------------------- state helpers

    private boolean checkRoom(String roomId) {
        if (!room.getString("id").equals(roomId)) throw new No(404, "直播间不存在：" + roomId);
        return true;
    }

    private JSONObject goods(long id) {
        for (JSONObject g : goods) if (g.getLongValue("id") == id) return g;
        throw new No(404, "商品不存在：" + id);
    }

    private JSONObject user(String id) {
        JSONObject u = users.get(id);
        if (u == null) throw new No(404, "用户不存在：" + id);
        return u;
    }

    /** The buyer, once the refusals the pages handle are passed: deposit, fine, identity check. */
    private JSONObject buyer(String id) {
        JSONObject u = user(id);
        if (!u.getBooleanValue("depositPaid")) throw new No(25, "请先缴纳保证金再参与竞拍和秒杀");
        if (u.getBooleanValue("fineUnpaid")) throw new No(26, "您有未缴纳的罚金，缴纳后才能出价");
        if (!u.getBooleanValue("identityChecked")) throw new No(29, "请先完成实名认证");
        return u;
    }

    /** The user whose DF-SHOP-TOKEN header came with the request, or null. */
    private JSONObject caller() {
        String token = req.getHeader("DF-SHOP-TOKEN");
        for (JSONObject u : users.values()) if (token != null && token.equals(u.getString("token"))) return u;
        return null;
    }

    private boolean selling(JSONObject g) {
        return "NORMAL".equals(g.getString("goodState"));
    }

    private boolean seckill(JSONObject g) {
        return "SECKILLCOMMODITY".equals(g.getString("goodsType"));
    }

    private JSONObject topBid(long goodsId) {
        JSONObject top = null;
        for (JSONObject b : bids)
            if (b.getLongValue("liveRoomGoodsId") == goodsId && (top == null || b.getLongValue("price") >= top.getLongValue("price"))) top = b;
        return top;
    }

    /** The highest bid of the calling user on the goods, or null. */
    private Long myBid(long goodsId) {
        JSONObject me = caller();
        Long best = null;
        for (JSONObject b : bids)
            if (me != null && b.getLongValue("liveRoomGoodsId") == goodsId && me.getString("id").equals(b.getString("userId")))
                best = best == null ? b.getLong("price") : Math.max(best, b.getLongValue("price"));
        return best;
    }

    private void clearBids(long goodsId) {
        bids.removeIf(b -> b.getLongValue("liveRoomGoodsId") == goodsId);
        goods(goodsId).remove("newestBidUserId");
    }

    private JSONObject out(JSONObject g) {
        JSONObject c = g.clone();
        c.put("myBid", myBid(g.getLongValue("id")));
        return c;
    }

    private int nextSort(String location) {
        int n = 0;
        for (JSONObject g : goods) if (location.equals(g.getString("goodLocation"))) n = Math.max(n, g.getIntValue("goodSort") + 1);
        return n;
    }

    private void move(JSONObject g, String location) {
        if (location.equals(g.getString("goodLocation"))) return;
        g.put("goodSort", nextSort(location));
        g.put("goodLocation", location);
    }

    private static String time(long ms) {
        return new SimpleDateFormat(TIME).format(new Date(ms));
    }

    private static long time(String s) {
        try {
            return new SimpleDateFormat(TIME).parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- endpoints

    private JSONObject goodsList(String roomId) {
        checkRoom(roomId);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : goods) list.add(out(g));
        list.sort((a, b) -> {
            int d = LOCATIONS.indexOf(a.getString("goodLocation")) - LOCATIONS.indexOf(b.getString("goodLocation"));
            return d != 0 ? d : a.getIntValue("goodSort") - b.getIntValue("goodSort");
        });
        return ok(list);
    }

    /** Each entry's "liveRoomId" holds the room goods id, as the shop panel sends it. */
    private JSONObject sort(JSONObject b) {
        JSONArray dtos = b.getJSONArray("liveRoomGoodsSortDtos");
        if (dtos == null) throw new No(400, "缺少排序数据");
        for (Object o : dtos) goods(((JSONObject) o).getLongValue("liveRoomId")).put("goodSort", ((JSONObject) o).getIntValue("goodSort"));
        return ok(new JSONObject().fluentPut("updated", dtos.size()));
    }

    private JSONObject location(JSONObject b) {
        String loc = b.getString("goodLocation");
        loc = "1".equals(loc) ? "PLAYQUEUE" : "0".equals(loc) ? "GOODSWAREHOUSE" : loc;
        if (!LOCATIONS.contains(loc)) throw new No(400, "未知的商品位置：" + loc);
        JSONArray ids = b.getJSONArray("ids");
        if (ids == null) throw new No(400, "缺少商品");
        for (int i = 0; i < ids.size(); i++) move(goods(ids.getLongValue(i)), loc);
        return ok(new JSONObject().fluentPut("goodLocation", loc).fluentPut("updated", ids.size()));
    }

    private JSONObject delete(long goodsId) {
        for (JSONObject g : goods) {
            if (g.getLongValue("goodsId") != goodsId) continue;
            if (selling(g)) throw new No(400, "商品正在售卖，不能删除");
            clearBids(g.getLongValue("id"));
            goods.remove(g);
            return ok(new JSONObject().fluentPut("goodsId", goodsId));
        }
        throw new No(404, "商品不存在：" + goodsId);
    }

    private JSONObject quickAdd(JSONObject b) {
        checkRoom(b.getString("liveRoomId"));
        String pic = b.getString("goodsPictureUrl");
        if (pic == null || pic.trim().isEmpty()) throw new No(400, "请上传商品图片");
        long id = 0, goodsId = 0;
        for (JSONObject g : goods) {
            id = Math.max(id, g.getLongValue("id"));
            goodsId = Math.max(goodsId, g.getLongValue("goodsId"));
        }
        JSONObject g = new JSONObject();
        g.put("id", id + 1);
        g.put("goodsId", goodsId + 1);
        g.put("goodsTitle", b.getString("goodsTitle"));
        g.put("goodsPictureUrl", pic.startsWith("http") || pic.startsWith("/") ? pic : "/files/" + pic);
        g.put("goodsOriginalPrice", 0);
        g.put("goodState", "NOSTART");
        g.put("liveRoomId", room.getLongValue("id"));
        g.put("goodSort", nextSort("PLAYQUEUE"));
        g.put("goodLocation", "PLAYQUEUE");
        goods.add(g);
        return ok(out(g));
    }

    /** Stores the image of a data URI; "path" is the stored name, "url" serves it back. */
    private JSONObject upload(JSONObject b) {
        String data = b.getString("data");
        if (data == null || data.isEmpty()) throw new No(400, "没有图片数据");
        byte[] bytes = Base64.getDecoder().decode(data.substring(data.indexOf(',') + 1));
        String suffix = b.getString("suffix");
        String name = "upload-" + (++uploads) + "." + (suffix == null || suffix.isEmpty() ? "png" : suffix.toLowerCase());
        files.put(name, bytes);
        return ok(new JSONObject().fluentPut("path", name).fluentPut("url", "/files/" + name).fluentPut("size", bytes.length));
    }

    private JSONObject startSale(String roomId, JSONObject b, boolean isSeckill) {
        checkRoom(roomId);
        if (closed) throw new No(400, "直播已结束");
        JSONObject g = goods(b.getLongValue("liveRoomGoodsId"));
        for (JSONObject o : goods) if (selling(o)) throw new No(400, "已有商品正在售卖：" + o.getString("goodsTitle"));
        if ("SOLDOUT".equals(g.getString("goodLocation"))) throw new No(400, "商品已售出，不能重复出售");
        long price = b.getLongValue("goodsOriginalPrice");
        if (price <= 0) throw new No(400, "价格必须大于0");
        clearBids(g.getLongValue("id"));
        g.put("goodsType", isSeckill ? "SECKILLCOMMODITY" : "AUCTIONCOMMODITY");
        g.put("goodState", "NORMAL");
        g.put("goodsOriginalPrice", price);
        move(g, "PLAYQUEUE");
        if (isSeckill) {
            long now = System.currentTimeMillis();
            String begin = b.getString("beginSeckillTime"), end = b.getString("finishSeckillTime");
            g.put("seckillPrice", price);
            g.put("beginSeckillTime", begin == null || begin.isEmpty() ? time(now) : begin);
            g.put("finishSeckillTime", end == null || end.isEmpty() ? time(now + b.getLongValue("stime") * 1000) : end);
        } else {
            if (b.getLongValue("offerPrice") <= 0) throw new No(400, "加价金额必须大于0");
            g.put("auctionPrice", price);
            g.put("auctionOfferPrice", b.getLongValue("offerPrice"));
            g.put("beginSeckillTime", "");
            g.put("finishSeckillTime", "");
        }
        push(event(isSeckill ? "GOOD_BEGIN_SECKILL" : "GOOD_BEGIN_AUCTION", g));
        return ok(out(g));
    }

    private JSONObject bid(String roomId, JSONObject b) {
        checkRoom(roomId);
        JSONObject g = goods(b.getLongValue("liveRoomGoodsId"));
        JSONObject u = buyer(b.getString("buyerId"));
        if (!selling(g) || seckill(g)) throw new No(34, "竞拍已结束，不能出价");
        long price = g.getLongValue("auctionPrice") + g.getLongValue("auctionOfferPrice");
        bids.add(new JSONObject().fluentPut("liveRoomGoodsId", g.getLongValue("id")).fluentPut("userId", u.getLongValue("id")).fluentPut("price", price));
        g.put("auctionPrice", price);
        g.put("newestBidUserId", u.getLongValue("id"));
        push(event("AUCTION_BID", g).fluentPut("userId", u.getLongValue("id")).fluentPut("nickname", u.getString("nickname")));
        return ok(new JSONObject().fluentPut("liveRoomGoodsId", g.getLongValue("id")).fluentPut("price", price));
    }

    private JSONObject currentBuyer(long goodsId) {
        JSONObject g = goods(goodsId), top = topBid(goodsId);
        JSONObject q = new JSONObject();
        q.put("bidGoodsPrice", top == null ? "" : top.getString("price"));
        q.put("buyerId", top == null ? null : top.getInteger("userId"));
        q.put("goodsOriginalPrice", g.getString("goodsOriginalPrice"));
        q.put("offerPrice", g.getIntValue("auctionOfferPrice"));
        q.put("myBid", myBid(goodsId));
        return ok(q);
    }

    /** A flash-sale order by its buyer, or the deal of an auction with its top bidder. */
    private JSONObject order(JSONObject b) {
        checkRoom(b.getString("liveRoomId"));
        JSONObject g = goods(b.getLongValue("liveRoomGoodsId"));
        String source = b.getString("orderSource");
        JSONObject u;
        long price;
        if ("LIVESECKILLORDER".equals(source)) {
            u = buyer(b.getString("buyerId"));
            if (!selling(g) || !seckill(g) || System.currentTimeMillis() > time(g.getString("finishSeckillTime")))
                throw new No(34, "秒杀已结束，无法下单");
            price = g.getLongValue("seckillPrice");
        } else if ("LIVEAUCTIONORDER".equals(source)) {
            JSONObject top = topBid(g.getLongValue("id"));
            if (!selling(g) || seckill(g)) throw new No(34, "商品不在竞拍中，无法成交");
            if (top == null) throw new No(34, "还没有人出价，无法成交");
            u = user(top.getString("userId"));
            price = top.getLongValue("price");
        } else {
            throw new No(400, "未知的订单来源：" + source);
        }
        boolean sk = seckill(g);
        g.put("goodState", sk ? "SECKILLSOLD" : "AUCTIONSOLD");
        move(g, "SOLDOUT");
        u.put("cartNum", u.getIntValue("cartNum") + 1);
        shop.put("transactionCount", shop.getIntValue("transactionCount") + 1);
        push(event(sk ? "SECKILL_BARGAIN" : "AUCTION_BARGAIN", g).fluentPut("userId", u.getLongValue("id")).fluentPut("nickname", u.getString("nickname")));
        return ok(new JSONObject().fluentPut("orderNo", "LR" + room.getString("id") + "-" + (++orders))
                .fluentPut("liveRoomGoodsId", g.getLongValue("id")).fluentPut("buyerId", u.getLongValue("id")).fluentPut("payAmount", price));
    }

    /** Ends the current sale without a deal: an aborted auction, or a cancelled flash sale. */
    private JSONObject endSale(String roomId, String goodsId, boolean cancelSeckill) {
        checkRoom(roomId);
        JSONObject g = goods(Long.parseLong(goodsId));
        if (!selling(g)) throw new No(34, "商品不在售卖中");
        if (cancelSeckill && !seckill(g)) throw new No(400, "该商品不是秒杀商品");
        clearBids(g.getLongValue("id"));
        g.put("goodState", "ABORTIVEAUCTION");
        move(g, "BROADCASTGOODS");
        push(event(cancelSeckill ? "CANCEL_GOODS_SECKILL" : "GOOD_ABORTIVE_AUCTION", g));
        return ok(out(g));
    }

    private JSONObject onSale(String roomId) {
        checkRoom(roomId);
        for (JSONObject g : goods) if (selling(g)) return ok(out(g));
        return ok(null);
    }

    private JSONObject shopInfo(String shopId, String userId) {
        if (!shop.getString("shopId").equals(shopId) || !shop.getString("userId").equals(userId))
            throw new No(404, "店铺不存在：" + shopId);
        return ok(shop.clone().fluentPut("liveRoomName", room.getString("name")));
    }

    private JSONObject like(String userId, String roomId) {
        checkRoom(roomId);
        likers.add(userId);
        room.put("likes", room.getLongValue("likes") + 1);
        push(event("LIVEROOM_LIKE", null).fluentPut("likeNum", room.getLongValue("likes")));
        return ok(new JSONObject().fluentPut("size", room.getLongValue("likes")).fluentPut("flag", true));
    }

    private JSONObject likeNum(String roomId) {
        checkRoom(roomId);
        JSONObject me = caller();
        return ok(new JSONObject().fluentPut("size", room.getLongValue("likes"))
                .fluentPut("flag", me != null && likers.contains(me.getString("id"))));
    }

    private JSONObject entry(String roomId, String userId) {
        checkRoom(roomId);
        visits++;
        return ok(new JSONObject().fluentPut("liveRoomId", room.getLongValue("id")).fluentPut("userId", userId)
                .fluentPut("peopleNum", viewers(roomId)).fluentPut("visits", visits));
    }

    private JSONObject closeTime(String roomId) {
        checkRoom(roomId);
        return ok(time(closeAt));
    }

    private JSONObject playInfo(String roomId) {
        checkRoom(roomId);
        return ok(new JSONObject().fluentPut("chattingRecords", new ArrayList<>(chat)).fluentPut("liveNoticeList", notices));
    }

    private JSONObject message(JSONObject b) {
        checkRoom(b.getString("liveRoomId"));
        String text = b.getString("message");
        if (text == null || text.trim().isEmpty()) throw new No(400, "消息不能为空");
        say(text);
        return ok(new JSONObject().fluentPut("message", text));
    }

    /** The anchor device's state: FRONTDESK (paused) suspends the live, BACKSTAGE (resumed) starts it. */
    private JSONObject equipment(JSONObject b) {
        checkRoom(b.getString("liveRoomId"));
        String state = String.valueOf(b.getString("equipmentState")).toUpperCase();
        if (!"FRONTDESK".equals(state) && !"BACKSTAGE".equals(state)) throw new No(400, "未知的设备状态：" + state);
        if (!state.equals(room.getString("equipmentState"))) {
            room.put("equipmentState", state);
            push(event("FRONTDESK".equals(state) ? "LIVE_SUSPEND" : "LIVE_START", null));
        }
        return ok(new JSONObject().fluentPut("equipmentState", state));
    }

    private JSONObject closeRoom(JSONObject b) {
        checkRoom(b.getString("liveRoomId"));
        close();
        return ok(viewers(b.getString("liveRoomId")));
    }

    private JSONObject version() {
        String os = req.getHeader("osType");
        for (Object v : versions) if (((JSONObject) v).getString("osType").equalsIgnoreCase(String.valueOf(os))) return ok(v);
        return ok(versions.get(0));
    }

    /** The events only the backend's operators start, pushed into the room as sent. */
    private JSONObject operator(String roomId, JSONObject e) {
        checkRoom(roomId);
        String type = String.valueOf(e.getString("webSocketTypeEnum"));
        switch (type) {
            case "LIVE_NOTICE":
                notices = e.getJSONArray("liveNoticeList") == null ? new JSONArray() : e.getJSONArray("liveNoticeList");
                break;
            case "LIVE_START":
            case "LIVE_SUSPEND":
                room.put("equipmentState", "LIVE_START".equals(type) ? "BACKSTAGE" : "FRONTDESK");
                break;
            case "LIVE_FINISH":
                room.put("finished", true);
                break;
            case "LIVE_QUALITY_CONFIG":
                room.put("quality", e);
                break;
            case "LIVE_EXPLAIN":
                break;
            default:
                throw new No(400, "不是运营事件：" + type);
        }
        return ok(new JSONObject().fluentPut("delivered", push(e)));
    }

    // ---------------------------------------------------------------- room socket and events

    private JSONObject event(String type, JSONObject g) {
        JSONObject e = new JSONObject().fluentPut("webSocketTypeEnum", type);
        if (g == null) return e;
        return e.fluentPut("goodsId", g.getLongValue("id")).fluentPut("goodsTitle", g.getString("goodsTitle"))
                .fluentPut("goodsType", g.getString("goodsType")).fluentPut("goodsPictureUrl", g.getString("goodsPictureUrl"))
                .fluentPut("goodsBidPrice", g.getLongValue("auctionPrice")).fluentPut("seckillPrice", g.getLongValue("seckillPrice"))
                .fluentPut("finishSeckillTime", g.getString("finishSeckillTime"));
    }

    private synchronized int push(JSONObject e) {
        String text = resolve(e);
        for (Peer p : peers) p.ws.send(text);
        return peers.size();
    }

    /** Chat text is kept as history and relayed to the room as it was sent ("type.text"). */
    private synchronized void say(String text) {
        chat.add(text);
        if (chat.size() > 100) chat.remove(0);
        for (Peer p : peers) p.ws.send(text);
    }

    /** Viewers: distinct users on viewer sockets, the assistant not counted. */
    private synchronized int viewers(String roomId) {
        checkRoom(roomId);
        Set<String> ids = new HashSet<>();
        for (Peer p : peers)
            if ("broadcastEquipment".equals(p.type) && !p.user.equals(room.getString("assistantId"))) ids.add(p.user);
        return ids.size();
    }

    private synchronized void close() {
        if (closed) return;
        closed = true;
        push(event("LIVE_CLOSE", null).fluentPut("message", "直播已结束"));
    }

    private synchronized void tick() {
        long now = System.currentTimeMillis();
        if (closed) return;
        if (!aboutSent && now >= closeAt - 10 * 60 * 1000) {
            aboutSent = true;
            push(event("LIVE_ABOUT_FINISH", null).fluentPut("message", "直播将在" + time(closeAt) + "关闭"));
        }
        if (now >= closeAt) close();
    }

    private MockResponse socket(String[] v) {
        if (!room.getString("id").equals(v[0])) return new MockResponse().setResponseCode(404);
        return new MockResponse().withWebSocketUpgrade(new Peer(v[1], v[2], v[3]));
    }

    /** One room socket at /api/webSocket/{roomId}/{userId}/{type}/{uuid}. */
    private class Peer extends WebSocketListener {
        final String user, type, uuid;
        WebSocket ws;

        Peer(String user, String type, String uuid) {
            this.user = user;
            this.type = type;
            this.uuid = uuid;
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            synchronized (BackendServer.this) {
                ws = socket;
                boolean repeat = false;
                for (Peer p : new ArrayList<>(peers)) {
                    if (!p.user.equals(user)) continue;
                    if (p.uuid.equals(uuid)) {
                        peers.remove(p);
                        p.ws.close(1000, "replaced");
                    } else {
                        repeat = true;
                    }
                }
                peers.add(this);
                if (repeat) ws.send(event("REPEAT_LOGIN", null).toJSONString());
                push(event("LIVEROOM_PEOPLENUM", null).fluentPut("peopleNum", viewers(room.getString("id"))));
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            if (text.trim().startsWith("{")) {
                JSONObject m = null;
                try {
                    m = JSON.parseObject(text);
                } catch (RuntimeException ignored) {
                }
                if (m != null && "0".equals(m.getString("webSocketTypeEnum"))) socket.send("{\"webSocketTypeEnum\":\"0\"}");
            } else if (!text.trim().isEmpty()) {
                say(text);
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
            gone();
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            gone();
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            gone();
        }

        private void gone() {
            synchronized (BackendServer.this) {
                if (peers.remove(this))
                    push(event("LIVEROOM_PEOPLENUM", null).fluentPut("peopleNum", viewers(room.getString("id"))));
            }
        }
    }
}
