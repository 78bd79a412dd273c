// Stand-in for the base SDK's device info helpers: a small working replacement. Values come from Build,
// Settings, PackageManager, ActivityManager, DisplayMetrics and BatteryManager; the rest is "unknown" or "".
package com.fun.sdk.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.fun.sdk.base.FunSdk;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

public final class DeviceUtils {

    private static final String UNKNOWN = "unknown";
    private static DeviceInfo sInfo;

    private DeviceUtils() {
    }

    public static class DeviceInfo {
        public String deviceId = "";
        public String androidId = "";
        public String imei = "";
        public String gaid = "";
        public String clientIP = "";
        public String outClientIP = "";
        public String os = "android";
        public String deviceType = Build.MODEL;
        public String cpuMaxFreqKHz = UNKNOWN;
        public String cpuType = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : UNKNOWN;
        public String gpuType = UNKNOWN;
        public String deviceLevel = UNKNOWN;
        public String graphicsAPI = UNKNOWN;
        public String networkInfo = UNKNOWN;
        public boolean isRoot = new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    /** Built once the app context is known, then cached. */
    public static synchronized DeviceInfo getDeviceInfo() {
        if (sInfo != null) {
            return sInfo;
        }
        DeviceInfo info = new DeviceInfo();
        Context ctx = FunSdk.getAppContext();
        if (ctx == null) {
            return info;
        }
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        info.androidId = androidId != null ? androidId : "";
        info.deviceId = info.androidId;
        info.clientIP = localIp();
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo net = cm != null ? cm.getActiveNetworkInfo() : null;
            String type = net != null && net.isConnected() ? net.getTypeName() : "none";
            info.networkInfo = type != null ? type.toLowerCase(Locale.ROOT) : UNKNOWN;
        } catch (RuntimeException ignored) {
        }
        sInfo = info;
        return info;
    }

    private static String localIp() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getDeviceLang() {
        return Locale.getDefault().toLanguageTag();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** First install time in milliseconds, 0 when unknown. */
    public static long getAppInstallTs() {
        Context ctx = FunSdk.getAppContext();
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0L;
        }
    }

    public static String getVersionName() {
        Context ctx = FunSdk.getAppContext();
        try {
            String name = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** Battery level in percent, "" when unknown. */
    public static String getBatteryInfo() {
        Context ctx = FunSdk.getAppContext();
        BatteryManager bm = ctx != null ? (BatteryManager) ctx.getSystemService(Context.BATTERY_SERVICE) : null;
        return bm != null ? String.valueOf(bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)) : "";
    }

    public static String getCpuRate() {
        return UNKNOWN;
    }

    /** Available memory in bytes. */
    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo mi = memoryInfo(context);
        return mi != null ? mi.availMem : 0L;
    }

    /** Total memory in bytes. */
    public static long getTotalMemory() {
        ActivityManager.MemoryInfo mi = memoryInfo(null);
        return mi != null ? mi.totalMem : 0L;
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        Context ctx = context != null ? context : FunSdk.getAppContext();
        ActivityManager am = ctx != null ? (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE) : null;
        if (am == null) {
            return null;
        }
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi;
    }

    /** Screen diagonal in inches, e.g. "6.1". */
    public static String getDisplaySize() {
        DisplayMetrics dm = metrics();
        if (dm == null || dm.xdpi <= 0 || dm.ydpi <= 0) {
            return UNKNOWN;
        }
        double w = dm.widthPixels / dm.xdpi;
        double h = dm.heightPixels / dm.ydpi;
        return String.format(Locale.ROOT, "%.1f", Math.sqrt(w * w + h * h));
    }

    /** "widthxheight" in pixels. */
    public static String getResolution() {
        DisplayMetrics dm = metrics();
        return dm != null ? dm.widthPixels + "x" + dm.heightPixels : UNKNOWN;
    }

    private static DisplayMetrics metrics() {
        Context ctx = FunSdk.getAppContext();
        return ctx != null ? ctx.getResources().getDisplayMetrics() : null;
    }

    public static boolean isDeviceEmulate() {
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }
}
