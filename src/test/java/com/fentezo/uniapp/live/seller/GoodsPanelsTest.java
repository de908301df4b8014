/*
 * Tests the anchor page's goods panels against a seeded backend, using the page, host, server,
 * seed and polling and tapping helpers it inherits from SellerBase. The helpers here open the
 * price or shop panel and wait for a known layout. They find the shop panel's group rows and tiles
 * by position, fill the price form and read a goods record's state from the server as
 * "state/location". The tests tap through the panels and then poll until the UI and the server
 * records agree. The final tests destroy the page or close a form while requests are still in
 * flight. The tall screen qualifier makes more list rows get laid out, so rows can be found by
 * position.
 */
package com.fentezo.uniapp.live.seller;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fentezo.uniapp.live.LiveBaseActivity;
import com.fentezo.uniapp.live.PushHelperLiveActivity;
import com.fentezo.uniapp.live.PushLiveActivity;
import com.fentezo.uniapp.live.R;
import com.fentezo.uniapp.live.newAdapter.shopLibrayItems.GoodHttpHelper;
import com.fentezo.uniapp.model.LYGoods;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** The goods panels of the anchor page (J19): shop panel, quick add, price setting, selling panel. */
@Config(qualifiers = "w360dp-h1400dp")
public class GoodsPanelsTest extends SellerBase {
    /**
     * Marks the second seeded goods as not yet started, so the seed opens on the price panel
     * instead of a sale in progress.
     */
    private static final Consumer<JSONObject> NO_SALE = s -> s.getJSONArray("goods").getJSONObject(1).put("goodState", "NOSTART");

    private PushLiveActivity anchor() {
        return (PushLiveActivity) page;
    }

    private static <T extends View> T in(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    private View group(int g) {
        // Group rows sit at even adapter positions of the shop list, so group g is at position 2g;
        // for example, group 3 is at position 6.
        return ((RecyclerView) in(anchor().shopFragment, R.id.recycler_view)).findViewHolderForAdapterPosition(2 * g).itemView;
    }

    private String counts() {
        StringBuilder b = new StringBuilder();
        // Joins the four group header counts in order. Groups 0 to 3 line up with the live,
        // sell-fail, unselling and sold lists, as the move tests show.
        for (int g = 0; g < 4; g++) b.append(((TextView) group(g).findViewById(R.id.tv_header_count2)).getText());
        return b.toString();
    }

    private View tile(int g, int k, int id) {
        // k is a child index in the group's grid, so it reaches only tiles that are laid out.
        return ((RecyclerView) group(g).findViewById(R.id.ImageItemsRecycler)).getChildAt(k).findViewById(id);
    }

    private void openPrice(Consumer<JSONObject> seed) throws Exception {
        // Page 0 is the anchor page; the seed change is applied before it opens.
        open(0, seed);
        until(() -> !page.getLiveGoodsList().isEmpty());
        tap(R.id.btn_send);
        until(() -> anchor().priceSettingFragment != null && anchor().priceSettingFragment.isVisible());
    }

    private void openShop() throws Exception {
        openPrice(NO_SALE);
        tap(R.id.btn_shop);
        // The wait ends only when the seeded goods are spread 3, 1, 2 and 2 over the four groups,
        // so every test starts from that layout.
        until(() -> anchor().shopFragment != null && anchor().shopFragment.isVisible() && counts().equals("（共3件）（共1件）（共2件）（共2件）"));
    }

    /** Picks goods k of the price panel's list and fills the form; button is the flash-sale or auction start. */
    private void price(int k, String p1, String t1, String p2, String add2, int button) throws Exception {
        RecyclerView list = in(anchor().priceSettingFragment, R.id.recycler_view);
        // After scrolling, the holder exists only once layout has run, which is why the next line
        // polls for it.
        list.scrollToPosition(k);
        until(() -> list.findViewHolderForAdapterPosition(k) != null);
        list.findViewHolderForAdapterPosition(k).itemView.performClick();
        // Each pair is a field id and its text; an empty string leaves that field blank, which is
        // how the checks for missing values are reached.
        for (Object[] f : new Object[][]{{R.id.edt_price1, p1}, {R.id.edt_time1, t1}, {R.id.edt_price2, p2}, {R.id.edt_add_price2, add2}})
            ((EditText) in(anchor().priceSettingFragment, (int) f[0])).setText((String) f[1]);
        in(anchor().priceSettingFragment, button).performClick();
    }

    private String state(long id) {
        // Reads the server's record, so e.g. "NORMAL/PLAYQUEUE" reflects what the backend stored,
        // not the UI.
        return goods(id).getString("goodState") + "/" + goods(id).getString("goodLocation");
    }

    @Test
    public void shopPanelMovesDeletesAndConfirmsTheQueue() throws Exception {
        openShop();
        // The up button on the first queued tile moves goods 9001 to the warehouse: group 0 drops
        // from 3 to 2, group 2 rises from 2 to 3, and the server location changes too.
        tile(0, 0, R.id.ibtn_up).performClick();
        until(() -> counts().equals("（共2件）（共1件）（共3件）（共2件）") && state(9001).endsWith("GOODSWAREHOUSE"));
        tile(2, 0, R.id.ibtn_del).performClick();
        assertEquals("您确认要删除此商品吗？", dialog());
        confirm();
        until(() -> counts().equals("（共2件）（共1件）（共2件）（共2件）") && goods(9004) == null);
        // Moving group 0 all at once empties the queue, so the confirm button then refuses with
        // the empty-queue message.
        group(0).findViewById(R.id.btn_head_all).performClick();
        until(() -> counts().startsWith("（共0件）"));
        tap(R.id.btn_ok);
        assertEquals("请添加商品到直播队列", dialog());
        confirm();
        // Moving group 2 all at once sends its 4 goods into the queue, giving 4, 1, 0, 2, after
        // which confirm opens the price panel.
        group(2).findViewById(R.id.btn_head_all).performClick();
        until(() -> counts().equals("（共4件）（共1件）（共0件）（共2件）") && state(9005).endsWith("PLAYQUEUE"));
        tap(R.id.btn_ok);
        until(() -> anchor().priceSettingFragment != null && anchor().priceSettingFragment.isVisible());
    }

    @Test
    public void moveAllUpOfTheBroadcastGroupEmptiesThatGroup() throws Exception {
        openShop();
        group(1).findViewById(R.id.btn_head_all).performClick();
        // These sizes are read right after the click, with no wait, so the page's own lists must
        // change before any server answer comes back.
        assertEquals(0, page.getSellFailGoodsList().size());
        assertEquals(2, page.getUnsellingGoodsList().size());
        until(() -> counts().equals("（共4件）（共0件）（共2件）（共2件）") && state(9006).endsWith("PLAYQUEUE"));
    }

    @Test
    public void twoReloadsInFlightListEachGoodsOnce() throws Exception {
        openShop();
        // The counter lives in an array so that the anonymous callback can increase it.
        int[] answers = {0};
        LiveBaseActivity.HttpCall call = new LiveBaseActivity.HttpCall() {
            public void success() { answers[0]++; }
            public void error() { }
        };
        GoodHttpHelper.getInstance().requestStoreList(call);
        GoodHttpHelper.getInstance().requestStoreList(call);
        until(() -> answers[0] == 2);
        // After two overlapping reloads have both answered, the live list holds the 3 queued goods
        // once, not 6.
        assertEquals(3, page.getLiveGoodsList().size());
    }

    @Test
    public void foldStateIsKeptAcrossRebuildsAndDragSortsTheQueue() throws Exception {
        openShop();
        group(1).findViewById(R.id.foldLayout).performClick();
        // freshData rebuilds the list, so the fold state of group 1 has to outlive the rebuild.
        host.call("live", "freshData");
        until(() -> group(1).findViewById(R.id.ImageItemsRecycler).getVisibility() == View.GONE
                && group(0).findViewById(R.id.ImageItemsRecycler).getVisibility() == View.VISIBLE);
        RecyclerView grid = group(0).findViewById(R.id.ImageItemsRecycler);
        // The drag callback is read from the grid's last item decoration, which is where an
        // attached ItemTouchHelper sits.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(grid.getItemDecorationAt(grid.getItemDecorationCount() - 1), "mCallback");
        // Moving the first tile onto the third and then ending the drag puts 9001 last: the sort
        // values become 9002 at 0, 9003 at 1 and 9001 at 2 on the server.
        drag.onMove(grid, grid.getChildViewHolder(grid.getChildAt(0)), grid.getChildViewHolder(grid.getChildAt(2)));
        drag.clearView(grid, grid.getChildViewHolder(grid.getChildAt(2)));
        until(() -> goods(9002).getIntValue("goodSort") == 0 && goods(9003).getIntValue("goodSort") == 1 && goods(9001).getIntValue("goodSort") == 2);
    }

    @Test
    public void quickAddUploadsThePictureThenAddsAndRefreshes() throws Exception {
        openShop();
        tap(R.id.ibtn_add);
        until(() -> anchor().goodsAddFragment != null && anchor().goodsAddFragment.isVisible() && shown(R.id.layout_add));
        in(anchor().goodsAddFragment, R.id.btn_ok).performClick();
        assertEquals("请上传商品图片", ShadowToast.getTextOfLatestToast());
        in(anchor().goodsAddFragment, R.id.btn_choose).performClick();
        // Item 1 of the picture chooser starts an activity for a result. That result is answered
        // with a PNG written from the seed's files.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File png = new File(page.getCacheDir(), "pick.png");
        Files.write(png.toPath(), Base64.getDecoder().decode(seed.getJSONObject("files").getString("goods-a.png")));
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ((EditText) in(anchor().goodsAddFragment, R.id.edt_name)).setText("新到和田玉");
        // imagePath is set only after the upload, so waiting for it keeps the confirm from hitting
        // the missing-picture check again.
        until(() -> ReflectionHelpers.getField(anchor().goodsAddFragment, "imagePath") != null);
        in(anchor().goodsAddFragment, R.id.btn_ok).performClick();
        until(() -> anchor().goodsAddFragment == null && !shown(R.id.layout_add) && counts().startsWith("（共4件）"));
        JSONObject added = goods(9009);
        assertEquals("新到和田玉", added.getString("goodsTitle"));
        // The new goods gets the id and picture path that the server assigned to the upload.
        assertEquals("/files/upload-1.jpg", added.getString("goodsPictureUrl"));
    }

    @Test
    public void priceSettingChecksThenStartsAFlashSale() throws Exception {
        // The third seeded goods is marked sold, so trying to sell it again is refused.
        openPrice(NO_SALE.andThen(s -> s.getJSONArray("goods").getJSONObject(2).put("goodState", "AUCTIONSOLD")));
        price(2, "", "", "300", "10", R.id.btn_start_pai);
        assertEquals("商品已售出，不能重复出售", dialog());
        confirm();
        // Tapping the transparent layer closes the panel; send then reopens it for the other
        // checks.
        tap(R.id.transparentLayout);
        tap(R.id.btn_send);
        until(() -> anchor().priceSettingFragment != null && anchor().priceSettingFragment.isVisible());
        // The checks run in order: an auction needs a price; a flash sale needs a price and a
        // time; the time must be at least 10 seconds; then a prompt shows the values.
        price(0, "", "", "300", "", R.id.btn_start_pai);
        assertEquals("竞拍价格不能为空", dialog());
        confirm();
        price(0, "99", "", "", "", R.id.btn_start_miao);
        assertEquals("秒杀价格或时间不能为空", dialog());
        confirm();
        price(0, "99", "9", "", "", R.id.btn_start_miao);
        assertEquals("秒杀时间不能低于10秒", dialog());
        confirm();
        price(0, "99", "60", "", "", R.id.btn_start_miao);
        assertEquals("您确定以 99元，60秒，开始秒杀此商品吗？", dialog());
        confirm();
        until(() -> anchor().sellingFragment != null && anchor().sellingFragment.isVisible() && text(R.id.tv_good_price).equals("¥99"));
        // Starting a flash sale changes the goods type to SECKILLCOMMODITY but leaves state and
        // location unchanged.
        assertEquals("NORMAL/PLAYQUEUE", state(9001));
        assertEquals("SECKILLCOMMODITY", goods(9001).getString("goodsType"));
    }

    @Test
    public void sellingPanelShowsBidsAndMakesTheDeal() throws Exception {
        open(0, null);
        // The unmodified seed opens on an auction already running at 550.
        until(() -> anchor().sellingFragment != null && text(R.id.tv_good_price).equals("¥550") && text(R.id.tv_selling_type).equals("竞拍"));
        // A bid of 600 is sent straight to the server, and the panel must pick up the new price
        // without any tap.
        call("PUT", "/api/front/liveroomgoods/liveRoomGoodsAuction/501", new JSONObject().fluentPut("liveRoomGoodsId", 9002).fluentPut("buyerId", "2001"));
        until(() -> text(R.id.tv_good_price).equals("¥600"));
        in(anchor().sellingFragment, R.id.btn_ok).performClick();
        until(() -> anchor().priceSettingFragment != null && anchor().priceSettingFragment.isVisible() && text(R.id.tv_success_status).equals("竞拍成功"));
        assertEquals("买家小王", text(R.id.tv_success_username));
        assertEquals("AUCTIONSOLD/SOLDOUT", state(9002));
    }

    @Test
    public void cancelledAuctionComesBackFirstInPriceSetting() throws Exception {
        open(0, null);
        until(() -> anchor().sellingFragment != null && anchor().sellingFragment.isVisible());
        // Cancelling an auction sets it to ABORTIVEAUCTION/BROADCASTGOODS and lists it first,
        // shown as "已播出".
        in(anchor().sellingFragment, R.id.btn_cancel).performClick();
        until(() -> anchor().priceSettingFragment != null && anchor().priceSettingFragment.isVisible()
                && ((RecyclerView) in(anchor().priceSettingFragment, R.id.recycler_view)).getChildCount() > 0);
        View first = ((RecyclerView) in(anchor().priceSettingFragment, R.id.recycler_view)).getChildAt(0);
        assertEquals("翡翠手镯", ((TextView) first.findViewById(R.id.tv_good_name)).getText().toString());
        assertEquals("已播出", ((TextView) first.findViewById(R.id.tv_goods_state)).getText().toString());
        assertEquals("ABORTIVEAUCTION/BROADCASTGOODS", state(9002));
    }

    @Test
    public void flashSaleCountdownCancelsItselfAtTheEnd() throws Exception {
        openPrice(NO_SALE);
        price(0, "99", "10", "", "", R.id.btn_start_miao);
        confirm();
        // A 10-second sale shows 00:00:10 or a lower value once it is running.
        until(() -> anchor().sellingFragment != null && text(R.id.tv_selling_type).matches("00:00:(10|0\\d)"));
        // Advancing the clock past the end must cancel the sale on its own, the same way as an
        // explicit cancel.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        until(() -> state(9001).equals("ABORTIVEAUCTION/BROADCASTGOODS") && anchor().priceSettingFragment != null);
    }

    @Test
    public void pageTakesOnlyGoodsStillForSaleAsSelling() throws Exception {
        open(0, null);
        until(() -> anchor().sellingFragment != null && text(R.id.tv_good_name).equals("翡翠手镯"));
        Object panel = anchor().sellingFragment;
        for (long id : new long[]{9008, 9006}) {
            // Goods 9008 and 9006 must not replace the sale that is showing, so the selling panel
            // stays the same object.
            anchor().showSellingView(new Gson().fromJson(goods(id).toJSONString(), LYGoods.class));
            assertSame(panel, anchor().sellingFragment);
        }
    }

    @Test
    public void flashSaleShownAgainKeepsOneCountdown() throws Exception {
        openPrice(NO_SALE);
        price(0, "99", "60", "", "", R.id.btn_start_miao);
        confirm();
        until(() -> anchor().sellingFragment != null && anchor().sellingFragment.isVisible() && text(R.id.tv_selling_type).startsWith("00:0"));
        // Setting the same goods again must not start a second countdown; with two timers, the
        // shown time would drop by 6 over the 3 seconds instead of 3.
        anchor().sellingFragment.setGoods(ReflectionHelpers.getField(anchor().sellingFragment, "goods"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        int before = LocalTime.parse(text(R.id.tv_selling_type)).toSecondOfDay();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, before - LocalTime.parse(text(R.id.tv_selling_type)).toSecondOfDay());
    }

    @Test
    public void answersThatComeAfterThePageClosedAreDropped() throws Exception {
        for (int c = 0; c < 3; c++) { // deal without a bid (code 34), deal after a bid, cancel
            // The previous round's server is shut down before open starts a new one; in the first
            // round there is none yet.
            if (server != null) server.shutdown();
            open(0, c == 0 ? s -> s.put("bids", new ArrayList<>()) : null);
            until(() -> anchor().sellingFragment != null && anchor().sellingFragment.isVisible());
            in(anchor().sellingFragment, c == 2 ? R.id.btn_cancel : R.id.btn_ok).performClick();
            // The page is destroyed right after the tap, while the deal or cancel request is still
            // pending.
            host.controller.pause().stop().destroy();
            // The host is cleared so that nothing later in the loop can reach the destroyed page
            // through it.
            host = null;
            quiet();
        }
    }

    /** Quick add over the open shop panel, with its picture already uploaded. */
    private Fragment quickAdd(Supplier<Fragment> form) throws Exception {
        tap(R.id.ibtn_add);
        until(() -> form.get() != null && form.get().isVisible());
        // Setting imagePath directly skips the picture upload, so confirm goes straight to adding
        // the goods.
        ReflectionHelpers.setField(form.get(), "imagePath", "/files/goods-a.png");
        ((EditText) in(form.get(), R.id.edt_name)).setText("新到和田玉");
        return form.get();
    }

    @Test
    public void quickAddAnswerAfterTheFormClosedIsDropped() throws Exception {
        openShop();
        Fragment form = quickAdd(() -> anchor().goodsAddFragment);
        in(form, R.id.btn_ok).performClick();
        // Cancel comes right after confirm, before the answer arrives, yet the server still
        // creates goods 9009.
        in(form, R.id.btn_cancel).performClick();
        quiet();
        assertEquals("新到和田玉", goods(9009).getString("goodsTitle"));
    }

    @Test
    public void assistantQuickAddAfterBackClosedTheShopPanel() throws Exception {
        // Page 1 is the assistant's page, whose panels are checked through its own fragment
        // fields.
        open(1, NO_SALE);
        PushHelperLiveActivity helper = (PushHelperLiveActivity) page;
        until(() -> !page.getLiveGoodsList().isEmpty());
        tap(R.id.btn_send);
        until(() -> helper.priceSettingFragment != null && helper.priceSettingFragment.isVisible());
        tap(R.id.btn_shop);
        until(() -> helper.shopFragment != null && helper.shopFragment.isVisible());
        Fragment form = quickAdd(() -> helper.goodsAddFragment);
        // Back closes the shop panel while the form is still held here, so confirm is tapped on a
        // form that is no longer shown.
        page.onBackPressed();
        in(form, R.id.btn_ok).performClick();
        quiet();
        assertEquals(null, helper.goodsAddFragment);
    }
}
