package us.zoom.androidlib.utils;

// Stand-in for the meeting SDK's vendor UI library dialog helpers (us.zoom.androidlib).
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public final class ZmDialogUtils {
    private ZmDialogUtils() { }
    public static void dismissWaitingDialog(FragmentManager fm, String tag) {
        if (fm == null) return;
        Fragment f = fm.findFragmentByTag(tag);
        if (f instanceof DialogFragment) ((DialogFragment) f).dismissAllowingStateLoss();
    }
}
