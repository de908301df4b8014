/*
 * Public fields with no logic, one object per offered release. The codes are ints, while size and
 * the download URL stay strings.
 */
package com.fentezo.uniapp.update;

/**
 * The app version the server offers (checkApp) and what the update dialog shows.
 */
public class UpdateModel {
    public String osType;
    public int versionCode;
    /** 1 when the update is forced. */
    public int isForceUpdate;
    public int preBaselineCode;
    public String versionName;
    public String downurl;
    public String updateLog;
    /** Size of the apk in bytes. */
    public String size;
}
