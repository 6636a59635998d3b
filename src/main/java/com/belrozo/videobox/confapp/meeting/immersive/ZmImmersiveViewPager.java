package com.belrozo.videobox.confapp.meeting.immersive;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.widget.FrameLayout;
import java.io.StringReader;
import org.xmlpull.v1.XmlPullParser;
import us.zoom.androidlib.app.ZMActivity;

/**
 * The video area in the immersive scene: while the host's layout is applied it shows one video unit per unit of the
 * loaded layout (x, y, width and height in pixels of this area; a missing size fills it), optionally locked on its page.
 */
public class ZmImmersiveViewPager extends FrameLayout {
    private boolean locked;
    public ZmImmersiveViewPager(Context context) { super(context); }
    public ZmImmersiveViewPager(Context context, AttributeSet attrs) { super(context, attrs); }
    public void applyView(ZMActivity activity) {
        removeAllViews();
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(new StringReader(ZmImmersiveMgr.getInstance().getDataMgr().layoutXml));
            for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG && "unit".equals(p.getName())) {
                    LayoutParams lp = new LayoutParams(attr(p, "width", LayoutParams.MATCH_PARENT), attr(p, "height", LayoutParams.MATCH_PARENT));
                    lp.leftMargin = attr(p, "x", 0);
                    lp.topMargin = attr(p, "y", 0);
                    View unit = new View(getContext());
                    unit.setBackgroundColor(Color.DKGRAY);
                    addView(unit, lp);
                }
            }
        } catch (Exception e) {
            // the units read before a bad value stay placed
        }
        setVisibility(View.VISIBLE);
    }
    private static int attr(XmlPullParser p, String name, int missing) {
        String value = p.getAttributeValue(null, name);
        return value == null ? missing : Integer.parseInt(value);
    }
    public void destroyView() { removeAllViews(); setVisibility(View.GONE); }
    public void lockImmersiveGalleryView(boolean lock) { locked = lock; }
    public boolean isLocked() { return locked; }
}
