/*
 * Finds the progress animation and status text views inside a ZoomCallActivity's layout and
 * assigns them to the activity's fields; unbind later sets both fields back to null and throws if
 * called a second time.
 */
package com.talnenia.connect.zoom;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.chirm.connect.R;

public final class ZoomCallActivity_ViewBinding implements Unbinder {
  private ZoomCallActivity target;

  public ZoomCallActivity_ViewBinding(ZoomCallActivity target) {
    // Searches from the window's decor view, so the activity's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ZoomCallActivity_ViewBinding(ZoomCallActivity target, View source) {
    this.target = target;

    target.llMeetingProgress = Utils.findRequiredViewAsType(source, R.id.llMeetingProgress, "field 'llMeetingProgress'", LottieAnimationView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
  }

  @Override
  public void unbind() {
    ZoomCallActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llMeetingProgress = null;
    target.tvStatus = null;
  }
}
