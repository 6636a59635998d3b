package com.talnenia.marketplace.ui.mycourses

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.marketplace.RespMyCourses
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind
import org.koin.dsl.module.module
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The purchased courses of the signed-in user; an error publishes an answer without data (the empty list). */
class MyCourseViewModel(private val userService: UserService) : ViewModel() {
    val courseListLiveData = MutableLiveData<RespMyCourses>()

    fun getMyCourses() {
        userService.getMyCourses("Bearer ${Prefs.getString("token", "")}").enqueue(object : Callback<RespMyCourses> {
            override fun onResponse(call: Call<RespMyCourses>, response: Response<RespMyCourses>) {
                courseListLiveData.postValue(response.body()?.takeIf { response.isSuccessful } ?: RespMyCourses(null))
            }

            override fun onFailure(call: Call<RespMyCourses>, t: Throwable) {
                courseListLiveData.postValue(RespMyCourses(null))
            }
        })
    }
}

/** The purchased-courses screen's own definitions (loaded by the screen, so a second load replaces them). */
val myCourseModule = module {
    definitions.add(
        BeanDefinition("", MyCourseViewModel::class, Kind.Factory, allowOverride = true,
            definition = { MyCourseViewModel(ApiUtils.getUserService()) })
    )
}
