package com.testin.agent.storage;

/**
 * 一份报告（ReportBuilder.createReport 填写）。
 */
public class ReportData {

    private String type;
    private String time;
    private String crashType;
    private String protocolVersion;
    private String deviceInfo;
    private String status;
    private String threads;
    private String log;
    private String environment;
    private String contextInfo;
    private String message;
    private String version;
    private String uploadData;
    private int state;
    private String details;
    private int uploadPolicy;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCrashType() {
        return crashType;
    }

    public void setCrashType(String crashType) {
        this.crashType = crashType;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getThreads() {
        return threads;
    }

    public void setThreads(String threads) {
        this.threads = threads;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getContextInfo() {
        return contextInfo;
    }

    public void setContextInfo(String contextInfo) {
        this.contextInfo = contextInfo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUploadData() {
        return uploadData;
    }

    public void setUploadData(String uploadData) {
        this.uploadData = uploadData;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** 报告的状态（setState） */
    public int getReportFlag() {
        return state;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setUploadPolicy(int uploadPolicy) {
        this.uploadPolicy = uploadPolicy;
    }

    /** 上报策略（setUploadPolicy） */
    public int getReportMode() {
        return uploadPolicy;
    }

}
