package com.velverel.pomelo;

import java.util.EventObject;

import org.json.JSONObject;

/**
 * 服务器推送的一条消息，交给 DataListener。
 */
public class DataEvent extends EventObject {
	private final JSONObject message;

	public DataEvent(Object source, JSONObject message) {
		super(source);
		this.message = message;
	}

	public JSONObject getMessage() {
		return message;
	}
}
