/*
 * Lists the recommended products for the saved organisation in a vertical list. onCreate sets the
 * title and the back button, then getRecommendedProd posts the organisation id with the bearer
 * token. On success the returned list is handed to an AdminAllCoursesAdapter. On failure, or on an
 * unsuccessful response, a short toast is shown.
 */
package com.talnenia.connect.admin.views.store.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.store.ReqRecommendedProducts
import com.talnenia.connect.admin.model.store.RespRecommendedProducts
import com.talnenia.connect.admin.views.store.adapter.AdminAllCoursesAdapter
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RecommendedProductsActivity : AppCompatActivity() {
    val userService: UserService = ApiUtils.getUserService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommended_products)
        val pageTitle: TextView = findViewById(ViewIds.tvAdminToolbarHeading)
        pageTitle.text = "Product Store"
        val backButton: LinearLayout = findViewById(ViewIds.btAdminToolbarBack)
        backButton.setOnClickListener { super.onBackPressed() }
        getRecommendedProd()
    }

    /**
     * The RecyclerView gets its layout manager and adapter only inside the response callback, so
     * it shows nothing until a successful reply arrives.
     */
    fun getRecommendedProd() {
        // The token and organisation id are read from Prefs on every call. A missing token falls
        // back to a single space after "Bearer ".
        val bearerToken = "Bearer ${Prefs.getString("token", " ")}"
        val prodItems = ReqRecommendedProducts().also {
            it.orgId = Prefs.getString("my_organization", "")
        }
        userService.getRecommendedProducts(
            bearerToken,
            prodItems
        )
            .enqueue(object : Callback<List<RespRecommendedProducts>> {
                // A failed call leaves the list empty and shows a short message.
                override fun onFailure(call: Call<List<RespRecommendedProducts>>, t: Throwable) {
                    Toast.makeText(this@RecommendedProductsActivity, "Could not load recommended products", Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(
                    call: Call<List<RespRecommendedProducts>>,
                    response: Response<List<RespRecommendedProducts>>
                ) {
                    // Unsuccessful responses show a short message as well, and the list is only filled from
                    // a successful body.
                    if (response.isSuccessful) {
                        val body:List<RespRecommendedProducts> = response.body()!!
                        val rvRecommend = findViewById<RecyclerView>(ViewIds.rvRecommended)
                        // A top-to-bottom list, not reversed.
                        rvRecommend.layoutManager =
                            LinearLayoutManager(
                                this@RecommendedProductsActivity,
                                RecyclerView.VERTICAL,
                                false
                            )
                        // The whole response list goes to the adapter in server order, with no
                        // filtering here.
                        rvRecommend.adapter = AdminAllCoursesAdapter(this@RecommendedProductsActivity, body)
                    } else {
                        Toast.makeText(this@RecommendedProductsActivity, "Could not load recommended products", Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }
}
