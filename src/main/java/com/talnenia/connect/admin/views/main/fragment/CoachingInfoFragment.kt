/*
 * Shows the organization's about text and name. Once the view exists, it posts the stored
 * organization id with a bearer token from Prefs to getMyInstituteData. The asynchronous callback
 * then writes the result into the web view and the name label. Because the callback runs after the
 * request completes, it first checks that the view still exists. Failures are only logged.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.chirm.connect.R
import com.connect.talnenia.R.id.tvCoachingName
import com.connect.talnenia.R.id.wvCoachingInfo
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.myinstitute.ReqMyInstituteDetail
import com.talnenia.connect.model.myinstitute.RespMyinstituteDetails
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CoachingInfoFragment : Fragment(){

    /**
     * Taken directly from ApiUtils, while the two helpers below come from Koin.
     */
    val userService: UserService = ApiUtils.userService
    private val detectHtml : DetectHtml by inject()
    private val utils: Utils by inject()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_coaching_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Started here rather than in onCreateView so the views the callback looks up are already
        // inflated; each recreation of the view sends a new request.
        callMyInstituteApi()
    }

    fun callMyInstituteApi(){
        // A missing organization id is sent as an empty string instead of skipping the call.
        val sendData = ReqMyInstituteDetail(orgId = Prefs.getString("my_organization", ""))
        val header = "Bearer ${Prefs.getString("token", " ")}"
        userService.getMyInstituteData(header,sendData).enqueue(
                object  : Callback<RespMyinstituteDetails> {
                    override fun onFailure(call: Call<RespMyinstituteDetails>, t: Throwable) {
                        Log.i("failed","failed")
                    }

                    override fun onResponse(call: Call<RespMyinstituteDetails>, response: Response<RespMyinstituteDetails>) {
                        // Any status other than 200 is ignored, and if the view was destroyed
                        // while the request was in flight nothing happens, so requireView below
                        // does not throw.
                        if (response.code() == 200 && view != null) {
                            val instituteDetails = response.body()!!
                            instituteDetails.let { res ->
                                res.aboutUs?.let {
                                    // Text detected as HTML is loaded unchanged, while plain text
                                    // is wrapped by utils.getHtmlString first, so the web view
                                    // gets text/html either way with no base URL.
                                    if(detectHtml.isHtml(it)){
                                        requireView().findViewById<WebView>(wvCoachingInfo).loadDataWithBaseURL(null, it, "text/html", null, null)
                                    }else{
                                        requireView().findViewById<WebView>(wvCoachingInfo).loadDataWithBaseURL(null, utils.getHtmlString(it), "text/html", null, null)
                                    }
                                }
                                // A null or blank name keeps whatever the layout already shows.
                                if (!res.name.isNullOrBlank()) {
                                    requireView().findViewById<TextView>(tvCoachingName).text = res.name
                                }
                            }
                        }
                    }
                }
        )
    }


}
