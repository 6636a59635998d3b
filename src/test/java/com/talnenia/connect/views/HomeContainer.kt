package com.talnenia.connect.views

import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.views.content.mycontentfiles.viewmodel.MyContentFilesViewModel
import com.talnenia.connect.views.liveclass.fragment.ScheduledLiveViewModel
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind
import org.koin.dsl.module.module
import org.koin.standalone.StandAloneContext
import org.robolectric.RuntimeEnvironment

/** The container with what the student's home screens inject, of the kinds the app's DI file gives them (its module is not in the build yet). */
fun startHomeContainer() {
    val context = RuntimeEnvironment.getApplication()
    StandAloneContext.startKoin(listOf(module {
        definitions.add(BeanDefinition("", Utils::class, Kind.Factory, definition = { Utils(context) }))
        definitions.add(BeanDefinition("", ToolbarHelper::class, Kind.Factory, definition = { ToolbarHelper() }))
        definitions.add(BeanDefinition("", MyContentFilesViewModel::class, Kind.Factory, definition = { MyContentFilesViewModel() }))
        definitions.add(BeanDefinition("", ScheduledLiveViewModel::class, Kind.Factory, definition = { ScheduledLiveViewModel() }))
    }))
}
