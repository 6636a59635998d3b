/*
 * Shows the user's organization details fetched from the backend and lets the user dial its phone,
 * write to its email or open its map location. onCreate enqueues the request first and then wires
 * the click listeners. The Retrofit callback fills the views and stores phone, email, latitude and
 * longitude in fields that those listeners read when tapped. Until a 200 response arrives, or if
 * the call fails, the fields stay empty and each tap shows a snackbar instead of launching
 * anything.
 */
package com.talnenia.connect.views.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.squareup.picasso.Picasso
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

class MyInstituteActivity : AppCompatActivity() {
    /**
     * Resolved lazily through Koin on first use, like detectHtml below.
     */
    private val utils: Utils by inject()
    val userService: UserService = ApiUtils.getUserService()
    /**
     * These four stay empty strings until the response callback fills them. The listeners treat
     * blank as "not available", so they are never null.
     */
    var phno:String=""
    var email:String=""
    var lat:String=""
    var long:String=""
    private val detectHtml:DetectHtml by inject()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_institute)
        // The call is asynchronous, so the listeners below are registered before any data exists
        // and read the fields only at tap time.
        callMyInstituteApi()

        findViewById<TextView>(ViewIds.tvToolbarHeading).text = "My Institute"
        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<CardView>(ViewIds.cdCall).setOnClickListener {
            if (!phno.isNullOrBlank()) {
                // For example, phno "12345" gives "tel:12345". ACTION_DIAL opens the dialer
                // prefilled but does not place the call.
                val dial = "tel:" + phno
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(dial)))
            } else {
                utils.showSnack("Contact no. not available",findViewById<LinearLayout>(ViewIds.llInstitute))
            }
        }


        findViewById<CardView>(ViewIds.cdEmail).setOnClickListener {
            if (!email.isNullOrBlank()) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "*/*"
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                // Without this check startActivity would throw if no app handles ACTION_SEND. Here
                // the tap silently does nothing instead.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            } else {
                utils.showSnack("Email Id  not available",findViewById<LinearLayout>(ViewIds.llInstitute))
            }
        }

        findViewById<CardView>(ViewIds.cdAddress).setOnClickListener {
            if(!lat.isNullOrBlank() && !long.isNullOrBlank()) {
                // For example, lat "12.9" and long "77.5" give a q=loc:12.9,77.5 query.
                val map =
                    "http://maps.google.com/maps?q=loc:" + lat + "," + long
                val navigation = Intent(Intent.ACTION_VIEW, Uri.parse(map))
                navigation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val googleMaps = "com.google.android.apps.maps"
                // When the maps package is installed, the intent targets its activity explicitly.
                // Otherwise any app that handles the URL is offered.
                if (isPackageExisted(this, googleMaps)) {
                    navigation.setClassName(googleMaps, "com.google.android.maps.MapsActivity")
                    navigation.setPackage(googleMaps)
                }
                startActivity(navigation)
            } else {
                utils.showSnack("Location  not available",findViewById<LinearLayout>(ViewIds.llInstitute))

            }
        }
    }


    /**
     * Reads the organization id and token from Prefs. A missing token falls back to " ", which
     * yields "Bearer  " rather than throwing.
     */
    fun callMyInstituteApi(){
        val requestInstitute= ReqMyInstituteDetail()
        requestInstitute.orgId=Prefs.getString("my_organization","")
        val token = "Bearer " + Prefs.getString("token", " ")

        userService.getMyInstituteData(token,requestInstitute).enqueue(object : Callback<RespMyinstituteDetails>{

            override fun onFailure(call: Call<RespMyinstituteDetails>, t: Throwable) {
                // Failure is only logged. Views keep their layout defaults and the contact fields
                // stay blank.
                Log.i("failed", "failed")
            }

            override fun onResponse(call: Call<RespMyinstituteDetails>, response: Response<RespMyinstituteDetails>) {
                // Responses other than 200 are ignored. A 200 with no body makes the !! throw
                // inside the callback.
                if (response.code() == 200) {
                    var resultOrg = response.body()!!

                        // Each value is applied only when non-blank, so a missing one leaves that
                        // view's layout default in place.
                        if (!resultOrg?.logo.isNullOrBlank()){
                            Picasso.get()
                                .load(resultOrg?.logo)
                                .into(findViewById<ImageView>(ViewIds.imgIntituteLogo))
                        }
                    if (!resultOrg?.name.isNullOrBlank()){
                        findViewById<TextView>(ViewIds.tvInstituteName).text=resultOrg.name
                    }

                    if (resultOrg?.location != null && resultOrg?.location?.phone != null &&  !resultOrg?.location?.phone!!.isNullOrBlank()) {
                        findViewById<TextView>(ViewIds.tvPhNumber).text = resultOrg?.location?.phone
                        phno=resultOrg.location?.phone!!
                    }

                    if (resultOrg?.location != null && resultOrg?.location?.email != null &&  !resultOrg?.location?.email!!.isNullOrBlank()) {
                        findViewById<TextView>(ViewIds.tvInstMail).text = resultOrg?.location?.email
                        email=resultOrg.location?.email!!
                    }


                    if (resultOrg?.location != null && resultOrg?.location?.address != null &&  !resultOrg?.location?.address!!.isNullOrBlank()) {
                        findViewById<TextView>(ViewIds.tvInstAddress).text = resultOrg?.location?.address
                    }

                    // Latitude and longitude are stored together or not at all, so the address
                    // listener never builds a URL with only one of them.
                    if (resultOrg?.location!= null && resultOrg?.location?.lat!= null && resultOrg?.location?.long!= null
                        && !resultOrg?.location?.lat!!.isNullOrBlank() &&  !resultOrg?.location?.long!!.isNullOrBlank()){
                        lat=resultOrg.location?.lat!!
                        long=resultOrg.location?.long!!
                    }

                    if (resultOrg?.aboutUs != null){
                        // HTML is loaded as is. Plain text is first converted by
                        // utils.getHtmlString so the WebView can render it. The base URL is null.
                        if (detectHtml.isHtml(resultOrg?.aboutUs)) {
                            findViewById<WebView>(ViewIds.wbAboutUs).loadDataWithBaseURL(null, resultOrg?.aboutUs!!, "text/html", null, null)
                        } else {
                            findViewById<WebView>(ViewIds.wbAboutUs).loadDataWithBaseURL(null, utils.getHtmlString(resultOrg?.aboutUs!!), "text/html", null, null)
                        }
                    }
                }
            }
        })

    }



   /**
    * getPackageInfo succeeding means the package is installed. NameNotFoundException is the only
    * failure it maps to false.
    */
   private fun isPackageExisted(context: Context, targetPackage: String): Boolean {
       val pm = context.packageManager
       try {
           pm.getPackageInfo(targetPackage, android.content.pm.PackageManager.GET_META_DATA)
       } catch (e: android.content.pm.PackageManager.NameNotFoundException) {
           return false
       }

       return true
   }

}
