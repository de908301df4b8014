/*
 * Opens the shop component in the example plug-in host against a local backend seeded from a JSON
 * file, then checks the shop details, the goods grid, state labels, star rating, empty and failed
 * rooms, and the events sent back to JS. start parses the seed and creates the component. Each
 * show starts a new backend from the seed as the test has edited it, points LiveModule at that
 * backend, calls setData and showData, and waits for a condition. Views are looked up inside the
 * embedded page's own hierarchy through find.
 */
package com.fentezo.uniapp.live.shop;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fentezo.stubs.server.BackendServer;
import com.fentezo.uniapp.example.PluginHost;
import com.fentezo.uniapp.live.R;
import com.taobao.weex.ui.component.WXComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The shop page (J23) as ShopComponent embeds it (J11), in the example host against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopPageTest {
    private PluginHost host;
    private BackendServer server;
    /**
     * Edits must be made before show, which serializes the seed into a new server each time.
     */
    private JSONObject seed;

    @Before
    public void start() throws Exception {
        seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), UTF_8));
        host = PluginHost.start();
        host.create("ShopComponent", "shop", null);
    }

    @After
    public void stop() throws Exception {
        // server is set only by show, which every test calls.
        server.shutdown();
    }

    /** Backend on the seed, the plug-in pointed at it, then setData and showData as JS calls them. */
    private void show(String roomId, Callable<Boolean> done) throws Exception {
        // Replacing the previous server lets one test call show several times, each time against
        // the seed as it stands then.
        if (server != null) server.shutdown();
        server = BackendServer.start(new ByteArrayInputStream(seed.toJSONString().getBytes(UTF_8)), 0);
        host.call("LiveModule", "setOptions", new JSONObject().fluentPut("hasLogin", true)
                .fluentPut("host", server.url()).fluentPut("shopUserId", "1001"));
        host.call("shop", "setData", new JSONObject().fluentPut("roomId", roomId).fluentPut("userId", "2001").fluentPut("shopId", "7"));
        host.call("shop", "showData");
        // Waits up to 5 s of real time, idling the looper every 10 ms without moving its clock; an
        // exception thrown by done is not caught and fails the test at once.
        for (long end = System.currentTimeMillis() + 5000; !done.call() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("page loaded", done.call());
    }

    /** A view of the embedded page: its decor view is a root namespace, which the host page's lookup skips. */
    private <V extends View> V find(int id) throws Exception {
        // The host view's first child is the root of the embedded page.
        return ((ViewGroup) ((WXComponent<?>) host.get("shop")).getHostView()).getChildAt(0).findViewById(id);
    }

    private String text(int id) throws Exception {
        return ((TextView) find(id)).getText().toString();
    }

    private RecyclerView grid() throws Exception {
        return find(R.id.recycler_view);
    }

    private boolean loaded() throws Exception {
        // Needs both a shop name and at least one grid item; the empty-shop test passes its own
        // condition because this one would never hold there.
        return text(R.id.tv_shop_name).length() > 0 && grid().getAdapter().getItemCount() > 0;
    }

    private int stars() throws Exception {
        int n = 0;
        for (int id : new int[]{R.id.iv_star1, R.id.iv_star2, R.id.iv_star3, R.id.iv_star4, R.id.iv_star5}) {
            n += find(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    @Test
    public void shopPageShowsShopDetailsAndGoodsGrid() throws Exception {
        show("501", this::loaded);
        assertEquals("林记玉器工作室", text(R.id.tv_shop_name));
        assertEquals("微信号：linji-jade", text(R.id.tv_wechat));
        // A founding time that includes a time part shows as the date followed by a space; the
        // next test shows a date-only value kept whole.
        assertEquals("创立时间：2019-05-20 ", text(R.id.tv_time));
        assertEquals("店铺类型：工作室", text(R.id.tv_type));
        assertEquals("店铺地址：云南省瑞丽市珠宝街18号", text(R.id.tv_addr));
        assertEquals("主营业务：玉石翡翠", text(R.id.tv_yewu));
        assertEquals("已成交商品数：86件", text(R.id.tv_deal));
        assertEquals(8, grid().getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid().getLayoutManager()).getSpanCount());
        assertEquals("和田玉平安扣", ((TextView) grid().getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void foundingDateWithoutTimeIsShownWhole() throws Exception {
        seed.getJSONObject("shop").put("establishedTime", "2019-05-20");
        show("501", this::loaded);
        assertEquals("创立时间：2019-05-20", text(R.id.tv_time));
    }

    @Test
    public void tapOnGoodsFiresShopItemAndBackClosesPage() throws Exception {
        show("501", this::loaded);
        grid().getChildAt(1).performClick();
        // The click's event is the last one the host recorded.
        JSONObject event = host.out.get(host.out.size() - 1);
        assertEquals("shopItem", event.get("event"));
        assertEquals("{\"detail\":{\"goodsId\":302}}", JSON.toJSONString(event.get("params")));
        View back = find(R.id.ibtn_back);
        back.performClick();
        // Back finishes the activity that hosts the embedded page.
        assertTrue(((Activity) back.getContext()).isFinishing());
    }

    @Test
    public void showDataAgainDestroysThePageShownBefore() throws Exception {
        show("501", this::loaded);
        Activity first = (Activity) find(R.id.tv_shop_name).getContext();
        show("501", this::loaded);
        // A second showData destroys the activity from the first one.
        assertTrue(first.isDestroyed());
    }

    @Test
    public void goodsStateLabels() throws Exception {
        JSONObject flashSale = seed.getJSONArray("goods").getJSONObject(0);
        flashSale.fluentPut("goodState", "NORMAL").fluentPut("goodsType", "SECKILLCOMMODITY");
        show("501", this::loaded);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid().getAdapter().getItemCount(); i++) {
            // Binding each position into a fresh holder reads every item's label, not only the
            // rows the grid has laid out.
            RecyclerView.ViewHolder vh = grid().getAdapter().createViewHolder(grid(), 0);
            grid().getAdapter().bindViewHolder(vh, i);
            labels.add(((TextView) vh.itemView.findViewById(R.id.tv_type)).getText().toString());
        }
        // Seed order: the play queue (flash sale, auction, not started), broadcast, warehouse, sold.
        assertEquals(Arrays.asList("秒杀中", "竞拍中", "待售", "已播出", "待售", "待售", "已售", "已售"), labels);
    }

    @Test
    public void starsFollowCredibilityAndDealCountShowsFromFifty() throws Exception {
        // Each row holds credibility, transaction count and expected stars; 999 gives 3 and 1000
        // gives 4, and the deal count appears only from 50.
        int[][] cases = {{999, 49, 3}, {1000, 50, 4}, {3000, 49, 5}};
        for (int[] c : cases) {
            seed.getJSONObject("shop").fluentPut("credibility", c[0]).fluentPut("transactionCount", c[1]);
            show("501", this::loaded);
            assertEquals(c[2], stars());
            assertEquals(c[1] >= 50 ? View.VISIBLE : View.GONE, find(R.id.tv_deal).getVisibility());
        }
    }

    @Test
    public void emptyShopSaysSoAndFailedStatusShowsBackendMessage() throws Exception {
        // Emptying goods and bids leaves the grid empty, so the wait is on the hint instead of
        // loaded.
        seed.fluentPut("goods", new ArrayList<>()).fluentPut("bids", new ArrayList<>());
        show("501", () -> find(R.id.tv_hint).getVisibility() == View.VISIBLE);
        assertEquals("商家还未添加商品", text(R.id.tv_hint));
        // Room 999 has no entry in the seed, and the backend's failure message is shown as a
        // toast.
        show("999", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("直播间不存在：999", ShadowToast.getTextOfLatestToast());
    }
}
