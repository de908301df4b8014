/*
 * Holds one goods group for display: two title strings, its goods list and an index code from
 * Const that decides how ImageBinder draws the group's cells.
 */
package com.fentezo.uniapp.live.adapterInfo;

import com.fentezo.uniapp.model.LYGoods;

import java.util.List;

public class GroupGoods {

    public String title1;
    public String title2;
    public List<LYGoods> goodsList;
    /**
     * One of the Const codes; ImageBinder reads it on every bind.
     */
    public int index;
    public boolean isClose = false;
    public boolean isInit=true;

    public GroupGoods(int index, List<LYGoods> goodsList, String title1, String title2) {
        this.index = index;
        this.goodsList = goodsList;

        this.title1 = title1;
        this.title2 = title2;
    }
}
