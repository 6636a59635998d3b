/*
 * Binds twelve fields of the dashboard fragment to views found by id under the fragment's inflated
 * root, and nulls them in unbind. There is no activity constructor, so the caller must pass the
 * root view. A missing id or wrong view type makes the constructor throw IllegalStateException,
 * with the quoted field description in the message.
 */
package com.talnenia.connect.views.dashboard;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chirm.connect.R;
import com.github.islamkhsh.CardSliderViewPager;

public final class DashBoardNewFragment_ViewBinding implements Unbinder {
    /**
     * Non-null only between binding and unbind; unbind uses it to detect a second call.
     */
    private DashBoardNewFragment target;

    public DashBoardNewFragment_ViewBinding(DashBoardNewFragment target, View source) {
        this.target = target;
        // The field name differs from the id: viewPager is looked up by vpUpSelling, so renaming
        // either side needs the other checked.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.vpUpSelling, "field 'viewPager'", CardSliderViewPager.class);
        // Typed RelativeLayout despite the "ll" prefix, so the layout's view with this id must be
        // a RelativeLayout; the same holds for llOnGoingCourses, llRecentlyAddedLive and
        // llCoursesYouMayLike.
        target.llRecentlyAddedVideo = Utils.findRequiredViewAsType(source, R.id.llRecentlyAddedVideo, "field 'llRecentlyAddedVideo'", RelativeLayout.class);
        target.rvVideos = Utils.findRequiredViewAsType(source, R.id.rvVideos, "field 'rvVideos'", RecyclerView.class);
        target.llOnGoingCourses = Utils.findRequiredViewAsType(source, R.id.llOnGoingCourses, "field 'llOnGoingCourses'", RelativeLayout.class);
        target.tvContentCardName = Utils.findRequiredViewAsType(source, R.id.tvContentCardName, "field 'tvContentCardName'", TextView.class);
        target.tvShowAllLive = Utils.findRequiredViewAsType(source, R.id.tvShowAllLive, "field 'tvShowAllLive'", TextView.class);
        target.rvEvents = Utils.findRequiredViewAsType(source, R.id.rvEvents, "field 'rvEvents'", RecyclerView.class);
        target.tvMyEvents = Utils.findRequiredViewAsType(source, R.id.tvMyEvents, "field 'tvMyEvents'", TextView.class);
        // Unlike the other "ll" fields, this one must be a LinearLayout in the layout.
        target.llLiveLectures = Utils.findRequiredViewAsType(source, R.id.llLiveLectures, "field 'llLiveLectures'", LinearLayout.class);
        target.rvLiveLectures = Utils.findRequiredViewAsType(source, R.id.rvLiveLectures, "field 'rvLiveLectures'", RecyclerView.class);
        target.llRecentlyAddedLive = Utils.findRequiredViewAsType(source, R.id.llRecentlyAddedLive, "field 'llRecentlyAddedLive'", RelativeLayout.class);
        target.llCoursesYouMayLike = Utils.findRequiredViewAsType(source, R.id.llCoursesYouMayLike, "field 'llCoursesYouMayLike'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        // Copied to a local so the field can be nulled before the view fields are cleared.
        DashBoardNewFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Dropping these references keeps the destroyed views from being held; fragment code that
        // reads these fields after unbind gets null.
        target.viewPager = null;
        target.llRecentlyAddedVideo = null;
        target.rvVideos = null;
        target.llOnGoingCourses = null;
        target.tvContentCardName = null;
        target.tvShowAllLive = null;
        target.rvEvents = null;
        target.tvMyEvents = null;
        target.llLiveLectures = null;
        target.rvLiveLectures = null;
        target.llRecentlyAddedLive = null;
        target.llCoursesYouMayLike = null;
    }
}
