package com.testin.agent.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次上报里的一项：action（submit、exception）和它的报告 JSON。
 */
public class EventPayload {

	private String action;
	private String data;

	public void setAction(String action) {
		this.action = action;
	}

	public void setData(String data) {
		this.data = data;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("ac", action);
			json.put("data", data == null ? null : new JSONObject(data));
		} catch (JSONException e) {
		}
		return json;
	}

}
