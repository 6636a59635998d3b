package com.chirm.connect

import android.Manifest
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric uses this in place of ConnectApp (the "Test" + Application name convention). A device grants the
 * manifest's normal permissions at install; Robolectric grants none, so they are granted here before the app starts
 * (analytics, for one, refuses to start without INTERNET).
 */
class TestConnectApp : ConnectApp() {
    override fun onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        super.onCreate()
    }
}
