/*
 * Groups default settings in public mutable fields: a scan level, a process-monitoring flag, a
 * Tooltip of support contacts and links, and a UDC of host addresses. Tooltip and UDC are inner
 * classes, and each outer instance creates one of each as its fields initialise.
 */
package com.velverel.initerzhan.bean;

public class WaiGuaBean {
    public int scanLevel = 4;

    public boolean isMonitor = false;// 是否监控进程

    /**
     * Created eagerly here, so it is non-null until code reassigns it.
     */
    public Tooltip tooltip = new Tooltip();

    /**
     * Non-static inner class: creating a Tooltip elsewhere needs an existing WaiGuaBean instance.
     */
    public class Tooltip {
        public String rechargeListUrl = "http://203.0.113.20:8000/store";//充值产品列表
        public String kefuphone = "10000000000";//客服电话
        public String kefuqq = "1000000000";//客服QQ
        public String notice = "http://203.0.113.10/activity-1814/htmls/notice-2015-02-12-4.html";//充值说明
        public String strategy = "http://203.0.113.10/activity-1814/htmls/index_newyear.html";//游戏攻略
        public boolean mmpayOpen = true;//MM支付开关
        public String suportHost = "support.game.example";
        public int suportPost = 5050;
        public int dangqian = 0;
        public int id = 0;
    }

    /**
     * Created eagerly, like tooltip; replacing it also needs an enclosing instance.
     */
    public UDC udc = new UDC();

    public class UDC {
        public int id = 1;
        public String master = "gate.game.example";
        public String slave1 =  "203.0.113.20:6060";
        public String slave2 =  "203.0.113.30:8080";
    }
}
