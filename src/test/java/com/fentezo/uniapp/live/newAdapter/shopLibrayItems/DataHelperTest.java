/*
 * Tests DataHelper.assemblyData, which sorts goods into four lists by goodLocation. When the
 * location is not a known one, it first rewrites goodLocation in place from goodState and then
 * files the goods by that new location.
 */
package com.fentezo.uniapp.live.newAdapter.shopLibrayItems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fentezo.uniapp.model.LYGoods;

import java.util.Arrays;

import org.junit.Test;

public class DataHelperTest {
    private static LYGoods goods(String location, String state) {
        // Builds goods with only the two fields that assemblyData reads for sorting.
        LYGoods goods = new LYGoods();
        goods.goodLocation = location;
        goods.goodState = state;
        return goods;
    }

    @Test
    public void placesGoodsByLocation() {
        DataHelper helper = new DataHelper();
        LYGoods warehouse = goods("GOODSWAREHOUSE", "NORMAL");
        LYGoods queue = goods("PLAYQUEUE", "NORMAL");
        LYGoods broadcast = goods("BROADCASTGOODS", "NORMAL");
        LYGoods sold = goods("SOLDOUT", "AUCTIONSOLD");
        helper.assemblyData(Arrays.asList(warehouse, queue, broadcast, sold));
        // Known locations map directly: GOODSWAREHOUSE to unsellingGoodsList, PLAYQUEUE to
        // liveGoodsList, BROADCASTGOODS to sellFailGoodsList and SOLDOUT to soldGoodsList.
        assertSame(warehouse, helper.unsellingGoodsList.get(0));
        assertSame(queue, helper.liveGoodsList.get(0));
        assertSame(broadcast, helper.sellFailGoodsList.get(0));
        assertSame(sold, helper.soldGoodsList.get(0));
    }

    @Test
    public void unknownLocationGoesByState() {
        DataHelper helper = new DataHelper();
        // An empty location and "?" both count as unknown.
        LYGoods aborted = goods("", "ABORTIVEAUCTION");
        LYGoods sold = goods("?", "SECKILLSOLD");
        LYGoods other = goods("?", "SECKILLING");
        helper.assemblyData(Arrays.asList(aborted, sold, other));
        // ABORTIVEAUCTION turns into PLAYQUEUE, SECKILLSOLD into SOLDOUT, and any other state,
        // such as SECKILLING, into GOODSWAREHOUSE.
        assertEquals("PLAYQUEUE", aborted.goodLocation);
        assertSame(aborted, helper.liveGoodsList.get(0));
        assertEquals("SOLDOUT", sold.goodLocation);
        assertSame(sold, helper.soldGoodsList.get(0));
        assertEquals("GOODSWAREHOUSE", other.goodLocation);
        assertSame(other, helper.unsellingGoodsList.get(0));
    }
}
