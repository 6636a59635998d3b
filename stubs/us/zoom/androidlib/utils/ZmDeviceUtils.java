package us.zoom.androidlib.utils;

// Stand-in for the meeting SDK's vendor UI library device helpers (us.zoom.androidlib).
import android.os.Build;
import us.zoom.androidlib.data.DeviceModelRank;

public final class ZmDeviceUtils {
    private ZmDeviceUtils() { }
    public static String getPreferredCpuABI() { return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : ""; }
    public static DeviceModelRank getDeviceModelRank() {
        int cores = Runtime.getRuntime().availableProcessors();
        return cores >= 8 ? DeviceModelRank.High : cores >= 4 ? DeviceModelRank.Medium : DeviceModelRank.Low;
    }
}
