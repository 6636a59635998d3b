package com.talnenia.marketplace.ui.cart

import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.marketplace.ui.cart.viewmodel.CartViewModel
import org.koin.core.Koin
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind
import org.koin.dsl.module.module
import org.koin.standalone.StandAloneContext.loadKoinModules

/** The checkout screens' own definitions, loaded by each screen of the feature (so a second load replaces them). */
val cartModule = module {
    definitions.add(
        BeanDefinition("", CartViewModel::class, Kind.Factory, allowOverride = true,
            definition = { CartViewModel(ApiUtils.getUserService()) })
    )
}

fun loadFeatureInit(): Koin = loadKoinModules(listOf(cartModule))
