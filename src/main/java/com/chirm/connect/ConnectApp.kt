package com.chirm.connect

import android.app.Application
import androidx.work.Configuration
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.segment.analytics.Analytics
import com.segment.analytics.ConnectionFactory
import com.squareup.picasso.Picasso
import com.talnenia.connect.di.appModule
import org.koin.android.ext.android.startKoin
import java.net.HttpURLConnection
import java.net.URL

/**
 * The Application named in AndroidManifest.xml: starts what the app's classes use from their first line (Prefs, Hawk,
 * Picasso, the Koin container with the app module, Segment analytics). Robolectric starts no manifest ContentProviders, so WorkManager
 * initialises on demand through Configuration.Provider and Picasso's singleton is set here.
 */
open class ConnectApp : Application(), Configuration.Provider {
    override fun onCreate() {
        super.onCreate()
        Prefs.init(this)
        Hawk.init(this).build()
        startKoin(this, listOf(appModule))
        setSingleton { Picasso.setSingletonInstance(Picasso.Builder(this).build()) }
        setSingleton {
            Analytics.setSingletonInstance(
                Analytics.Builder(this, getString(R.string.analytics_write_key))
                    .connectionFactory(AnalyticsConnections())
                    .build()
            )
        }
    }

    /** A second Application in one process (tests) keeps the first singleton. */
    private fun setSingleton(set: () -> Unit) = try {
        set()
    } catch (alreadySet: IllegalStateException) {
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    /** Analytics goes to the app's server setting (connect.baseUrl, else base_url), under "analytics/". */
    private inner class AnalyticsConnections : ConnectionFactory() {
        override fun openConnection(url: String): HttpURLConnection {
            val base = System.getProperty("connect.baseUrl") ?: getString(R.string.base_url)
            val path = url.substringAfter("://").substringAfter('/')
            return URL(base + "analytics/" + path).openConnection() as HttpURLConnection
        }
    }
}
