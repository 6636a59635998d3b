/*
 * Binds the viewPager field of AdminDashboardFragment to the CardSliderViewPager with id viewPager
 * in the given view; unbind clears that field and the stored target.
 */
package com.talnenia.connect.admin.views.main.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chirm.connect.R;
import com.github.islamkhsh.CardSliderViewPager;

/** The view binding ButterKnife.bind(fragment, view) looks up for AdminDashboardFragment's @BindView field. */
public final class AdminDashboardFragment_ViewBinding implements Unbinder {
    private AdminDashboardFragment target;

    public AdminDashboardFragment_ViewBinding(AdminDashboardFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is missing or the view is not a
        // CardSliderViewPager, so a layout without it fails at bind time.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", CardSliderViewPager.class);
    }

    @Override
    public void unbind() {
        AdminDashboardFragment target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.viewPager = null;
    }
}
