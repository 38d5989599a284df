package com.velverel.androidservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.SecureRandom;

/**
 * 设备号取不到时使用的设备标识：第一次生成（优先用 ANDROID_ID，否则随机），
 * 之后保存在本地一直使用同一个。
 */
public class OpenUDID_manager {
	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";
	private static String openUDID = null;

	public static void sync(Context context) {
		if (openUDID != null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = sp.getString(PREF_KEY, null);
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (id == null || id.length() < 15) {
				byte[] bytes = new byte[8];
				new SecureRandom().nextBytes(bytes);
				StringBuilder sb = new StringBuilder();
				for (byte b : bytes) {
					sb.append(String.format("%02x", b & 0xff));
				}
				id = sb.toString();
			}
			sp.edit().putString(PREF_KEY, id).commit();
		}
		openUDID = id;
	}

	public static boolean isInitialized() {
		return openUDID != null;
	}

	public static String getOpenUDID() {
		return openUDID;
	}
}
