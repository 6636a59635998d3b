package com.longtailvideo.jwplayer.g;

import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.longtailvideo.jwplayer.core.b.a_2;
import com.longtailvideo.jwplayer.events.AdBreakEndEvent;
import com.longtailvideo.jwplayer.events.AdCompleteEvent;
import com.longtailvideo.jwplayer.events.AdPlayEvent;
import com.longtailvideo.jwplayer.events.AdSkippedEvent;
import com.longtailvideo.jwplayer.events.ReadyEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.ads.AdSource;

/**
 * Gestiona los eventos de anuncios para ejecutar las acciones necesarias con la WebView.
 * Principalmente consiste en suspender o reanudar la aceleración por hardware cuando se
 * reproduce un anuncio JavaScript o vpaid
 */
public final class u implements AdvertisingEvents.OnAdBreakEndListener,
        AdvertisingEvents.OnAdCompleteListener, AdvertisingEvents.OnAdPlayListener, AdvertisingEvents.OnAdSkippedListener,
        VideoPlayerEvents.OnReadyListener {

    private final com.longtailvideo.jwplayer.core.t player;

    private final a_2 playbackControl;

    private final WebView webView;

    /**
     * Registering for the four ad events and the player READY event here means constructing the
     * object is all it takes to wire it up.
     */
    public u(WebView webView, com.longtailvideo.jwplayer.core.t player,
             com.longtailvideo.jwplayer.core.a.a.a_2 adEventRegistry,
             com.longtailvideo.jwplayer.core.a.a.i playerEventRegistry,
             a_2 playbackControl) {
        this.player = player;
        this.playbackControl = playbackControl;
        this.webView = webView;

        adEventRegistry.a(com.longtailvideo.jwplayer.core.a.b.a_2.AD_BREAK_END, this);
        adEventRegistry.a(com.longtailvideo.jwplayer.core.a.b.a_2.AD_COMPLETE, this);
        adEventRegistry.a(com.longtailvideo.jwplayer.core.a.b.a_2.AD_SKIPPED, this);
        adEventRegistry.a(com.longtailvideo.jwplayer.core.a.b.a_2.AD_PLAY, this);
        playerEventRegistry.a(com.longtailvideo.jwplayer.core.a.b.f.READY, this);
    }

    @Override
    public final void onAdComplete(AdCompleteEvent event) {
        reshowControls();
    }

    /**
     * Runs the same step as on ad completion first. Only JavaScript or vpaid-js creatives then get
     * their WebView switched back to a software layer.
     */
    @Override
    public final void onAdSkipped(AdSkippedEvent event) {
        reshowControls();
        // Solo para los Ad-rols que son JavaScript
        if (isJavaScriptCreative(event.getCreativeType()))
            setSoftwareLayer(true);
    }

    @Override
    public final void onAdBreakEnd(AdBreakEndEvent event) {
        // Only VAST breaks restore the software layer. Breaks from other clients leave the
        // WebView's layer type as it is.
        if (event.getClient() == AdSource.VAST)
            setSoftwareLayer(true);
    }

    @Override
    public final void onAdPlay(AdPlayEvent event) {
        // Solo para los Ad-rols que son JavaScript
        if (isJavaScriptCreative(event.getCreativeType())) {
            playbackControl.stop();
            setSoftwareLayer(false);
        }
    }

    @Override
    public final void onReady(ReadyEvent event) {
        // En API 18 o anteriores, solo si el reproductor arranca automáticamente
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2 && player.m().getAutostart()) {
            player.f();
            player.e();
        }
    }

    /**
     * Cambia el tipo de capa de la WebView
     *
     * @param software Capa por software (true) o por hardware (false)
     */
    private void setSoftwareLayer(boolean software) {
        int layerType = software ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_HARDWARE;
        webView.setLayerType(layerType, null);
    }

    /**
     * En API 18 o anteriores y con los controles activos, llama a a(false) y después a a(true)
     * sobre el reproductor
     */
    private void reshowControls() {
        // Only on API 18 or lower with controls enabled. Otherwise completing or skipping an ad
        // runs nothing here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2 && player.m().getControls()) {
            player.a(false);
            player.a(true);
        }
    }

    /**
     * Exact, case-sensitive match. A null creative type gives false, because equals is called on
     * the literal.
     */
    private static boolean isJavaScriptCreative(String creativeType) {
        return "application/javascript".equals(creativeType) || "vpaid-js".equals(creativeType);
    }

}
