/*
 * Fetches a recharge price list for the current server and user with an HTTP GET and turns its
 * "priceList" array into RechargeBean objects. The raw response text is also kept in the static
 * jsonString.
 */
package name.wwd.util;

import com.velverel.initerzhan.bean.RechargeBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//获得Json工具类
public class GetJsonValue {
	/**
	 * Overwritten by every getJsonList call; it holds the last raw response, or null before the
	 * first call.
	 */
	public static String jsonString = null;
	static String key = "12654898";

	// 获得充值List
	public static ArrayList<RechargeBean> getJsonList() {
		return new GetJsonValue().getJson();
	}

	// 解析json数据
	private ArrayList<RechargeBean> getJson() {
		HashMap<String, String> httpParams = new HashMap<String, String>();
		httpParams.put("serverId", CommonUtil.myserverId);
		httpParams.put("userId", CommonUtil.userId);
		// Element 1 of the array returned by GET is taken as the response body text.
		jsonString = (String) HTTPLHZ.getInstance().GET(
				HTTPWaiGua.getInstance().rechargeListUrl, httpParams)[1];
		ArrayList<RechargeBean> allRechargeBean = new ArrayList<RechargeBean>();
		JSONObject jsonObj;
		// Each field below is read with a get method, which throws if the key is missing or has
		// the wrong type, and the catch then returns the beans parsed so far. For example, with
		// three entries where the second lacks "diamond", the list holds one bean.
		try {
			jsonObj = new JSONObject(jsonString);
			String priceList = jsonObj.getString("priceList");

			// getString returns the JSON text of an array value, so that text is parsed back into
			// an array here.
			JSONArray jsonObjs = new JSONArray(priceList);
			for (int i = 0; i < jsonObjs.length(); i++) {
				RechargeBean mRechargeBean = new RechargeBean();
				jsonObj = jsonObjs.getJSONObject(i);

				mRechargeBean.setFirst(jsonObj.getBoolean("first"));

				mRechargeBean.setFirstMultiple((float) jsonObj
						.getDouble("firstMultiple"));

				mRechargeBean.setBeforeprice((float) jsonObj
						.getDouble("beforeprice"));

				mRechargeBean.setPrice((float) jsonObj.getDouble("price"));

				mRechargeBean.setMultiple((float) jsonObj
						.getDouble("multiple"));

				mRechargeBean.setDiamond(jsonObj.getInt("diamond"));

				mRechargeBean.setOpenJin(jsonObj.getBoolean("openJin"));

				mRechargeBean.setOpenYin(jsonObj.getBoolean("openYin"));

				allRechargeBean.add(mRechargeBean);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return allRechargeBean;

	}

}
