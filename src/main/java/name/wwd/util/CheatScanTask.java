/*
 * Posts this device's ID, the host package name and CommonUtil.appInfos to each address in
 * CommonUtil.monitor in turn, off the UI thread, stopping at the first address that gives a
 * non-null reply.
 */
package name.wwd.util;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

class CheatScanTask extends AsyncTask<Void, Void, Object> {

	final CheatHandler handler;

	CheatScanTask(CheatHandler handler) {
		super();
		this.handler = handler;
	}

	@Override
	protected Object doInBackground(Void... params) {

		HashMap<String, String> myHashMap = new HashMap<String, String>();
		myHashMap.put("deviceId", CommonUtil.myDiviceID);
		myHashMap.put("nativePackageName", LhzUtil.lhzContext.getPackageName());
		myHashMap.put("data", CommonUtil.appInfos);
		Log.e("data3", "data3" + myHashMap.get("data"));
		// 依次尝试各监控地址，直到有一个返回结果
		for (int i = 0; i < CommonUtil.monitor.length; i++) {
			
			// A null reply moves on to the next address; the task's result is the same whether or
			// not any address answered.
			String backString = HTTPWaiGua.getInstance().POST(
					CommonUtil.monitor[i], myHashMap);
			if (backString != null) {
				break;
			}

		
		}

		return "";
	}

}
