/*
 * Computes a near-square video grid from the scene manager's video count, capped by a configurable
 * maximum. The result is kept in the public columns and rows fields of a lazily created singleton,
 * with both dimensions at least 2.
 */
package com.belrozo.videobox.sdk;

import com.belrozo.videobox.confapp.component.ZMConfComponentMgr;
import com.belrozo.videobox.view.video.AbsVideoSceneMgr;

import us.zoom.androidlib.util.ZMLog;

public class VideoLayoutHelper {
    private static volatile VideoLayoutHelper instance;
    private static final String LOG_TAG = "SDKVideoLayoutHelper";
    /**
     * The defaults give a 2 by 2 grid for 4 videos. calculateLayout updates these fields only when
     * a scene manager is available.
     */
    public int columns = 2;
    public int rows = 2;
    public int maxVideos = 4;

    private VideoLayoutHelper() {
    }
    public static synchronized VideoLayoutHelper getInstance() {
        if (instance == null) {
            instance = new VideoLayoutHelper();
        }

        return instance;
    }
    public void setMaxVideos(int maxVideos) {
        // Only 5 through 24 are accepted and anything else is ignored, so once raised, the maximum
        // cannot be set back to its default of 4 here.
        if (maxVideos > 4 && maxVideos < 25) {
            this.maxVideos = maxVideos;
        }

    }
    public int getMaxVideos() {
        return this.maxVideos;
    }

    public void calculateLayout() {
        AbsVideoSceneMgr absVideoSceneMgr = ZMConfComponentMgr.getInstance().getAbsVideoSceneMgr();
        if (absVideoSceneMgr != null) {
            int totalVideos = absVideoSceneMgr.getTotalVideoCount();
            // For example, 10 videos with a maximum of 16 gives shouldShow 10, columns
            // floor(sqrt(10)) = 3 and rows 10/3 = 3, which is raised to 4 below, making a 3 by 4
            // grid.
            int shouldShow = Math.min(this.maxVideos, totalVideos);
            this.columns = (int)Math.sqrt(shouldShow);
            // Zero videos makes the square root 0. Columns then falls back to 2, which avoids
            // dividing by zero; rows becomes 0 and is later raised to 2.
            if (this.columns == 0) {
                this.columns = 2;
                ZMLog.i("SDKVideoLayoutHelper", "[calculateSDKLayout] defaultColumns = 0 error");
            }

            this.rows = shouldShow / this.columns;
            // An extra row is added when the grid has fewer cells than videos to show.
            if (this.columns * this.rows < shouldShow) {
                ++this.rows;
            }

            // Clamping comes after rows are computed, so one video yields columns 1 and rows 1,
            // and both are then raised to 2.
            if (this.columns < 2) {
                this.columns = 2;
            }

            if (this.rows < 2) {
                this.rows = 2;
            }

        }
    }
}
