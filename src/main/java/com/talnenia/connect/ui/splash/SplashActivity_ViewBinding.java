/*
 * Fills SplashActivity's appName and app_logo_image from source by id through ButterKnife's Utils.
 * unbind nulls them once and throws IllegalStateException if called again.
 */
package com.talnenia.connect.ui.splash;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chirm.connect.R;
import com.talnenia.connect.customviews.BoldTextView;

public final class SplashActivity_ViewBinding implements Unbinder {
    private SplashActivity target;

    public SplashActivity_ViewBinding(SplashActivity target, View source) {
        this.target = target;
        // The appName view must be a BoldTextView in the layout, or the lookup throws.
        target.appName = Utils.findRequiredViewAsType(source, R.id.appName, "field 'appName'", BoldTextView.class);
        target.app_logo_image = Utils.findRequiredViewAsType(source, R.id.app_logo_image, "field 'app_logo_image'", ImageView.class);
    }

    @Override
    public void unbind() {
        SplashActivity target = this.target;
        // A second unbind finds target already null and throws rather than clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.appName = null;
        target.app_logo_image = null;
    }
}
