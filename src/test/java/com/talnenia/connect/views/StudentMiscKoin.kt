package com.talnenia.connect.views

import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind
import org.koin.dsl.module.module
import org.koin.standalone.StandAloneContext
import org.robolectric.RuntimeEnvironment

/**
 * The app's Koin module is not started by the Application yet (its factories are another area's): the helpers these
 * screens inject are registered as the DI file declares them (Utils and ToolbarHelper factories, DetectHtml single).
 */
object StudentMiscKoin {
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        StandAloneContext.startKoin(listOf(module {
            definitions.add(BeanDefinition("", Utils::class, Kind.Factory) { Utils(app) })
            definitions.add(BeanDefinition("", ToolbarHelper::class, Kind.Factory) { ToolbarHelper() })
            definitions.add(BeanDefinition("", DetectHtml::class, Kind.Single) { DetectHtml() })
        }))
    }
}
