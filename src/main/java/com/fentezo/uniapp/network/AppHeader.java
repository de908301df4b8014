/*
 * Plain holder of six public string fields, with no methods or checks.
 */
package com.fentezo.uniapp.network;

public class AppHeader {
    public String uuid;
    public String osType;
    public String DF_SHOP_APP_SIGN;
    public String DF_SHOP_APP_INFO;
    public String DF_SHOP_REQUEST_TIME;
    public String md5_sign;
}
