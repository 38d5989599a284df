package com.testin.agent.model;

import android.content.Context;

import com.testin.agent.util.SystemInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AgentConfig.store 里的一条记录：名字、时间、所在的 context，以及两个收集器当时收到的条目。
 */
public class MetricRecord {

	private final String name;
	private final long time;
	private final String contextInfo;
	private final JSONArray tracked;
	private final JSONArray cached;

	public MetricRecord(Context context, String name, JSONArray tracked, JSONArray cached) {
		this.name = name;
		this.time = System.currentTimeMillis() / 1000;
		this.contextInfo = SystemInfo.getContextInfo(context);
		this.tracked = tracked;
		this.cached = cached;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("nm", name);
			json.put("tm", time);
			json.put("ctx", contextInfo);
			json.put("tr", tracked);
			json.put("ca", cached);
		} catch (JSONException e) {
		}
		return json;
	}

}
