/*
 * Generic page wrapper: a total count and the records of one page.
 */
package com.fentezo.uniapp.model;

import java.util.List;

/**
 * 分页结果
 */
public class LYPager<T> {
    public int total;
    public List<T> records;
}
