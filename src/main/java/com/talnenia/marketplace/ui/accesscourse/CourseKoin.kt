/*
 * Registers factory definitions for the two course view models, each built with the user service
 * from ApiUtils. loadFeatureKoin loads this module into the running Koin.
 */
package com.talnenia.marketplace.ui.accesscourse

import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.marketplace.ui.privatestore.viewmodel.PublicStoreViewModel
import org.koin.core.Koin
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind
import org.koin.dsl.module.module
import org.koin.standalone.StandAloneContext.loadKoinModules

/** The course screens' own definitions (loaded by each course screen, so a second load replaces them). */
val courseModule = module {
    // Factory kind yields a new view model per request; allowOverride lets a repeated load replace
    // the definition instead of clashing with it.
    definitions.add(
        BeanDefinition("", PublicStoreViewModel::class, Kind.Factory, allowOverride = true,
            definition = { PublicStoreViewModel(ApiUtils.getUserService()) })
    )
    definitions.add(
        BeanDefinition("", ViewCourseViewModel::class, Kind.Factory, allowOverride = true,
            definition = { ViewCourseViewModel(ApiUtils.getUserService()) })
    )
}

fun loadFeatureKoin(): Koin = loadKoinModules(listOf(courseModule))
