package com.talnenia.connect.ui.login

import android.os.Looper
import com.talnenia.connect.utils.Utils
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind
import org.koin.dsl.module.module
import org.koin.standalone.StandAloneContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The container with what the login screens inject, of the kinds the app's DI file gives them (its module is not in the build yet). */
fun startLoginContainer() {
    val context = RuntimeEnvironment.getApplication()
    StandAloneContext.startKoin(listOf(module {
        definitions.add(BeanDefinition("", Utils::class, Kind.Factory, definition = { Utils(context) }))
        definitions.add(BeanDefinition("", LoginViewModel::class, Kind.Factory, definition = { LoginViewModel() }))
    }))
}

/** Runs the main looper until the condition holds (network answers arrive on it), or fails after 10 s. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
