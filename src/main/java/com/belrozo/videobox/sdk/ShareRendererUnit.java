/*
 * Tracks a share renderer's state: an id unique in the process, the unit info, the current share
 * source, the last GL view size and the visible region. onCreate and onDestroy bracket its life,
 * and onDestroy also clears the share source.
 */
package com.belrozo.videobox.sdk;

import com.belrozo.videobox.confapp.RendererUnitInfo;

/** The unit that shows a share in a custom meeting UI: its share source, rectangle and visible region. */
public class ShareRendererUnit implements RenderUnit {
    private static long nextId = 1;
    /**
     * Ids count up from 1, one per instance: the first unit gets 1 and the second gets 2.
     */
    private final long rendererInfo = nextId++;
    private RendererUnitInfo info;
    private long shareSource;
    private int glHeight, glWidth;
    private final int[] region = new int[4];
    private boolean created;

    public ShareRendererUnit(RendererUnitInfo info) { this.info = info; }
    public void onCreate() { created = true; }
    public void onDestroy() { created = false; shareSource = 0; }
    public boolean isCreated() { return created; }
    public void setShareSource(long source) { shareSource = source; }
    public long getShareSource() { return shareSource; }
    public long getRendererInfo() { return rendererInfo; }
    public RendererUnitInfo getUnitInfo() { return info; }
    public void updateUnitInfo(RendererUnitInfo info, int viewportHeight, int viewportWidth) { this.info = info; }
    @Override
    public void onGLViewSizeChanged(int height, int width) { glHeight = height; glWidth = width; }
    public void setShareRegion(int x, int y, int width, int height) { region[0] = x; region[1] = y; region[2] = width; region[3] = height; }
    /**
     * Returns a copy in x, y, width, height order, so callers cannot change the stored region.
     */
    public int[] getShareRegion() { return region.clone(); }
}
