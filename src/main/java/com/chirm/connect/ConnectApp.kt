package com.chirm.connect

import android.app.Application
import androidx.work.Configuration

/**
 * The Application named in AndroidManifest.xml. Robolectric starts no manifest ContentProviders, so what they would
 * start (WorkManager's startup) is started here or on demand.
 */
class ConnectApp : Application(), Configuration.Provider {
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
