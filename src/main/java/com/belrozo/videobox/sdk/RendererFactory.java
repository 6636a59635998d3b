package com.belrozo.videobox.sdk;

import com.belrozo.videobox.confapp.RendererUnitInfo;

/** Builds the renderers and SDK sessions of a custom meeting UI. */
public interface RendererFactory extends MeetingToolbarBridge {
    SdkRenderer createRenderer(boolean legacy, long userId, RendererUnitInfo info);
    SdkSession createSession(String appKey, String appSecret, String sdkAppContext, long domain, String webDomain, String extra);
}
