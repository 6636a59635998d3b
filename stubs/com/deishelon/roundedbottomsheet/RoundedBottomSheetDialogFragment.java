// Stand-in for RoundedBottomSheetDialogFragment (com.deishelon.roundedbottomsheet), which no registry serves:
// a Material BottomSheetDialogFragment whose sheet has rounded top corners (theme in res/values/stubs_ui_styles.xml).
package com.deishelon.roundedbottomsheet;

import com.chirm.connect.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class RoundedBottomSheetDialogFragment extends BottomSheetDialogFragment {
    @Override
    public int getTheme() {
        return R.style.StubsUiRoundedBottomSheetDialog;
    }
}
