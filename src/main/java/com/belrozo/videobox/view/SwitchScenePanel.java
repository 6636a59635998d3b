package com.belrozo.videobox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The bar that switches between the meeting's video scenes (it is hidden while the immersive scene shows). */
public class SwitchScenePanel extends LinearLayout {
    public SwitchScenePanel(Context context) { super(context); }
    public SwitchScenePanel(Context context, AttributeSet attrs) { super(context, attrs); }
}
