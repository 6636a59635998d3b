package com.belrozo.videobox.view;

import android.content.Context;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import java.util.HashMap;
import java.util.Map;

/**
 * Short in-meeting tips: shown as a toast, one per tag at a time (a new tip of the same tag replaces the old one).
 * The anchor arguments of the tip bubble are kept in the signature; a toast has no anchor.
 */
public final class TipMessageHelper {
    private TipMessageHelper() { }
    private static final Map<String, Toast> SHOWN = new HashMap<>();

    public static void show(FragmentManager fm, String tag, String anchorTag, String text, long durationMs) {
        showTextTip(fm, tag, anchorTag, text, durationMs);
    }
    public static void showTextTip(FragmentManager fm, String tag, String anchorTag, String text, long durationMs) {
        showToast(com.belrozo.videobox.VideoBoxApplication.getNonNullInstance(), tag, text, durationMs);
    }
    public static void showIconTip(Context context, FragmentManager fm, String tag, int anchorId, int messageRes, int iconRes,
                                   int x, int y, long durationMs) {
        showToast(context, tag, context.getString(messageRes), durationMs);
    }
    private static void showToast(Context context, String tag, String text, long durationMs) {
        Toast old = SHOWN.remove(tag);
        if (old != null) old.cancel();
        Toast t = Toast.makeText(context, text, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        t.show();
        SHOWN.put(tag, t);
    }
}
