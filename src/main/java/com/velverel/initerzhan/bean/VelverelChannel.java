package com.velverel.initerzhan.bean;

/**
 * 服务器下的一个渠道：渠道包名、活动地址和论坛地址。
 */
public class VelverelChannel {
    private String channlePackageName;
    private String activtiyURL;
    private String bbsURL;

    public String getChannlePackageName() {
        return channlePackageName;
    }

    public void setChannlePackageName(String channlePackageName) {
        this.channlePackageName = channlePackageName;
    }

    public String getActivtiyURL() {
        return activtiyURL;
    }

    public void setActivtiyURL(String activtiyURL) {
        this.activtiyURL = activtiyURL;
    }

    public String getBbsURL() {
        return bbsURL;
    }

    public void setBbsURL(String bbsURL) {
        this.bbsURL = bbsURL;
    }
}
