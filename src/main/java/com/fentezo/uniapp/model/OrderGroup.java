/*
 * Groups orders under one shop name with a selection flag. The list starts empty and getOrderList
 * returns it itself, so callers fill it through that getter.
 */
package com.fentezo.uniapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One merchant's orders, shown as a group with a check box.
 */
public class OrderGroup {
    private String shopName;
    private boolean checked;
    private List<LYOrder> orderList = new ArrayList<>();

    public String getShopName() {
        return shopName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public List<LYOrder> getOrderList() {
        return orderList;
    }
}
