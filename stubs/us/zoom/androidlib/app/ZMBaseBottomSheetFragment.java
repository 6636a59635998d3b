package us.zoom.androidlib.app;

// Stand-in for the meeting SDK's vendor UI library bottom sheet base (us.zoom.androidlib): a material bottom sheet whose
// content view comes from onGetContentView.
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.FragmentManager;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public abstract class ZMBaseBottomSheetFragment extends BottomSheetDialogFragment {
    protected abstract View onGetContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onGetContentView(inflater, container, savedInstanceState);
    }
    public static boolean shouldShow(FragmentManager fm, String tag, Bundle args) { return ZMDialogFragment.shouldShow(fm, tag, args); }
    public static void dismiss(FragmentManager fm, String tag) { ZMDialogFragment.dismiss(fm, tag); }
}
