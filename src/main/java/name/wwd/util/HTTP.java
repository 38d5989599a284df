/*
 * Thin wrapper over HttpURLConnection used by the other network classes. Both request kinds open a
 * connection with the shared timeouts, encode parameters as UTF-8 form text and read the whole
 * answer as a UTF-8 string. Failures never throw to the caller: GET reports them as code -1, and
 * POST reports them as null. The timeouts are public static fields, so a change affects every
 * later request.
 */
package name.wwd.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 基础网络请求：GET 返回 {状态码, 内容}，POST 返回成功时的内容，失败为 null。
 */
public class HTTP {
	public static int connectTimeout = 5000;
	public static int readTimeout = 10000;

	/**
	 * GET 请求，参数拼在地址后面
	 * 
	 * @return {状态码(int), 内容(String)}，连不上时为 {-1, ""}
	 */
	public static Object[] GET(String url, Map<String, String> params) {
		String query = encode(params);
		// The query is joined with ? or & depending on whether the address already has one; for
		// example "a?x=1" with {y: 2} becomes "a?x=1&y=2".
		if (query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		try {
			HttpURLConnection conn = open(url);
			int code = conn.getResponseCode();
			// Codes of 400 and above are read from the error stream so that the caller still gets
			// the server's error text with the code; a null stream reads as "".
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			return new Object[] { code, read(in) };
		} catch (Exception e) {
			e.printStackTrace();
			return new Object[] { -1, "" };
		}
	}

	/** POST 表单参数，返回 200 时的内容，否则 null */
	public static String POST(String url, HashMap<String, String> params) {
		return post(url, encode(params), "application/x-www-form-urlencoded; charset=utf-8");
	}

	/** flag 不为 0 时参数以文本（JSON 对象）发送 */
	public static String POST(String url, HashMap<String, String> params, int flag) {
		if (flag == 0) {
			return POST(url, params);
		}
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Null values are sent as empty strings, matching the form encoding.
				json.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
		} catch (Exception e) {
			return null;
		}
		return post(url, json.toString(), "text/plain; charset=utf-8");
	}

	private static String post(String url, String body, String type) {
		try {
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", type);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any status other than 200, other 2xx codes included, counts as failure, and the body
			// is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return read(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		return conn;
	}

	private static String read(InputStream in) throws Exception {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/** 参数按表单格式编码，值为 null 时当作空串 */
	static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// Null parameters give an empty string, which GET treats as having no query.
		if (params == null) {
			return "";
		}
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// The separator goes before every pair except the first, so {a: 1, b: 2} gives
				// "a=1&b=2" in map order.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
