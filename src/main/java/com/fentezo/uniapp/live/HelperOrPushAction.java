/*
 * Callbacks a hosting activity offers its fragments: showing and hiding the shop, pricing, selling
 * and goods-add views, and sharing a selected position.
 */
package com.fentezo.uniapp.live;

import com.fentezo.uniapp.model.LYGoods;

public interface HelperOrPushAction {
    void showShopView();
    void hideGoodsAddFragment();
    void shopFragmentNotify();
    void showPriceSettingView();
    void cancelSellingView();
    void showSellingView(LYGoods lyGoods);
    void showGoodsAddFragment();
    void pusherViewPerformClick();
    ShopFragment getShopFragment();
    int getPosition();
    void setPosition(int position);
    boolean isOneOfFragmentVisible();
}
