package com.belrozo.videobox.sdk;

import com.belrozo.videobox.confapp.RendererUnitInfo;

/** Builds the renderers and SDK sessions of a custom meeting UI; its toolbar clicks go through the shared ToolbarButtonBridge. */
public interface RendererFactory extends MeetingToolbarBridge {
    SdkRenderer createRenderer(boolean legacy, long userId, RendererUnitInfo info);
    SdkSession createSession(String appKey, String appSecret, String sdkAppContext, long domain, String webDomain, String extra);

    default void setCallback(ToolbarButtonListener callback) { ToolbarButtonBridge.getInstance().setCallback(callback); }
    default ToolbarButtonListener getCallback() { return ToolbarButtonBridge.getInstance().getCallback(); }
    default boolean dispatchButtonClick(int buttonId) { return ToolbarButtonBridge.getInstance().dispatchButtonClick(buttonId); }
}
