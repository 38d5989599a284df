package com.velverel.androidservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.misarel.acsdk.api.ProcessMonitorService;

/**
 * 亮屏、解锁和开机时启动外挂进程监控服务，灭屏时停止。
 */
public class ServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Intent service = new Intent(context, ProcessMonitorService.class);
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			context.stopService(service);
		} else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)
				|| Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			context.startService(service);
		}
	}
}
