package com.velverel.initerzhan.bean;

/**
 * 账号服务器的应答（result、message、velverelId、cipher、isBind），
 * 以及本地保存的账号记录（另有 id 和 logTime）。
 */
public class UserInfo {
    private int id;
    private String result;
    private String message;// 登录成功时为第三方ID，其它时候为提示信息
    private String velverelId;// 账号
    private String cipher;// 密码
    private boolean isBind;// 是否绑定手机
    private long logTime;// 登录时间

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getVelverelId() {
        return velverelId;
    }

    public void setVelverelId(String velverelId) {
        this.velverelId = velverelId;
    }

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean isBind) {
        this.isBind = isBind;
    }

    public long getLogTime() {
        return logTime;
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }
}
