// Stand-in for Koin 1.x (not served): the receiver of a module's body; collects definitions and resolves dependencies.
package org.koin.dsl.context

import org.koin.core.Koin
import org.koin.dsl.definition.BeanDefinition
import org.koin.standalone.StandAloneContext

class ModuleDefinition {
    val definitions = ArrayList<BeanDefinition<*>>()

    /** Looked up when an instance is built, so the order of definitions does not matter. */
    inline fun <reified T : Any> get(name: String = ""): T = koin().get(T::class, name)

    fun koin(): Koin = StandAloneContext.koin
}
