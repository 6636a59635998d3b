package com.chirm.connect

import android.Manifest
import com.segment.analytics.Analytics
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric uses this in place of ConnectApp (the "Test" + Application name convention). A device grants the
 * manifest's normal permissions at install; Robolectric grants none, so they are granted here before the app starts
 * (analytics, for one, refuses to start without INTERNET).
 * The Segment client is the process's one singleton, built by the first test's app: it sets up its integrations in a
 * message to the main looper, which Robolectric drops when it resets the looper after a test, and each later event
 * then fails on the main looper (NullPointerException in performRun) in whatever test idles it. Tests send no events.
 * A device's ApplicationInfo names the app's process (its package); Robolectric's leaves it null on SDK 28+, and
 * WorkManager then takes the process for a secondary one and schedules no work.
 */
class TestConnectApp : ConnectApp() {
    override fun onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        applicationInfo.processName = packageName
        super.onCreate()
        Analytics.with(this).optOut(true)
    }
}
