/*
 * Drives a group video render surface's GL callbacks. Each callback is forwarded to an overridable
 * hook. Only while the SDK conference app exists and is not being cleaned up does a callback also
 * call nativeGLRun for the group index. release queues a nativeGLRun on the GL thread, stops
 * render requests and notifies VideoRendererRegistry. stopRenderAfterRun releases, requests a
 * frame and increments SessionCounter once. The next ready GL callback, or
 * beforeGLContextDestroyed, decrements the counter and clears the pending flag, so this renderer
 * never holds more than one increment at a time.
 */
package com.belrozo.videobox.sdk;

import android.opengl.GLSurfaceView;

import com.belrozo.videobox.mainboard.Mainboard;
import com.belrozo.videobox.view.video.GLTextureView;
import com.belrozo.videobox.view.video.RenderView;
import com.belrozo.videobox.view.video.VideoRenderer;
import com.belrozo.videobox.view.video.VideoRendererRegistry;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import us.zoom.androidlib.util.ZMLog;
import us.zoom.internal.event.SDKConfUIEventHandler;

public class GroupVideoRenderer extends VideoRenderer {
    private static final String TAG;
    private int mWidth = 0;
    private int mHeight = 0;
    private int mGroupIndex = 0;
    private RenderView mGLRenderView;
    /**
     * Set only after stopRenderAfterRun has incremented SessionCounter. While it is true, further
     * stopRenderAfterRun calls do nothing, and resetRenderAfterRun decrements the counter and
     * clears it.
     */
    private boolean mNeedStopAfterRun = false;
    private boolean mbIntialized = false;

    public GroupVideoRenderer(RenderView glRenderView, int groupIndex) {
        super(glRenderView, VideoRenderer.Type.BaseVideo, groupIndex);
        this.mGroupIndex = groupIndex;
        this.mGLRenderView = glRenderView;
    }

    /**
     * True only when a Mainboard exists, its SDK conference app is created and SDK cleanup is not
     * in progress. Every GL callback uses this to decide whether to call nativeGLRun.
     */
    private boolean isConfAppReady() {
        Mainboard mainboard = Mainboard.getMainboard();
        if (mainboard != null && mainboard.isSDKConfAppCreated() && !SDKConfUIEventHandler.getInstance().isSDKCleanUpconfing()) {
            return true;
        }
        return false;
    }

    /**
     * Undoes the SessionCounter increment made by stopRenderAfterRun. It is a no-op when nothing
     * is pending, so it can follow every native run.
     */
    private void resetRenderAfterRun() {
        if (this.mNeedStopAfterRun) {
            SessionCounter.decrement();
            this.mNeedStopAfterRun = false;
            ZMLog.i(TAG, "reset stop after run group index =" + this.mGroupIndex);
        }
    }

    public void beforeGLContextDestroyed() {
        if (this.isConfAppReady()) {
            // A stop still pending at context teardown is released again before the counter is
            // decremented.
            if (this.mNeedStopAfterRun) {
                this.release();
            }
            this.resetRenderAfterRun();
        }
        // The subclass teardown hook runs whether or not the conference app is ready.
        this.onGLSurfaceDestoryed();
    }

    public int getHeight() {
        return this.mHeight;
    }

    public int getWidth() {
        return this.mWidth;
    }

    public void initialize() {
        ZMLog.i(TAG, "initialize");
        this.mbIntialized = true;
    }

    public boolean isInitialized() {
        return this.mbIntialized;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (this.isConfAppReady()) {
            this.onDrawFrame(gl, this);
            this.nativeGLRun(this.mGroupIndex);
            this.resetRenderAfterRun();
        } else {
            this.onDrawFrame(gl, this);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Size is stored before the readiness check, so getWidth and getHeight reflect the latest
        // surface even when native rendering is skipped.
        this.mWidth = width;
        this.mHeight = height;
        if (this.isConfAppReady()) {
            this.onGLSurfaceChanged(width, height);
            this.nativeGLRun(this.mGroupIndex);
            this.resetRenderAfterRun();
        } else {
            this.onGLSurfaceChanged(width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Frames are then drawn only on explicit render requests; a GLTextureView is given mode 0.
        if (this.mGLRenderView instanceof GLSurfaceView) {
            ((GLSurfaceView)this.mGLRenderView).setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        } else if (this.mGLRenderView instanceof GLTextureView) {
            ((GLTextureView)this.mGLRenderView).setRenderMode(0);
        }

        if (this.isConfAppReady()) {
            // Clears the inherited GL thread id before the native run on the newly created
            // surface.
            this.mGLThreadId = 0L;
            this.onGLSurfaceCreated();
            this.nativeGLRun(this.mGroupIndex);
            this.resetRenderAfterRun();
        } else {
            this.onGLSurfaceCreated();
        }
    }

    public void release() {
        this.mbIntialized = false;
        // The native run is queued onto the GL thread. RenderRunnable keeps only a weak reference,
        // so a renderer collected before the event runs is skipped.
        this.mGLRenderView.queueEvent(new GroupVideoRenderer.RenderRunnable(this.mGroupIndex, this));
        this.stopRequestRender();
        VideoRendererRegistry.onGroupReleased(this.mGroupIndex);
    }
    public void stopRenderAfterRun() {
        if (!this.mNeedStopAfterRun) {
            ZMLog.i(TAG, "need stop after run group index =" + this.mGroupIndex);
            this.release();
            // Asks for a frame so that a later onDrawFrame can reach resetRenderAfterRun.
            if (this.mGLRenderView != null) {
                this.mGLRenderView.requestRender();
            }

            // The flag and counter change only after release and the render request, and only on
            // the first call until resetRenderAfterRun clears the flag.
            this.mNeedStopAfterRun = true;
            SessionCounter.increment();
        }
    }

    /**
     * The default hooks do nothing; subclasses override them, and they run on every callback
     * regardless of readiness.
     */
    public void onDrawFrame(GL10 gl, VideoRenderer videoRenderer) {
    }

    protected void onGLSurfaceCreated() {
    }

    protected void onGLSurfaceChanged(int width, int height) {
    }

    protected void onGLSurfaceDestoryed() {
    }

    static {
        TAG = "GroupVideoRenderer";
    }

    private static class RenderRunnable implements Runnable {
        private int groupIndex;
        private WeakReference<GroupVideoRenderer> rendererRef;

        public RenderRunnable(int groupIndex, GroupVideoRenderer renderer) {
            this.groupIndex = groupIndex;
            // The group index is captured when the event is queued, not read from the renderer
            // when it runs.
            this.rendererRef = new WeakReference<>(renderer);
        }

        @Override
        public void run() {
            GroupVideoRenderer renderer = this.rendererRef.get();
            if (renderer != null) {
                renderer.nativeGLRun(this.groupIndex);
            }

        }
    }
}
