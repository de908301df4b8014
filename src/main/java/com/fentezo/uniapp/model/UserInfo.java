/*
 * Serializable user profile holding ids, tokens, role, contact details and a permission string,
 * mostly as public fields. Only nickname and userPermission have accessors, and both start as
 * empty strings rather than null.
 */
package com.fentezo.uniapp.model;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public static final String TAG = "USERINFO";
    public String DF_SHOP_TOKEN;
    public String id;
    public String token;
    public String avatar;
    public String role;
    public String phone;
    public String nickname = "";
    public String jpushAlias;
    public String DF_SHOP_APP_INFO;
    public String md5_sign;
    /**
     * Private with an empty default and reachable only through its getter and setter.
     */
    private String userPermission = "";  //用户权限
    public String uuid;
    public int fineOrderWaitPayNum;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserPermission() {
        return userPermission;
    }

    public void setUserPermission(String userPermission) {
        this.userPermission = userPermission;
    }
}
