package com.talnenia.connect.retrofit

import android.content.Context
import com.chirm.connect.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one entry to the institute's server: a Retrofit UserService (Gson bodies, Call and RxJava2 returns), called both
 * as ApiUtils.getUserService() and as ApiUtils.userService. Its base URL is the system property connect.baseUrl, else
 * the string resource base_url; the service is rebuilt when that address changes.
 */
object ApiUtils {
    /** The same name as the stand-in backend's setting. */
    private const val BASE_URL_PROPERTY = "connect.baseUrl"

    private var builtFor: String? = null
    private var service: UserService? = null

    @get:JvmName("currentUserService")
    val userService: UserService
        get() = getUserService()

    @JvmStatic
    @Synchronized
    fun getUserService(): UserService {
        val url = baseUrl()
        val current = service
        if (current != null && url == builtFor) return current
        return Retrofit.Builder()
            .baseUrl(url)
            .client(OkHttpClient.Builder().build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(UserService::class.java)
            .also { service = it; builtFor = url }
    }

    private fun baseUrl(): String {
        val url = System.getProperty(BASE_URL_PROPERTY).takeUnless { it.isNullOrEmpty() }
            ?: application().getString(R.string.base_url)
        return if (url.endsWith("/")) url else "$url/"
    }

    /** The running Application, which the framework keeps in ActivityThread. */
    private fun application(): Context =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
}
