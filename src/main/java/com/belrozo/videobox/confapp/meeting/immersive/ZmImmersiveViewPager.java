package com.belrozo.videobox.confapp.meeting.immersive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import us.zoom.androidlib.app.ZMActivity;

/** The video area in the immersive scene: shown while the host's layout is applied, optionally locked on its page. */
public class ZmImmersiveViewPager extends FrameLayout {
    private boolean applied, locked;
    public ZmImmersiveViewPager(Context context) { super(context); }
    public ZmImmersiveViewPager(Context context, AttributeSet attrs) { super(context, attrs); }
    public void applyView(ZMActivity activity) { applied = true; setVisibility(View.VISIBLE); }
    public void destroyView() { applied = false; setVisibility(View.GONE); }
    public void lockImmersiveGalleryView(boolean lock) { locked = lock; }
    public boolean isApplied() { return applied; }
    public boolean isLocked() { return locked; }
}
