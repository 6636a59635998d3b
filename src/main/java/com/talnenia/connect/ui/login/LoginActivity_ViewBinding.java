/*
 * Binds LoginActivity's tvPayment and app_logo_image fields to views found in the given source
 * view, and clears them again in unbind.
 */
package com.talnenia.connect.ui.login;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chirm.connect.R;
import com.talnenia.connect.customviews.RegularTextView;

public final class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;
        // These views are required, so a layout lacking either id fails here, when the binding is
        // made.
        target.tvPayment = Utils.findRequiredViewAsType(source, R.id.tvPayment, "field 'tvPayment'", RegularTextView.class);
        target.app_logo_image = Utils.findRequiredViewAsType(source, R.id.app_logo_image, "field 'app_logo_image'", ImageView.class);
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tvPayment = null;
        target.app_logo_image = null;
    }
}
