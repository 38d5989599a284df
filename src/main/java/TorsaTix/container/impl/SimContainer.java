/*
 * Creates the shared NeoContext when the first container is built, and lazily gives each container
 * one NetStream bound to the "server" value of the global config.
 */
package TorsaTix.container.impl;

import TorsaTix.skeleton.NetStream;

import android.content.Context;

/**
 * 插件容器：没有 NeoContext 时建立它，并且只在这时注册一次 CrashHandler；给出发往全局配置 "server" 地址的 NetStream。
 */
public class SimContainer {
    private NetStream netStream;

    public SimContainer(Context ctx, ClassLoader classLoader) {
        // Locking on the class means two containers built at the same time still create a single
        // NeoContext and install the exception handler only once.
        synchronized (SimContainer.class) {
            if (NeoContext.i == null) {
                NeoContext.i = new NeoContext(ctx);
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(NeoContext.i.getContext()));
            }
        }
    }

    public synchronized NetStream getNetStream() {
        if (netStream == null) {
            // The server address is read only when the stream is first created. A later config
            // update takes effect only after clean() drops the cached stream.
            netStream = new NetStream(NeoContext.i.getGlobalConfig().optString(NeoContext.KEY_SERVER));
        }
        return netStream;
    }

    public synchronized void clean() {
        // The next getNetStream call builds a new stream from the current global config.
        netStream = null;
    }
}
