package com.chirm.connect

import android.app.Application
import androidx.work.Configuration
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.squareup.picasso.Picasso

/**
 * The Application named in AndroidManifest.xml: starts what the app's classes use from their first line (Prefs, Hawk,
 * Picasso). Robolectric starts no manifest ContentProviders, so WorkManager initialises on demand through
 * Configuration.Provider and Picasso's singleton is set here.
 */
class ConnectApp : Application(), Configuration.Provider {
    override fun onCreate() {
        super.onCreate()
        Prefs.init(this)
        Hawk.init(this).build()
        try {
            Picasso.setSingletonInstance(Picasso.Builder(this).build())
        } catch (alreadySet: IllegalStateException) {
            // a second Application in the same process (tests) keeps the first singleton
        }
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
