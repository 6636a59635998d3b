package us.zoom.androidlib.utils;

// Stand-in for the meeting SDK's vendor UI library network helper (us.zoom.androidlib).
// Types: 0 none, 1 Wi-Fi, 2 mobile 2G, 3 mobile 3G/4G, 4 Ethernet.
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ZmNetworkUtils {
    private ZmNetworkUtils() { }
    public static int getDataNetworkType(Context context) {
        if (context == null) return 0;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return 0;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI: return 1;
            case ConnectivityManager.TYPE_ETHERNET: return 4;
            case ConnectivityManager.TYPE_MOBILE:
                int sub = info.getSubtype();
                return sub <= 2 || sub == 4 || sub == 7 || sub == 11 ? 2 : 3;
            default: return 0;
        }
    }
}
