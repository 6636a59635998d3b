// Stand-in for Koin 1.x Android view models (not served): view models built by the container and kept in the owner's
// ViewModelStore (the activity's, for sharedViewModel in a fragment), so a screen keeps one instance.
package org.koin.android.viewmodel.ext.android

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.standalone.StandAloneContext
import kotlin.reflect.KClass

fun <T : ViewModel> viewModelFrom(owner: ViewModelStoreOwner, clazz: KClass<T>): T =
    ViewModelProvider(owner, object : ViewModelProvider.Factory {
        override fun <V : ViewModel> create(modelClass: Class<V>): V =
            modelClass.cast(StandAloneContext.koin.get(clazz))!!
    }).get(clazz.java)

inline fun <reified T : ViewModel> LifecycleOwner.viewModel(): Lazy<T> =
    lazy { viewModelFrom(this as ViewModelStoreOwner, T::class) }

fun <T : ViewModel> LifecycleOwner.viewModelByClass(clazz: KClass<T>): Lazy<T> =
    lazy { viewModelFrom(this as ViewModelStoreOwner, clazz) }

inline fun <reified T : ViewModel> Fragment.sharedViewModel(): Lazy<T> =
    lazy { viewModelFrom(requireActivity(), T::class) }
