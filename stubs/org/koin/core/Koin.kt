// Stand-in for Koin 1.x (not served): the container. Singles are kept; factories are built per request.
package org.koin.core

import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind
import org.koin.dsl.module.Module
import kotlin.reflect.KClass

class Koin {
    private val definitions = ArrayList<BeanDefinition<*>>()
    private val singles = HashMap<BeanDefinition<*>, Any>()

    fun load(modules: List<Module>): Koin {
        for (module in modules) {
            for (d in module().definitions) {
                val old = definitions.firstOrNull { it.clazz == d.clazz && it.name == d.name }
                if (old != null) {
                    check(d.allowOverride) { "${d.clazz.qualifiedName} is defined twice" }
                    definitions.remove(old)
                    singles.remove(old)
                }
                definitions.add(d)
            }
        }
        definitions.filter { it.isEager && it.kind == Kind.Single }.forEach { instance(it) }
        return this
    }

    fun <T : Any> get(clazz: KClass<T>, name: String = ""): T {
        // With no exact match, the first definition of a subtype is used, so an interface resolves
        // unbound; Koin matches only the declared type and types added with bind.
        val d = definitions.firstOrNull { it.clazz == clazz && (name.isEmpty() || it.name == name) }
            ?: definitions.firstOrNull { clazz.java.isAssignableFrom(it.clazz.java) && (name.isEmpty() || it.name == name) }
            ?: throw IllegalStateException("No definition for ${clazz.qualifiedName}")
        @Suppress("UNCHECKED_CAST")
        return instance(d) as T
    }

    @Synchronized
    private fun instance(d: BeanDefinition<*>): Any =
        if (d.kind == Kind.Single) singles.getOrPut(d) { d.definition()!! } else d.definition()!!

    fun close() {
        definitions.clear()
        singles.clear()
    }
}
