package us.zoom.androidlib.utils;

// Stand-in for the meeting SDK's vendor UI library accessibility helpers (us.zoom.androidlib).
import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

public final class ZmAccessibilityUtils {
    private ZmAccessibilityUtils() { }
    public static boolean isSpokenFeedbackEnabled(Context c) {
        AccessibilityManager am = c == null ? null : (AccessibilityManager) c.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }
    public static void announceForAccessibilityCompat(View view, CharSequence text) { if (view != null) view.announceForAccessibility(text); }
}
