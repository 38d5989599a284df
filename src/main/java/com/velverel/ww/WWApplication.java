package com.velverel.ww;

import android.app.Application;

public class WWApplication extends Application {
    @Override
    public void onCreate() {
        // Only calls super, so startup matches the default Application.
        super.onCreate();
    }

}
