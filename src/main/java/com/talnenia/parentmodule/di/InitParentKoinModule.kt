/*
 * Registers the parent module's Koin definitions in the app's global standalone container. It
 * keeps track of which container it has loaded into, so init() loads the definitions only when the
 * current container differs from the last one used. Callers use the returned Koin after init() to
 * resolve parent view models.
 */
package com.talnenia.parentmodule.di

import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.parentmodule.remote.ParentApiInterface
import com.talnenia.parentmodule.remote.repository.ParentDashboardRepository
import com.talnenia.parentmodule.ui.call.viewmodel.ParentCallsViewModel
import com.talnenia.parentmodule.ui.dashboard.viewmodel.ParentDashboardViewModel
import com.talnenia.parentmodule.ui.fee.viewmodel.ParentFeeViewModel
import com.talnenia.parentmodule.ui.homework.viewmodel.ParentHomeworkViewModel
import com.talnenia.parentmodule.ui.message.viewmodel.ParentMessageViewModel
import com.talnenia.parentmodule.ui.profile.viewmodel.ParentProfileViewModel
import com.talnenia.parentmodule.ui.quiz.viewmodel.ParentQuizViewModel
import org.koin.core.Koin
import org.koin.dsl.module.module
import org.koin.standalone.StandAloneContext

/**
 * The parent module's own definitions (its Retrofit service, repository and view models), loaded into the app's
 * container by every parent screen. Loading happens once per container, so calling init() again is harmless.
 */
object InitParentKoinModule {
    /**
     * Compared by identity, so a newly started container gets the definitions again.
     */
    private var loadedInto: Koin? = null

    /**
     * The API service and the repository are single, so they are shared. Each view model is a
     * factory, so every request builds a new one around the shared repository.
     */
    private val parentModule = module {
        single { ApiUtils.getRetrofit().create(ParentApiInterface::class.java) }
        single { ParentDashboardRepository(get()) }
        factory { ParentDashboardViewModel(get()) }
        factory { ParentFeeViewModel(get()) }
        factory { ParentCallsViewModel(get()) }
        factory { ParentMessageViewModel(get()) }
        factory { ParentProfileViewModel(get()) }
        factory { ParentQuizViewModel(get()) }
        factory { ParentHomeworkViewModel(get()) }
    }

    /**
     * Synchronized so two screens initialising at once cannot both load the module into the same
     * container.
     */
    @Synchronized
    fun init(): Koin {
        val koin = StandAloneContext.koin
        // Loads and records the container together, so later calls with the same container skip
        // loading.
        if (loadedInto !== koin) {
            StandAloneContext.loadKoinModules(parentModule)
            loadedInto = koin
        }
        return koin
    }
}
