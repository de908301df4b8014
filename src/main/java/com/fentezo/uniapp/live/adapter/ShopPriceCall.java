/*
 * getPos() gives ShopPriceAdapter the index of its default selected goods.
 */
package com.fentezo.uniapp.live.adapter;

public interface ShopPriceCall {
    int getPos();
}
