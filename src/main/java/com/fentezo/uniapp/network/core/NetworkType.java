/*
 * String constants for the three network states: none, Wi-Fi and mobile.
 */
package com.fentezo.uniapp.network.core;

/**
 * 网络类型
 */
public class NetworkType {
    public static final String NETWORK_NO = "NETWORK_NO";
    public static final String NETWORK_WIFI = "NETWORK_WIFI";
    public static final String NETWORK_MOBILE = "NETWORK_MOBILE";
}
