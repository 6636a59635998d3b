// Stand-in for Koin 1.x Android (not served): the Android context a module's definitions build their classes with,
// registered by startKoin(androidContext, modules).
package org.koin.android.ext.koin

import android.app.Application
import android.content.Context
import org.koin.dsl.context.ModuleDefinition

fun ModuleDefinition.androidContext(): Context = get()

fun ModuleDefinition.androidApplication(): Application = get()
