// Stand-in for BubbleSeekBar (com.xw.repo), which no registry serves: a plain SeekBar (range from android:max),
// whose progress the app reads; no value bubble is drawn.
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class BubbleSeekBar extends SeekBar {

    public BubbleSeekBar(Context context) {
        super(context);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
