// Stand-in for Koin 1.x (not served): a class that takes its dependencies from the container.
package org.koin.standalone

interface KoinComponent

inline fun <reified T : Any> KoinComponent.inject(name: String = ""): Lazy<T> =
    lazy { StandAloneContext.koin.get(T::class, name) }

inline fun <reified T : Any> KoinComponent.get(name: String = ""): T = StandAloneContext.koin.get(T::class, name)
