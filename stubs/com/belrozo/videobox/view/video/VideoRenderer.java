package com.belrozo.videobox.view.video;

// Stand-in for the GL renderer layer's renderer base: counts the native GL runs per group instead of drawing.
import android.opengl.GLSurfaceView;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class VideoRenderer implements GLSurfaceView.Renderer {
    public enum Type { BaseVideo, Thumbnail }
    protected final RenderView renderView;
    protected final Type type;
    protected final int groupIndex;
    protected long mGLThreadId = -1;
    public int nativeRuns;
    public boolean renderRequestStopped;

    public VideoRenderer(RenderView renderView, Type type, int groupIndex) { this.renderView = renderView; this.type = type; this.groupIndex = groupIndex; }
    public void nativeGLRun(int group) { nativeRuns++; }
    public void stopRequestRender() { renderRequestStopped = true; }
    @Override public void onSurfaceCreated(GL10 gl, EGLConfig config) { }
    @Override public void onSurfaceChanged(GL10 gl, int width, int height) { }
    @Override public void onDrawFrame(GL10 gl) { }
}
