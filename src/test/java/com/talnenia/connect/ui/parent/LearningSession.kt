package com.talnenia.connect.ui.parent

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.repository.DoubtsRepository
import com.talnenia.connect.data.repository.PracticeRepository
import com.talnenia.connect.data.repository.QuizRepository
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.ui.feemodule.FeeViewModel
import com.talnenia.connect.ui.parent.doubts.DoubtsViewModel
import com.talnenia.connect.ui.parent.doubts.askdoubts.AskDoubtViewModel
import com.talnenia.connect.ui.parent.practice.viewmodel.DashBoardViewModel
import com.talnenia.connect.ui.parent.profile.ProfileViewModel
import com.talnenia.connect.utils.AlertDialogHelper
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind
import org.koin.dsl.module.module
import org.koin.standalone.StandAloneContext
import org.robolectric.Shadows.shadowOf

/**
 * The state a student's login leaves (Prefs token, user_id, my_organization, user_role, loggedIn), made by logging
 * in to the stand-in backend as the seeded student, and the container with the definitions these screens inject,
 * of the kinds the app's DI file gives them. Jobs start at their own screen while the start path (splash, login,
 * home) and the app's DI module are not in the build yet.
 */
object LearningSession {
    fun signIn(phone: String = "9000000003", password: String = "student123") {
        val user = ApiUtils.getUserService().loginUser("loginviaphoneno", hashMapOf("phone" to phone, "password" to password)).blockingGet()
        Prefs.putString("token", user.token)
        Prefs.putString("user_id", user.user.userId)
        Prefs.putString("my_organization", user.user.organisations[0].id)
        Prefs.putString("user_role", "1")
        Prefs.putBoolean("loggedIn", true)
        val context = RuntimeEnvironment.getApplication()
        StandAloneContext.startKoin(listOf(module {
            fun <T : Any> add(kind: Kind, clazz: kotlin.reflect.KClass<T>, make: () -> T) =
                definitions.add(BeanDefinition("", clazz, kind, definition = make))
            add(Kind.Factory, Utils::class) { Utils(context) }
            add(Kind.Factory, ToolbarHelper::class) { ToolbarHelper() }
            add(Kind.Single, ImageHelper::class) { ImageHelper(context) }
            add(Kind.Single, AlertDialogHelper::class) { AlertDialogHelper() }
            add(Kind.Single, QuizRepository::class) { QuizRepository() }
            add(Kind.Single, PracticeRepository::class) { PracticeRepository() }
            add(Kind.Single, DoubtsRepository::class) { DoubtsRepository() }
            add(Kind.Factory, DoubtsViewModel::class) { DoubtsViewModel(get()) }
            add(Kind.Factory, AskDoubtViewModel::class) { AskDoubtViewModel(get()) }
            add(Kind.Factory, DashBoardViewModel::class) { DashBoardViewModel(get()) }
            add(Kind.Factory, ProfileViewModel::class) { ProfileViewModel() }
            add(Kind.Factory, FeeViewModel::class) { FeeViewModel() }
        }))
    }
}

/** Runs the main looper until the condition holds (network answers arrive on it), or fails after 10 s. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
