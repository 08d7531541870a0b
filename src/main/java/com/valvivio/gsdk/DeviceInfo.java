/*
 * Caches the device id, package name and app version in static fields, so request code can read
 * them without holding an Activity. init must run before any request is built; until then every
 * getter returns an empty string.
 */
package com.valvivio.gsdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Device facts that BasicAPI sends with every request, read once by init.
 */
public class DeviceInfo {
    private static String deviceId = "";
    private static String packageName = "";
    private static String appVersion = "";

    public static void init(Activity activity) {
        deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        packageName = activity.getPackageName();
        try {
            // If the package lookup fails, the trace is printed and appVersion keeps whatever
            // value it had before.
            appVersion = activity.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getAppVersion() {
        return appVersion;
    }
}
