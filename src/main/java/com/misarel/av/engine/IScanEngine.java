/*
 * Contract for a scan engine: update its detection data, scan one item or run a whole scan, cancel
 * a scan, and report progress as an index, the current item and a total.
 */
package com.misarel.av.engine;

import android.content.Context;

public interface IScanEngine {
	/**
	 * 更新病毒库
	 */
	public int updateVirusFile(Context ctx);
	/**
	 * 根据病毒库扫描所给文件
	 * @param ctx 操作上下文
	 */
	public int executeScan(Context ctx, ScanItem item);
	/**
	 * 执行扫描,通过设置scanmode可设置扫描方式
	 */
	public void  executeScan(Context ctx);
	/**
	 * 取消扫描
	 */
	public void cancelScan(Context ctx);
	/**
	 * 返回已扫描的数量
	 */
	public int getCurrentScanIndex(Context ctx);
	/**
	 * 返回当前正在扫描的文件信息
	 */
	public ScanItem getCurrentScanItem(Context ctx);
	/**
	 * 返回扫描总数
	 */
	public int getTotalScanNumber(Context ctx);
	/**
	 * 返回扫描引擎
	 */
	public IScanner[] getScanners();
}
