// Stand-in for Koin 1.x (not served): one entry of a module, with the arguments the app's DI file passes.
package org.koin.dsl.definition

import kotlin.reflect.KClass

typealias Definition<T> = () -> T

class BeanDefinition<T>(
    val name: String = "",
    val clazz: KClass<*>,
    val kind: Kind = Kind.Single,
    val isEager: Boolean = false,
    val allowOverride: Boolean = false,
    val definition: Definition<T>
)
