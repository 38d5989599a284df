package com.testin.agent.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报告的 data 部分：崩溃（buildExceptionData，带线程快照）或应用捕获的异常（buildSubmitData，带版本）。
 */
public class ReportPayload {

	private String contextInfo;
	private String message;
	private String log;
	private String type;
	private JSONArray uploadData;
	private JSONArray threads;
	private String time;
	private int reportFlag;
	private int reportMode;
	private String version;

	public void setContextInfo(String contextInfo) {
		this.contextInfo = contextInfo;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUploadData(JSONArray uploadData) {
		this.uploadData = uploadData;
	}

	public void setThreads(JSONArray threads) {
		this.threads = threads;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setReportFlag(int reportFlag) {
		this.reportFlag = reportFlag;
	}

	public void setReportMode(int reportMode) {
		this.reportMode = reportMode;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public JSONObject buildExceptionData() throws JSONException {
		JSONObject json = common();
		json.put("threads", threads);
		json.put("flag", reportFlag);
		return json;
	}

	public JSONObject buildSubmitData() throws JSONException {
		JSONObject json = common();
		json.put("version", version);
		return json;
	}

	private JSONObject common() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("context", contextInfo);
		json.put("message", message);
		json.put("log", log);
		json.put("type", type);
		json.put("upload", uploadData);
		json.put("time", time);
		json.put("mode", reportMode);
		return json;
	}

}
