/*
 * Keeps the room's goods split into shared lists by where each item sits, as one lazily created
 * instance used by GoodHttpHelper and ImageBinder. GoodHttpHelper clears the lists and refills
 * them through assemblyData after each fetch. ImageBinder moves items between them before telling
 * the server. The lists are synchronized wrappers, so single calls such as add or remove are
 * atomic, but iterating over them is not.
 */
package com.fentezo.uniapp.live.newAdapter.shopLibrayItems;

import com.fentezo.uniapp.model.LYGoods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataHelper {

    public List<LYGoods> unSellGoodsList = Collections.synchronizedList(new ArrayList<>());
    public List<LYGoods> liveGoodsList = Collections.synchronizedList(new ArrayList<>());
    public List<LYGoods> sellFailGoodsList =Collections.synchronizedList(new ArrayList<>());
    public List<LYGoods> unsellingGoodsList=Collections.synchronizedList(new ArrayList<>());
    public List<LYGoods> soldGoodsList =Collections.synchronizedList(new ArrayList<>());

    private static DataHelper sInstance;

    /**
     * Creates the instance on the first call; the second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static DataHelper getInstance() {
        if (sInstance == null) {
            synchronized (DataHelper.class) {
                if (sInstance == null) {
                    sInstance = new DataHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Empties the lists that assemblyData fills, so a following assemblyData call does not append
     * onto stale goods.
     */
    public void clear() {
        liveGoodsList.clear();
        unsellingGoodsList.clear();
        soldGoodsList.clear();
        sellFailGoodsList.clear();
    }


    /**
     * Appends each item to a list chosen by goodLocation and keeps server order within each list;
     * it does not clear first. goodLocation must not be null, since switching on a null string
     * throws NullPointerException.
     */
    public void assemblyData(List<LYGoods> goodList) {

        for (LYGoods goods : goodList) {

            switch (goods.goodLocation) {
                case"GOODSWAREHOUSE":
                    unsellingGoodsList.add(goods);
                    break;
                case"PLAYQUEUE":
                    liveGoodsList.add(goods);
                    break;
                case"BROADCASTGOODS":
                    sellFailGoodsList.add(goods);
                    break;
                case"SOLDOUT":
                    soldGoodsList.add(goods);
                    break;
                // Any other location is derived from goodState, which must then be non-null, and
                // written back to the item. For example, an unknown location with state
                // AUCTIONSOLD becomes SOLDOUT in soldGoodsList, and an unknown state falls to
                // GOODSWAREHOUSE.
                default:
                    switch (goods.goodState){
                        case "NORMAL":
                        case "ABORTIVEAUCTION":
                            goods.setGoodLocation("PLAYQUEUE");
                            liveGoodsList.add(goods);
                            break;
                        case "SECKILLSOLD":
                        case "AUCTIONSOLD":
                            goods.setGoodLocation("SOLDOUT");
                            soldGoodsList.add(goods);
                            break;
                        default:
                            goods.setGoodLocation("GOODSWAREHOUSE");
                            unsellingGoodsList.add(goods);
                            break;
                    }
                    break;
            }
        }


    }

}
