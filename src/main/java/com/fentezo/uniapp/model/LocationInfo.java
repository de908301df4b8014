/*
 * Four public int values named after rectangle corners, with no checks.
 */
package com.fentezo.uniapp.model;

public class LocationInfo {
    public int left_bottom;
    public int left_top;
    public int right_bottom;
    public int right_top;
}
