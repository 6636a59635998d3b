package com.belrozo.videobox.view.video;

// Stand-in for the GL renderer layer's normal scene manager: resume/suspend and the current scene.
public class NormalVideoSceneMgr extends AbsVideoSceneMgr {
    public int currentScene;
    public void resumeScenes() { suspended = false; }
    public void suspendScenes() { suspended = true; }
    public void switchToScene(int scene) { currentScene = scene; }
}
