/*
 * Shared base activity that gives subclasses two Retrofit calls, each authenticated with a Bearer
 * token read from Prefs. checkPaymentStatus fetches the organization's student payments. On a 403
 * it calls expireUserToken, which calls the expire-token endpoint and then logs the user out
 * through the injected Utils and ApplicationDao. Both calls are enqueued, so their results arrive
 * later in callbacks rather than as return values.
 */
package com.talnenia.connect.views.homepage

import androidx.appcompat.app.AppCompatActivity
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.store.ReqRecommendedProducts
import com.talnenia.connect.admin.model.store.RespAddStoreProduct
import com.talnenia.connect.admin.views.main.viewmodel.MainViewModel
import com.talnenia.connect.model.fees.ReqStudentFees
import com.talnenia.connect.model.fees.RespStudentFees
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class BaseActivity : AppCompatActivity() {
    /**
     * Taken from ApiUtils when the activity is constructed, and left public so subclasses can make
     * their own calls with it.
     */
    val userService: UserService = ApiUtils.userService
    /**
     * Koin injects this lazily, so it is first resolved inside a callback, when logout runs.
     */
    private val utils: Utils by this.inject()
    private val applicationDao: ApplicationDao by this.inject()
    private val mainViewModel: MainViewModel by inject()
    fun expireUserToken() {
        val auth = "Bearer ${Prefs.getString("token", " ")}"
        val studentReq = ReqRecommendedProducts()
        studentReq.orgId = Prefs.getString("my_organization", "")
        // The response body is ignored. Logout runs in both callbacks, so the local session ends
        // even if the server call never gets through.
        userService.expireUserTokenApi(auth, studentReq)
            .enqueue(object : Callback<RespAddStoreProduct> {
                override fun onResponse(
                    call: Call<RespAddStoreProduct>,
                    response: Response<RespAddStoreProduct>
                ) {
                    utils.logoutUser(this@BaseActivity, this@BaseActivity,applicationDao)
                }

                override fun onFailure(call: Call<RespAddStoreProduct>, t: Throwable) {
                    utils.logoutUser(this@BaseActivity, this@BaseActivity,applicationDao)
                }

            })
    }

    fun checkPaymentStatus() {
        val req = ReqStudentFees(Prefs.getString("my_organization", ""))
        val auth = "Bearer ${Prefs.getString("token", "")}"
        userService.fetchStudentPayment(
            auth,
            req
        ).enqueue(object : Callback<List<RespStudentFees>> {
            override fun onResponse(
                call: Call<List<RespStudentFees>>,
                response: Response<List<RespStudentFees>>
            ) {
                // A null body or an empty list does nothing. Only the first entry's paymentDate is
                // passed to TimeUtility.dateComparison.
                if (response.isSuccessful) {
                    response.body()?.let {
                        if (it.isNotEmpty()) {
                            val date = it[0].paymentDate!!
                            if (TimeUtility.dateComparison(
                                    date
                                )
                            ) {
                                // When that comparison returns true, the activity backs out of the
                                // current screen.
                                this@BaseActivity.onBackPressed()
                            }
                        }
                    }
                } else if (response.code() == 403) {
                    expireUserToken()
                }
            }

            // Network failures are ignored, leaving the screen as it is.
            override fun onFailure(call: Call<List<RespStudentFees>>, t: Throwable) {
            }

        })
    }
}
