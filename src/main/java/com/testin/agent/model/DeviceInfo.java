/*
 * Collects device and app identity once and writes it, together with the current orientation,
 * screen size and location, as the device JSON stored in each report. getInstance creates the
 * singleton on the first call and refreshes only the orientation on every call. Screen size comes
 * from static fields that stay 0 until assigned. toJson builds the text by string concatenation,
 * so values are inserted without escaping.
 */
package com.testin.agent.model;

import android.content.Context;
import android.os.Build;

import com.testin.agent.crash.AgentConfig;
import com.testin.agent.util.LocationUtil;
import com.testin.agent.util.SystemInfo;

public class DeviceInfo {

	private static DeviceInfo instance;
	/**
	 * Static and shared by every caller. toJson writes whatever value is current at the moment it
	 * runs.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	private String deviceId = "NA";
	private String appVersion = "NA";
	private String osVersion = "NA";
	private String model = "NA";
	private String packageName = "NA";
	private String orientation = "undefined";
	private Context context = null;

	private DeviceInfo(Context context) {
		deviceId = SystemInfo.getDeviceId(context);
		appVersion = SystemInfo.getAppVersion(context);
		osVersion = Build.VERSION.RELEASE;
		model = Build.BRAND + "/" + Build.MODEL;
		packageName = context.getPackageName();
		this.context = context;
	}

	public static DeviceInfo getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceInfo(context);
		}
		// Orientation is read again on every call, while the identity fields keep the values
		// captured at first creation.
		instance.orientation = SystemInfo.getOrientation(context);
		return instance;
	}

	public String toJson() {

		StringBuffer sb = new StringBuffer();
		String chId = "";
		// With no configuration loaded, the channel is written as an empty string.
		if (AgentConfig.config != null) {
			chId = AgentConfig.config.getAppChannel();
		}
		sb.append("{");

		sb.append("\"und\":");
		sb.append("\"" + deviceId + "\"");
		sb.append(",");

		sb.append("\"av\":");
		sb.append("\"" + appVersion + "\"");
		sb.append(",");

		sb.append("\"ov\":");
		sb.append("\"" + osVersion + "\"");
		sb.append(",");

		sb.append("\"mt\":");
		sb.append("\"" + model + "\"");
		sb.append(",");

		sb.append("\"chid\":");
		sb.append("\"" + chId + "\"");
		sb.append(",");

		sb.append("\"pgn\":");
		sb.append("\"" + packageName + "\"");
		sb.append(",");

		sb.append("\"ori\":");
		sb.append("\"" + orientation + "\"");
		sb.append(",");

		// Screen height and width are written as quoted strings, e.g. "sh":"1920", whereas "on" is
		// written as the unquoted number 1.
		sb.append("\"sh\":");
		sb.append("\"" + screenHeight + "\"");
		sb.append(",");

		sb.append("\"sw\":");
		sb.append("\"" + screenWidth + "\"");
		sb.append(",");

		sb.append("\"sv\":");
		sb.append("\"" + "2.1.0" + "\"");
		sb.append(",");

		sb.append("\"on\":");
		sb.append("1");
		sb.append(",");

		sb.append("\"pro\":");
		sb.append("\"5.1.1\"");

		// The location object is appended only when a context was captured. Longitude and latitude
		// are written without quotes, as returned by LocationUtil.
		if (context != null) {
			sb.append(",");
			sb.append("\"loc\":");
			sb.append("{");
			sb.append("\"lot\":");
			sb.append(LocationUtil.getInstance(context).getLongitude());
			sb.append(",");
			sb.append("\"lat\":");
			sb.append(LocationUtil.getInstance(context).getLatitude());
			sb.append("}");
		}
		sb.append("}");
		return sb.toString();

	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getModel() {
		return model;
	}

	public String getPackageName() {
		return packageName;
	}

}
