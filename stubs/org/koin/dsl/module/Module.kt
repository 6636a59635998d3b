// Stand-in for Koin 1.x (not served): `module { ... }` builds a module whose definitions are collected on loading.
package org.koin.dsl.module

import org.koin.dsl.context.ModuleDefinition

typealias Module = () -> ModuleDefinition

fun module(body: ModuleDefinition.() -> Unit): Module = { ModuleDefinition().apply(body) }
