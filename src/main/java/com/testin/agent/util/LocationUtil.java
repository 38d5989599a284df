package com.testin.agent.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 设备最后一次知道的位置；没有位置或没有定位权限时经纬度为 0。
 */
public class LocationUtil {

    private Location location;

    private LocationUtil(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                Location last = lm.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (Exception e) {
            // 没有定位权限
        }
    }

    public static LocationUtil getInstance(Context context) {
        return new LocationUtil(context);
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }
}
