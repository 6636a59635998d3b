package us.zoom.androidlib.app;

// Stand-in for the meeting SDK's vendor UI library dialog fragment base (us.zoom.androidlib).
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class ZMDialogFragment extends DialogFragment {
    /** True when no fragment with this tag is shown, or the shown one has other arguments (it is then removed). */
    public static boolean shouldShow(FragmentManager fm, String tag, Bundle args) {
        if (fm == null) return false;
        Fragment old = fm.findFragmentByTag(tag);
        if (old == null) return true;
        if (sameArgs(old.getArguments(), args)) return false;
        if (old instanceof DialogFragment) ((DialogFragment) old).dismissAllowingStateLoss();
        else fm.beginTransaction().remove(old).commitNowAllowingStateLoss();
        return true;
    }
    static boolean sameArgs(Bundle a, Bundle b) {
        if (a == null || b == null) return a == b;
        if (!a.keySet().equals(b.keySet())) return false;
        for (String k : a.keySet()) {
            Object x = a.get(k), y = b.get(k);
            if (x == null ? y != null : !x.equals(y)) return false;
        }
        return true;
    }
    public Dialog createEmptyDialog() { return new Dialog(requireContext()); }
    public boolean isShowing() { Dialog d = getDialog(); return d != null && d.isShowing(); }
    public static void dismiss(FragmentManager fm, String tag) {
        Fragment f = fm == null ? null : fm.findFragmentByTag(tag);
        if (f instanceof DialogFragment) ((DialogFragment) f).dismissAllowingStateLoss();
    }
}
