/*
 * Binds the activity's tab strip and view pager fields to views found by id under a root view, and
 * nulls them again in unbind. The one-argument constructor searches the window's decor view. Each
 * lookup throws when the id is absent or the view has another type.
 */
package com.talnenia.connect.views.content;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chirm.connect.R;
import com.google.android.material.tabs.TabLayout;

public final class ContentActivity_ViewBinding implements Unbinder {
    private ContentActivity target;

    public ContentActivity_ViewBinding(ContentActivity target) {
        // The decor view holds the layout only after setContentView, so this constructor must run
        // after the content view is set.
        this(target, target.getWindow().getDecorView());
    }

    public ContentActivity_ViewBinding(ContentActivity target, View source) {
        this.target = target;
        target.contentTab = Utils.findRequiredViewAsType(source, R.id.contentTab, "field 'contentTab'", TabLayout.class);
        target.contentviewPager = Utils.findRequiredViewAsType(source, R.id.contentviewPager, "field 'contentviewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        ContentActivity target = this.target;
        if (target == null) {
            // The first unbind nulls target, so a second call fails here instead of passing
            // unnoticed.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.contentTab = null;
        target.contentviewPager = null;
    }
}
