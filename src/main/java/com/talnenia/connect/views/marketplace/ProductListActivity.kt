/*
 * Shows one product list in a two-column grid, chosen by the "type" extra: "public" or "private".
 * On create it hides the content behind a progress bar and requests the same recommended-products
 * response as the market place. It then keeps only the list that matches type. Each resume
 * refreshes the cart badge from the first cart entry. Both requests send a bearer header from the
 * stored token and the stored organization id.
 */
package com.talnenia.connect.views.marketplace

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.market.ReqFetchCart
import com.talnenia.connect.model.market.ReqRecomendedProd
import com.talnenia.connect.model.market.RespFetchCart
import com.talnenia.connect.model.market.RespRecomendedProd
import com.talnenia.connect.retrofit.ApiUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProductListActivity : AppCompatActivity() {

    /**
     * Holds the "type" extra once onCreate has read it; the reply handler reads it to pick a list.
     */
    var type = ""

    val userService = ApiUtils.getUserService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_product_list)


        findViewById<TextView>(com.connect.talnenia.R.id.tvToolbarHeading).setText("Market Place")

        findViewById<RelativeLayout>(com.connect.talnenia.R.id.rlToolbarBack).setOnClickListener {
            super.onBackPressed()
        }

        // The extra must be present: a missing one makes the !! throw. It is read before the
        // request is started, so type is set before any reply is handled.
        type = intent.getStringExtra("type")!!

        findViewById<ProgressBar>(com.connect.talnenia.R.id.pbList).visibility = View.VISIBLE
        findViewById<NestedScrollView>(com.connect.talnenia.R.id.nsProdList).visibility = View.GONE

        // The reply is delivered asynchronously, so the cart listener below is attached before it
        // is handled.
        callRecomendedProd()

        findViewById<RelativeLayout>(com.connect.talnenia.R.id.rlCart).setOnClickListener {

            startActivity(Intent(this, StoreCartActivity::class.java))
        }
        
    }


    fun callRecomendedProd() {

        var token = "Bearer " + Prefs.getString("token", " ")

        var req = ReqRecomendedProd()

        req.orgId = Prefs.getString("my_organization", "")

        userService.fetchRecomendedProducts(
            token,
            req
        ).enqueue(object : Callback<RespRecomendedProd> {

            override fun onResponse(
                call: Call<RespRecomendedProd>,
                response: Response<RespRecomendedProd>
            ) {

                // Only a 200 reply fills the grid; any other code shows a message and reveals the
                // content area. The body and the chosen list are force-unwrapped.
                if (response!!.code() == 200) {

                    var res: RespRecomendedProd? = response!!.body()


                    findViewById<RecyclerView>(com.connect.talnenia.R.id.rvAllProd).layoutManager = GridLayoutManager(this@ProductListActivity, 2)

                    // Any type other than "public" or "private" leaves the grid without an
                    // adapter. The content is still revealed, so the screen shows an empty area.
                    if (type.equals("public")) {

                        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvAllProd).adapter =
                            RecommendedCategoryAdapter(
                                this@ProductListActivity,
                                res!!.product!!.jsonMemberPublic!!, "public"
                            )
                    } else if (type.equals("private")) {

                        findViewById<RecyclerView>(com.connect.talnenia.R.id.rvAllProd).adapter =
                            RecommendedCategoryAdapter(
                                this@ProductListActivity,
                                res!!.product!!.jsonMemberPrivate!!, "private"
                            )
                    }

                    findViewById<ProgressBar>(com.connect.talnenia.R.id.pbList).visibility = View.GONE
                    findViewById<NestedScrollView>(com.connect.talnenia.R.id.nsProdList).visibility = View.VISIBLE
                } else {
                    // A non-200 code is handled the same way as a network failure.
                    showFetchFailure()
                }
            }


            override fun onFailure(call: Call<RespRecomendedProd>, t: Throwable) {
                showFetchFailure()
            }

            // Unlike the market place screen, a failure here still reveals the content area,
            // leaving an empty grid under the toast.
            fun showFetchFailure() {
                Toast.makeText(
                    this@ProductListActivity,
                    "Failed to fetch products",
                    Toast.LENGTH_SHORT
                )
                    .show()
                findViewById<ProgressBar>(com.connect.talnenia.R.id.pbList).visibility = View.GONE
                findViewById<NestedScrollView>(com.connect.talnenia.R.id.nsProdList).visibility = View.VISIBLE
            }

        })

    }

    /**
     * The badge shows the size of the first cart entry's products, or is hidden and set to "0"
     * when there are none. Non-200 codes and network failures leave it unchanged.
     */
    fun callFetchCart() {

        var token = "Bearer " + Prefs.getString("token", " ")

        var req = ReqFetchCart()

        req.orgId = Prefs.getString("my_organization", "")

        userService.fetchCart(
            token,
            req
        ).enqueue(object : Callback<List<RespFetchCart>> {

            override fun onResponse(
                call: Call<List<RespFetchCart>>,
                response: Response<List<RespFetchCart>>
            ) {

                if (response!!.code() == 200) {

                    var res: List<RespFetchCart> = response!!.body()!!

                    if (res!!.isNotEmpty()) {

                        if (res!![0].products!!.isNotEmpty()) {

                            findViewById<TextView>(com.connect.talnenia.R.id.tvCartCount).visibility = View.VISIBLE
                            findViewById<TextView>(com.connect.talnenia.R.id.tvCartCount).setText(res!![0].products!!.size.toString())
                        } else {

                            findViewById<TextView>(com.connect.talnenia.R.id.tvCartCount).visibility = View.GONE
                            findViewById<TextView>(com.connect.talnenia.R.id.tvCartCount).setText("0")
                        }

                    } else {
                        findViewById<TextView>(com.connect.talnenia.R.id.tvCartCount).visibility = View.GONE
                        findViewById<TextView>(com.connect.talnenia.R.id.tvCartCount).setText("0")
                    }


                }
            }


            override fun onFailure(call: Call<List<RespFetchCart>>, t: Throwable) {

            }

        })
    }

    /**
     * The badge is refreshed on every resume, including after returning from StoreCartActivity.
     */
    override fun onResume() {
        super.onResume()

        callFetchCart()
    }
}
