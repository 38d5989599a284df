package com.velverel.initerzhan.bean;

/**
 * 服务器状态，id 为状态编号。
 */
public class VelverelServerStatus {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
