/*
 * Polls the running app processes every ten seconds on a background thread and reports any package
 * not seen in the previous poll to a static NewProcessCaller, which decides whether to flag it.
 * Two maps keyed by uid text followed by package name hold the state: runningMap holds the current
 * poll, with each entry marked "0" or "1", and cacheMap holds a copy of the previous poll.
 * onCreate fills both maps before any polling starts, so apps already running then are never
 * reported as new. onStart starts the polling thread if none is alive, and onDestroy ends its
 * loop. A key marked "1" keeps that mark while its process runs, and the caller's isVirus is
 * called for it on every poll.
 */
package com.misarel.acsdk.api;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.misarel.av.util.LogS;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

//此服务用于监控外挂程序
public class ProcessMonitorService extends Service {

	private static final String SAFEPRO = "0";
	private static final String VIRUSPRO = "1";
	/**
	 * Current poll; entries for processes that stopped are dropped when getRunningProcess clears
	 * the map.
	 */
	private Map<String, String> runningMap = new HashMap<String, String>();
	/**
	 * Previous poll, rebuilt as a copy of runningMap by writeAppCache after each poll.
	 */
	private Map<String, String> cacheMap = new HashMap<String, String>();
	private Context ctx;
	private List<RunningAppProcessInfo> rapps;
	/**
	 * Static, so it is shared by every instance. While it is null, new processes are only logged
	 * and never marked "1".
	 */
	private static NewProcessCaller caller;
	private Set<String> simHashList = new HashSet<String>();
	private Set<String> pHashList = new HashSet<String>();
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		init(this);
	}
	
	private void init(Context ctx) {
		this.ctx = ctx;
		getRunningProcess();
		updateCache();
		
	}
	
	public static void setProcessCaller(NewProcessCaller pcaller) {
		caller = pcaller;
	}
	
	@SuppressWarnings("deprecation")
	private void getRunningProcess() {
		// On the first call rapps is null, so there is nothing to clear.
		if(rapps != null && !rapps.isEmpty()) {
			runningMap.clear();
		}
		int uid = 0;
		final ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		rapps = am.getRunningAppProcesses();
		for(RunningAppProcessInfo appProcessInfo : rapps) {
			uid = appProcessInfo.uid;
			for (String pkgName : appProcessInfo.pkgList) {
				// There is no separator: uid 10057 with package "com.example.game" gives
				// "10057com.example.game". A process that lists several packages gives one key per
				// package.
				String key = String.valueOf(uid) + pkgName;
				// Every key starts as "0" here. Marks of "1" are restored afterwards by
				// updateCache from cacheMap.
				if(!runningMap.containsKey(key)) {
					runningMap.put(key, SAFEPRO);
				}
			}
		}
	}

	private volatile Boolean threadRunning = true;
	private Thread scanThread;
	
	private void startScanRunningApp() {
		scanThread = new Thread() {
			@Override
			public void run() {
				try {
					while(threadRunning) {
						LogS.d("thread", "process monitor is well running ...");
						int uid = 0;
						// The sleep comes first, so the first comparison runs ten seconds after
						// start, against the cache built in onCreate.
						Thread.sleep(10000);
						getRunningProcess();
						for(Map.Entry<String, String> entry : cacheMap.entrySet()) {
							LogS.d("cache app ", entry.getKey() + "--->" + entry.getValue());
						}
						for(RunningAppProcessInfo appProcessInfo : rapps) {
							uid = appProcessInfo.uid;
							for (String pkgName : appProcessInfo.pkgList) {
								String key = String.valueOf(uid) + pkgName;
								LogS.d("running app", pkgName);
								// The key is new since the last poll. Only here is findNewProcess
								// consulted; a true result marks the key "1", which updateCache
								// copies into cacheMap, so later polls take the else branch.
								if(!cacheMap.containsKey(key)) {
									LogS.d(" new ", pkgName);
									if(caller != null) {
										if(caller.findNewProcess(pkgName)) {
											LogS.d("test", "发现外挂" + pkgName);
											runningMap.put(key, VIRUSPRO);
										}
									}
								} else {
									// The key was flagged earlier and is still running, so isVirus
									// is called again on every poll for as long as the process
									// runs.
									if(cacheMap.get(key).equals(VIRUSPRO)) {
										LogS.d("test", "发现外挂" + pkgName + "仍在运行");
										if(caller != null) {
											caller.isVirus(pkgName);
										}
									}
								}
							}
						}
						updateCache();
					}
				} catch (Exception e) {
					StringWriter sw = new StringWriter();
		            PrintWriter pw = new PrintWriter(sw, true);
		            e.printStackTrace(pw);
		            pw.flush();
		            sw.flush();
		            LogS.d("error", sw.toString());
				}
			}
		};
		scanThread.start();
	}
	
	private void updateCache() {
		Iterator<String> keys = cacheMap.keySet().iterator();
    	while(keys.hasNext()) {
    		String key = keys.next();
    		// Carries the "1" mark from the previous poll onto keys that are still running,
    		// because getRunningProcess reset them to "0". Marks for stopped processes are
    		// dropped.
    		if(cacheMap.get(key).equals(VIRUSPRO) && runningMap.containsKey(key)) {
    			runningMap.put(key, VIRUSPRO);
    		}
    	}
    	writeAppCache(runningMap);
	}
	
	private void writeAppCache(Map<String, String> map) {
		Iterator<String> keys = map.keySet().iterator();
    	// Entries are copied rather than the map shared, so that the next clear of runningMap
    	// leaves the previous poll intact.
    	cacheMap.clear();
    	while (keys.hasNext()) {
			String key = keys.next();
			cacheMap.put(key, map.get(key));
		}
	}
	
	@Override
	public void onDestroy() {
		LogS.d("ProcessMonitorService", "stop !");
		// Only one polling thread runs (see onStart). This flag stops it once its current sleep
		// ends.
		threadRunning = false;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// 服务被多次启动时只保留一个轮询线程
		if (scanThread == null || !scanThread.isAlive()) {
			startScanRunningApp();
		}
	}
}
