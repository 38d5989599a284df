/*
 * Holds the remote settings for cheat detection and for the tooltip texts, starting from
 * WaiGuaBean defaults. load tries each address in order and applies the first one that answers 200
 * with usable JSON. apply builds a fresh bean from the defaults plus the reply, copies the tooltip
 * values into the flat public fields and replaces CommonUtil.UdcUrls with the udc hosts. Readers
 * of the flat fields see new values only after load has returned true.
 */
package name.wwd.util;

import com.velverel.initerzhan.bean.WaiGuaBean;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 外挂检测配置。字段初值取自 WaiGuaBean 的默认值；load() 从 CommonUtil.WaiGuaUrls
 * 中第一个有应答的地址取配置：
 * {"scanLevel":4, "isMonitor":true, "tooltip":{WaiGuaBean.Tooltip 的字段},
 *  "udc":{"id":1, "master":"主机[:端口]", "slave1":"主机:端口", "slave2":"主机:端口"},
 *  "blackList":["外挂名或包名", ...], "whiteList":["包名", ...]}
 * 缺少的项保持默认值。
 */
public class HTTPWaiGua {
	private static final HTTPWaiGua instance = new HTTPWaiGua();

	/**
	 * apply replaces this with a new bean and never edits it in place, so a caller holding the old
	 * bean keeps a consistent copy.
	 */
	public WaiGuaBean waiguaBean = new WaiGuaBean();
	public String kefuphone = waiguaBean.tooltip.kefuphone;// 客服电话
	public String kefuweixin = waiguaBean.tooltip.kefuqq;// 客服QQ/微信
	public String notice = waiguaBean.tooltip.notice;// 公告
	public String strategy = waiguaBean.tooltip.strategy;// 游戏攻略
	public String rechargeListUrl = waiguaBean.tooltip.rechargeListUrl;// 充值产品列表
	public int dangqian = waiguaBean.tooltip.dangqian;// 当前显示的公告
	/**
	 * Stays null until a reply carries a blackList, unlike whiteStrs, which starts empty; readers
	 * must allow for null.
	 */
	public String[] blackStrs = null;// 外挂黑名单
	public String[] whiteStrs = new String[0];// 白名单包名

	private HTTPWaiGua() {
	}

	public static HTTPWaiGua getInstance() {
		return instance;
	}

	/**
	 * 取外挂检测配置（联网，不要在主线程调用），在 LhzUtil.checkbangbang 之前调用
	 * 
	 * @return 是否取到配置
	 */
	public boolean load() {
		for (int i = 0; i < CommonUtil.WaiGuaUrls.length; i++) {
			Object[] back = HTTP.GET(CommonUtil.WaiGuaUrls[i], null);
			// A failed connection reports -1, and any code other than 200 moves on to the next
			// address.
			if ((Integer) back[0] != HttpURLConnection.HTTP_OK) {
				continue;
			}
			try {
				apply(new JSONObject((String) back[1]));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private void apply(JSONObject json) throws Exception {
		// Because this starts from a new bean, keys missing from the reply fall back to defaults,
		// not to values from an earlier load.
		WaiGuaBean bean = new WaiGuaBean();
		bean.scanLevel = json.optInt("scanLevel", bean.scanLevel);
		bean.isMonitor = json.optBoolean("isMonitor", bean.isMonitor);
		JSONObject tooltipJson = json.optJSONObject("tooltip");
		if (tooltipJson != null) {
			WaiGuaBean.Tooltip tip = bean.tooltip;
			tip.rechargeListUrl = tooltipJson.optString("rechargeListUrl", tip.rechargeListUrl);
			tip.kefuphone = tooltipJson.optString("kefuphone", tip.kefuphone);
			tip.kefuqq = tooltipJson.optString("kefuqq", tip.kefuqq);
			tip.notice = tooltipJson.optString("notice", tip.notice);
			tip.strategy = tooltipJson.optString("strategy", tip.strategy);
			tip.mmpayOpen = tooltipJson.optBoolean("mmpayOpen", tip.mmpayOpen);
			tip.suportHost = tooltipJson.optString("suportHost", tip.suportHost);
			tip.suportPost = tooltipJson.optInt("suportPost", tip.suportPost);
			tip.dangqian = tooltipJson.optInt("dangqian", tip.dangqian);
			tip.id = tooltipJson.optInt("id", tip.id);
		}
		JSONObject udcJson = json.optJSONObject("udc");
		if (udcJson != null) {
			bean.udc.id = udcJson.optInt("id", bean.udc.id);
			bean.udc.master = udcJson.optString("master", bean.udc.master);
			bean.udc.slave1 = udcJson.optString("slave1", bean.udc.slave1);
			bean.udc.slave2 = udcJson.optString("slave2", bean.udc.slave2);
		}
		waiguaBean = bean;
		kefuphone = bean.tooltip.kefuphone;
		kefuweixin = bean.tooltip.kefuqq;
		notice = bean.tooltip.notice;
		strategy = bean.tooltip.strategy;
		rechargeListUrl = bean.tooltip.rechargeListUrl;
		dangqian = bean.tooltip.dangqian;
		// Each list is replaced only when it is present; an absent list keeps whatever an earlier
		// load set.
		if (json.has("blackList")) {
			blackStrs = strings(json.getJSONArray("blackList"));
		}
		if (json.has("whiteList")) {
			whiteStrs = strings(json.getJSONArray("whiteList"));
		}
		// The three udc hosts become the login addresses in the order master, slave1, slave2; when
		// the reply has no udc block, the default hosts are used.
		CommonUtil.UdcUrls = new String[] { bean.udc.master, bean.udc.slave1, bean.udc.slave2 };
	}

	private static String[] strings(JSONArray arr) throws Exception {
		String[] strs = new String[arr.length()];
		for (int i = 0; i < strs.length; i++) {
			strs[i] = arr.getString(i);
		}
		return strs;
	}

	/** 上报外挂记录等：POST 表单，返回 200 时的内容，否则 null */
	public String POST(String url, HashMap<String, String> params) {
		return HTTP.POST(url, params);
	}
}
