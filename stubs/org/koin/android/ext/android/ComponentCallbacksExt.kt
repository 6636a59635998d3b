// Stand-in for Koin 1.x Android (not served): injection into activities, fragments, services and the Application.
package org.koin.android.ext.android

import android.content.ComponentCallbacks
import org.koin.core.Koin
import org.koin.dsl.module.Module
import org.koin.standalone.StandAloneContext

inline fun <reified T : Any> ComponentCallbacks.inject(name: String = ""): Lazy<T> =
    lazy { StandAloneContext.koin.get(T::class, name) }

inline fun <reified T : Any> ComponentCallbacks.get(name: String = ""): T = StandAloneContext.koin.get(T::class, name)

fun ComponentCallbacks.startKoin(modules: List<Module>): Koin = StandAloneContext.startKoin(modules)

/** Starts the container with the Application as the context that definitions build their classes with. */
fun ComponentCallbacks.startKoin(androidContext: android.app.Application, modules: List<Module>): Koin =
    StandAloneContext.startKoin(listOf(org.koin.dsl.module.module {
        single<android.app.Application> { androidContext }
    }) + modules)
