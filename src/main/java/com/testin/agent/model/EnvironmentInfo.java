package com.testin.agent.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.crash.AgentConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上报时的网络环境（nwt）：网络类型及其子类型。
 */
public class EnvironmentInfo {

	private String network = "NONE";
	private String subtype = "";

	public EnvironmentInfo() {
		try {
			ConnectivityManager cm = (ConnectivityManager) AgentConfig.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				network = info.getTypeName();
				subtype = info.getSubtypeName();
			}
		} catch (Exception e) {
		}
	}

	public String toJson() {
		Map<String, String> map = new HashMap<>();
		map.put("net", network);
		map.put("sub", subtype);
		return new JSONObject(map).toString();
	}

}
