/*
 * Serialises a report header holding the app key, the timestamp, the protocol and SDK versions,
 * the action and a type that is always 0. toJson returns "{}" when no configuration is loaded. A
 * JSONException returns the fields added before it.
 */
package com.testin.agent.model;

import com.testin.agent.crash.AgentConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportHeader {

	private String protocolVersion = "NA";
	private String action = "NA";
	private int type = 0;
	protected long time = 0l;
	private String sdkVersion = "NA";

	public ReportHeader(String action, long timeStamp) {
		time = timeStamp;
		this.action = action;
		protocolVersion = "5.1.1";
		this.sdkVersion = "2.1.0";
	}

	public String toJson() {

		JSONObject jsonObject = new JSONObject();
		if (AgentConfig.config != null) {
			try {
				jsonObject.put("ak",
						AgentConfig.config.getAppKey());
				jsonObject.put("tm", time);
				jsonObject.put("pro", protocolVersion);
				jsonObject.put("ac", action);
				jsonObject.put("ty", type);
				jsonObject.put("sv", sdkVersion);
			} catch (JSONException e) {
			}

			return jsonObject.toString();
		}
		return jsonObject.toString();
	}

}
