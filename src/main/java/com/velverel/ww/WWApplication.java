/*
 * At process start, sets up a crash-reporting agent with the app context, a key, a channel string
 * and the screen size, then installs its handler for uncaught exceptions.
 */
package com.velverel.ww;

import android.app.Application;

import com.testin.agent.crash.AgentConfig;
import com.testin.agent.crash.CrashHandler;
import com.testin.agent.model.DeviceInfo;

public class WWApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // 启动崩溃上报：设置 AgentConfig，把 CrashHandler 设为默认的未捕获异常处理器
        AgentConfig.context = this;
        AgentConfig.appContext = getApplicationContext();
        AgentConfig.config = new AgentConfig("YOUR_APP_KEY", "uc");
        // Read once in onCreate, so these values match the orientation at launch.
        DeviceInfo.screenWidth = getResources().getDisplayMetrics().widthPixels;
        DeviceInfo.screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Set last, after every AgentConfig and DeviceInfo field is filled, so the handler never
        // sees them empty.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(this));
    }

}
