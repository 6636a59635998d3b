/*
 * Binds a ZoomRecurringActivity's progress animation and meeting status text view to its fields by
 * id, then releases them on unbind, which may run only once per binding.
 */
package com.talnenia.connect.zoom;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.chirm.connect.R;

public final class ZoomRecurringActivity_ViewBinding implements Unbinder {
  private ZoomRecurringActivity target;

  public ZoomRecurringActivity_ViewBinding(ZoomRecurringActivity target) {
    // Uses the decor view as the search root; each required lookup fails if its id is absent
    // there.
    this(target, target.getWindow().getDecorView());
  }

  public ZoomRecurringActivity_ViewBinding(ZoomRecurringActivity target, View source) {
    this.target = target;

    target.llMeetingProgress = Utils.findRequiredViewAsType(source, R.id.llMeetingProgress, "field 'llMeetingProgress'", LottieAnimationView.class);
    target.tvMeetingStatus = Utils.findRequiredViewAsType(source, R.id.tvMeetingStatus, "field 'tvMeetingStatus'", TextView.class);
  }

  @Override
  public void unbind() {
    ZoomRecurringActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes any later unbind throw.
    this.target = null;

    target.llMeetingProgress = null;
    target.tvMeetingStatus = null;
  }
}
