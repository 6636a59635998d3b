/*
 * Base activity that loads the parent module's Koin definitions and gives subclasses a logout
 * helper. The init block forces the lazy load during construction. This happens before the lazily
 * injected Utils and ApplicationDao are first read, so both resolve against those definitions.
 */
package com.talnenia.parentmodule

import androidx.appcompat.app.AppCompatActivity
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.utils.Utils
import com.talnenia.parentmodule.di.InitParentKoinModule
import org.koin.android.ext.android.inject

open class ParentModuleBaseActivity : AppCompatActivity() {

    // Initialise Parent Module
    private fun injectFeature() = loadFeature
    /**
     * The lazy value is evaluated once per activity instance, on its first read by injectFeature.
     */
    private val loadFeature by lazy { InitParentKoinModule.init() }

    private val utils by inject<Utils> ()
    private val applicationDao by inject<ApplicationDao> ()

    init {
        injectFeature()
    }

    /**
     * This passes the activity twice to logoutUser, and the first access here is what resolves
     * both injected fields.
     */
    fun logoutParent() {
        utils.logoutUser(this, this, applicationDao)
    }


}
