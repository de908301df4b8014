/*
 * A marker with no fields that tells the list where LineBinder draws a divider.
 */
package com.fentezo.uniapp.live.newAdapter.shopLibrayItems;

/**
 * 分隔线条目的数据类型
 */

public class LineInfo {


    public LineInfo(){

    }
}
