// Stand-in for Koin 1.x (not served): the one container of the process, started by the Application.
package org.koin.standalone

import org.koin.core.Koin
import org.koin.dsl.module.Module

object StandAloneContext {
    @JvmStatic
    var koin = Koin()
        private set

    @JvmStatic
    fun startKoin(modules: List<Module>): Koin {
        koin.close()
        koin = Koin()
        return koin.load(modules)
    }

    @JvmStatic
    fun loadKoinModules(modules: List<Module>): Koin = koin.load(modules)

    @JvmStatic
    fun loadKoinModules(vararg modules: Module): Koin = koin.load(modules.toList())

    @JvmStatic
    fun stopKoin() = koin.close()
}
