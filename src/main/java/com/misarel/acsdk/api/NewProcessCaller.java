package com.misarel.acsdk.api;

/**
 * ProcessMonitorService 的使用者通过 setProcessCaller 传入。
 */
public interface NewProcessCaller {
	/** 发现新进程；返回 true 表示它是外挂。 */
	public boolean findNewProcess(String pkg);

	/** 已判定为外挂的进程仍在运行。 */
	public void isVirus(String pkg);
}
