/*
 * Holds two lists for a live session: chat record strings and MarqueeBean notices.
 */
package com.fentezo.uniapp.model;

import com.fentezo.uniapp.common.weight.MarqueeBean;

import java.util.ArrayList;

public class CreatePlayUrlInfo {
    public ArrayList<String> chattingRecords; //直播欢迎信息
    public ArrayList<MarqueeBean> liveNoticeList; //直播欢迎信息


}
