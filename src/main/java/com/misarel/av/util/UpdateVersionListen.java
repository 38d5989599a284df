/*
 * Callback for VersionHelper results; updateComplete receives one of these codes together with a
 * message.
 */
package com.misarel.av.util;

public interface UpdateVersionListen {

	int UPDATE_SUCCESS = 0, // 更新成功
			UPDATE_FAILD = 1, // 更新失败
			VERSION_NEWEST = 2, // 已经是最新版本
			UPDATE_NET_ERROR = 4, // 更新时网络错误
			REPORT_SUCCESS = 5, // 上报成功
			REPORT_FAILD = 6; // 上报失败

	public void updateComplete(int updateResult, String msg);
}
