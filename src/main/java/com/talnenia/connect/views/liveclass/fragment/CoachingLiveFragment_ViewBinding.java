/*
 * Attaches three views from a layout to a CoachingLiveFragment's fields through ButterKnife and
 * later detaches them. The constructor looks up each view by id in source and casts it, and unbind
 * nulls the same fields. Unbind may run only once per binding.
 */
package com.talnenia.connect.views.liveclass.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chirm.connect.R;

public final class CoachingLiveFragment_ViewBinding implements Unbinder {
    private CoachingLiveFragment target;

    public CoachingLiveFragment_ViewBinding(CoachingLiveFragment target, View source) {
        this.target = target;
        // Each lookup throws IllegalStateException naming the field if the id is absent from
        // source or the view has a different type.
        target.spinnerBatches = Utils.findRequiredViewAsType(source, R.id.spinnerBatches, "field 'spinnerBatches'", Spinner.class);
        target.rvLiveLectureList = Utils.findRequiredViewAsType(source, R.id.rvLiveLectureList, "field 'rvLiveLectureList'", RecyclerView.class);
        target.ll_empty_live_list = Utils.findRequiredViewAsType(source, R.id.ll_empty_live_list, "field 'll_empty_live_list'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        CoachingLiveFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.spinnerBatches = null;
        target.rvLiveLectureList = null;
        target.ll_empty_live_list = null;
    }
}
