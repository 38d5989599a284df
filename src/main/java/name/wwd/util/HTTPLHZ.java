/*
 * Calls the account server and turns its JSON answers into shared state. POSTLOGIN parses the
 * common reply fields into a new UserInfo stored in CommonUtil.myuserInfo. POSTLOOKUP runs the
 * same request and also builds CommonUtil.userList from the reply's userList array. All network
 * work goes through HTTP, so these methods block, and they return null on any failure.
 */
package name.wwd.util;

import com.velverel.initerzhan.bean.UserAccout;
import com.velverel.initerzhan.bean.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账号服务器（udc）请求：应答解析到 CommonUtil.myuserInfo，账号查询结果放进 CommonUtil.userList。
 */
public class HTTPLHZ {
	private static final HTTPLHZ instance = new HTTPLHZ();

	private HTTPLHZ() {
	}

	public static HTTPLHZ getInstance() {
		return instance;
	}

	/** @return {状态码, 内容} */
	public Object[] GET(String url, HashMap<String, String> params) {
		return HTTP.GET(url, params);
	}

	/**
	 * 登录、注册、短信、绑定等接口：应答 {result, message, velverelId, cipher, isBind}
	 * 
	 * @return 应答内容，请求失败或无法解析时为 null
	 */
	public String POSTLOGIN(String url, HashMap<String, String> params) {
		String body = HTTP.POST(url, params);
		if (body == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(body);
			UserInfo info = new UserInfo();
			// The opt getters give "" or false for missing keys, so a reply lacking fields still
			// yields a UserInfo; only text that is not JSON fails.
			info.setResult(json.optString("result"));
			info.setMessage(json.optString("message"));
			info.setVelverelId(json.optString("velverelId"));
			info.setCipher(json.optString("cipher"));
			info.setBind(json.optBoolean("isBind"));
			// Set only after a successful parse, so a failed call leaves the previous value in
			// place.
			CommonUtil.myuserInfo = info;
			return body;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 账号查询：另把应答中的 userList 放进 CommonUtil.userList */
	public String POSTLOOKUP(String url, HashMap<String, String> params) {
		String body = POSTLOGIN(url, params);
		if (body == null) {
			return null;
		}
		try {
			ArrayList<UserAccout> list = new ArrayList<UserAccout>();
			JSONArray arr = new JSONObject(body).optJSONArray("userList");
			// A missing userList gives an empty list, not null.
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				UserAccout accout = new UserAccout();
				accout.setId(o.optInt("id"));
				accout.setThirdId(o.optString("thirdId"));
				accout.setVelverelId(o.optString("velverelId"));
				accout.setCipher(o.optString("cipher"));
				accout.setServer(o.optString("server"));
				list.add(accout);
			}
			// If an element is malformed, the exception skips this assignment so the previous list
			// stays, but the body is still returned.
			CommonUtil.userList = list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return body;
	}
}
