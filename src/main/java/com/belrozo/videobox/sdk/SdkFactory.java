/*
 * Factory that ignores every argument it receives: each createRenderer call returns a new
 * NoOpRenderer and each createSession call returns a new DefaultSdkSession.
 */
package com.belrozo.videobox.sdk;

import com.belrozo.videobox.confapp.RendererUnitInfo;

public class SdkFactory implements RendererFactory {
    @Override
    public SdkRenderer createRenderer(boolean legacy, long userId, RendererUnitInfo info) {
        return new NoOpRenderer();
    }

    @Override
    public SdkSession createSession(String appKey, String appSecret, String sdkAppContext, long domain,
                                    String webDomain, String extra) {
        return new DefaultSdkSession();
    }
}
