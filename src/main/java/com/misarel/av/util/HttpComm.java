/*
 * postJsonWithContainer adds platform, API version and channel fields to a JSON request. It posts
 * the request through a newly built SimContainer's NetStream under the plugin ID and the given
 * action, then parses the reply. get opens a plain HTTP GET and returns the body stream. Both
 * return null instead of throwing.
 */
package com.misarel.av.util;

import TorsaTix.container.impl.SimContainer;
import TorsaTix.skeleton.NetStream;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpComm {
	static SimContainer container;

	public static JSONObject postJsonWithContainer(Context ctx, String action,
			JSONObject jsonObject, int timeout) {
		try {
			jsonObject.put("Platform", "Android");
			jsonObject.put("ApiVersion", Constants.apiVersion);
			jsonObject.put("ChannelId", Constants.channelId);
			LogS.d("HttpComm", "postJsonWithContainer >>>>>>" + action);
			LogS.d("HttpComm", "postJsonWithContainer >>>>>>" + jsonObject.toString());
			// A new container is built on every call and stored in the shared static field,
			// replacing the previous one.
			container = new SimContainer(ctx, ClassLoader.getSystemClassLoader());
			NetStream.NetStatus res = container.getNetStream().postJSON(Constants.pluginId, action, null,
					jsonObject);
			if (res != null) {
				int code = res.httpCode;
				LogS.d("HttpComm", "res httpCode <<<<<< " + code + " " + res.content);
				// Any status other than 200 yields null, even when a body came back.
				if (code != HttpURLConnection.HTTP_OK) {
					container.clean();
					return null;
				}
				String retContent = res.content;
				LogS.d("HttpComm", "postJsonWithContainer <<<<<<" + retContent);
				container.clean();
				return new JSONObject(retContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogS.d("HttpComm", "postJsonWithContainer error : " + e.getMessage());
		}
		return null;
	}

	/**
	 * 发送Get请求 获取Http Response InputStream
	 */
	public static InputStream get(String sUri) {
		InputStream retFile = null;
		URL url;
		try {
			url = new URL(sUri);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set; on a 200 response the caller owns the returned
			// stream and must close it.
			conn.setConnectTimeout(15 * 1000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				retFile = conn.getInputStream();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retFile;
	}
}
