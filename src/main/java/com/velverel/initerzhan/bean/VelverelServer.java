package com.velverel.initerzhan.bean;

import java.util.ArrayList;

/**
 * 服务器列表中的一项：名称、状态、渠道列表、是否按渠道过滤、最近登录标记。
 */
public class VelverelServer {
    private String serverName;
    private VelverelServerStatus serverStatus;
    private ArrayList<VelverelChannel> channellist;
    private boolean filter;
    private String zuijindenglu;// 最近登录

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public VelverelServerStatus getServerStatus() {
        return serverStatus;
    }

    public void setServerStatus(VelverelServerStatus serverStatus) {
        this.serverStatus = serverStatus;
    }

    public ArrayList<VelverelChannel> getChannellist() {
        return channellist;
    }

    public void setChannellist(ArrayList<VelverelChannel> channellist) {
        this.channellist = channellist;
    }

    public boolean isFilter() {
        return filter;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }

    public String getZuijindenglu() {
        return zuijindenglu;
    }

    public void setZuijindenglu(String zuijindenglu) {
        this.zuijindenglu = zuijindenglu;
    }
}
