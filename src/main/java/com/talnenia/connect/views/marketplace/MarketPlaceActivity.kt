/*
 * Runs the market place home screen. On create it hides the content behind a progress bar and
 * requests recommended products for the stored organization. A 200 reply fills a horizontal list
 * with the public products and a two-column grid with the private ones. Each resume sends a second
 * request that refreshes the cart badge. Both requests send a bearer header built from the stored
 * token and the stored organization id. Taps open the cart screen, or ProductListActivity with a
 * "type" extra that picks which list it shows.
 */
package com.talnenia.connect.views.marketplace

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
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

class MarketPlaceActivity : AppCompatActivity() {

    /**
     * One service instance, built when the activity is constructed, is shared by
     * callRecomendedProd and callFetchCart.
     */
    val userService = ApiUtils.getUserService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_market_place)

        findViewById<TextView>(com.connect.talnenia.R.id.tvToolbarHeading).setText("Market Place")

        findViewById<RelativeLayout>(com.connect.talnenia.R.id.rlToolbarBack).setOnClickListener {
            super.onBackPressed()
        }

        // The content stays hidden until a 200 reply reveals it; the progress bar covers the wait.
        findViewById<NestedScrollView>(com.connect.talnenia.R.id.nsMain).visibility = View.GONE
        findViewById<ProgressBar>(com.connect.talnenia.R.id.pbMarket).visibility = View.VISIBLE

        // With no stored name the title reads just "by ".
        findViewById<TextView>(com.connect.talnenia.R.id.tvTitle).setText("by " + Prefs.getString("storeorgname", ""))

        // The request is asynchronous, so the listeners below are set before its reply is handled.
        callRecomendedProd()

        var layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        layoutManager.isAutoMeasureEnabled = true

        // The arrow starts hidden, so its click listener only matters if something else makes it
        // visible.
        findViewById<ImageView>(com.connect.talnenia.R.id.imgNext).visibility = View.GONE

        findViewById<ImageView>(com.connect.talnenia.R.id.imgNext).setOnClickListener {

            // Each tap scrolls the recommended row 10 pixels to the right.
            findViewById<RecyclerView>(com.connect.talnenia.R.id.rvRecomended).smoothScrollBy(10, 0)
        }

        findViewById<RelativeLayout>(com.connect.talnenia.R.id.rlCart).setOnClickListener {

            startActivity(Intent(this, StoreCartActivity::class.java))
        }

        // ProductListActivity shows jsonMemberPublic when "type" is "public" and jsonMemberPrivate
        // when it is "private".
        findViewById<TextView>(com.connect.talnenia.R.id.priView).setOnClickListener {

            val intent = Intent(this, ProductListActivity::class.java)
            intent.putExtra("type", "public")
            startActivity(intent)
        }

        findViewById<TextView>(com.connect.talnenia.R.id.pubView).setOnClickListener {

            val intent = Intent(this, ProductListActivity::class.java)
            intent.putExtra("type", "private")
            startActivity(intent)
        }
    }

    fun callRecomendedProd() {

        // A missing token falls back to a single space, giving "Bearer  " with two spaces.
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

                // Only a 200 reply fills the views; any other code shows a message and hides the
                // progress bar. The body, its product and both lists are force-unwrapped, so a null
                // in any of them throws.
                if (response!!.code() == 200) {

                    var res: RespRecomendedProd? = response!!.body()

                    findViewById<RecyclerView>(com.connect.talnenia.R.id.rvRecomended).layoutManager = LinearLayoutManager(
                        this@MarketPlaceActivity,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
                    // The public list goes through CategoryAdapter, while the private grid below
                    // uses RecommendedCategoryAdapter; both get a matching "public"/"private" tag.
                    findViewById<RecyclerView>(com.connect.talnenia.R.id.rvRecomended).adapter =
                        CategoryAdapter(this@MarketPlaceActivity, res!!.product!!.jsonMemberPublic!!,"public")


                    // Two columns: for example, 5 private products fill three rows, the last
                    // holding one item.
                    findViewById<RecyclerView>(com.connect.talnenia.R.id.rvOrgProds).layoutManager = GridLayoutManager(this@MarketPlaceActivity, 2)
                    findViewById<RecyclerView>(com.connect.talnenia.R.id.rvOrgProds).adapter =
                        RecommendedCategoryAdapter(
                            this@MarketPlaceActivity,
                            res!!.product!!.jsonMemberPrivate!!,
                            "private"
                        )

                    findViewById<NestedScrollView>(com.connect.talnenia.R.id.nsMain).visibility = View.VISIBLE
                    findViewById<ProgressBar>(com.connect.talnenia.R.id.pbMarket).visibility = View.GONE

                    // The top-selling header follows the public list. If that list has 0 items the
                    // header is GONE; with 1 or more it is VISIBLE.
                    if (res!!.product!!.jsonMemberPublic!!.isEmpty()) {

                        findViewById<RelativeLayout>(com.connect.talnenia.R.id.rlTopSelling).visibility = View.GONE
                    } else {
                        findViewById<RelativeLayout>(com.connect.talnenia.R.id.rlTopSelling).visibility = View.VISIBLE
                    }
                } else {
                    // The content area is left GONE from onCreate, so apart from the toast the
                    // screen is empty.
                    Toast.makeText(this@MarketPlaceActivity, "Failed to fetch products", Toast.LENGTH_SHORT).show()
                    findViewById<ProgressBar>(com.connect.talnenia.R.id.pbMarket).visibility = View.GONE
                }
            }


            // A network failure also leaves the content hidden and removes the progress bar.
            override fun onFailure(call: Call<RespRecomendedProd>, t: Throwable) {

                Toast.makeText(
                    this@MarketPlaceActivity,
                    "Internet connection seems weak or lost!!",
                    Toast.LENGTH_SHORT
                )
                    .show()
                findViewById<NestedScrollView>(com.connect.talnenia.R.id.nsMain).visibility = View.GONE
                findViewById<ProgressBar>(com.connect.talnenia.R.id.pbMarket).visibility = View.GONE
            }

        })

    }

    /**
     * Sets the cart badge from the first cart entry only. For example, a reply of [cart with 3
     * products, cart with 2] shows "3". An empty reply, or a first entry with no products, hides
     * the badge and resets it to "0". A non-200 code or a network failure leaves the badge as it
     * was.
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
     * This runs on first display after onCreate and again on each return, for example from
     * StoreCartActivity, so the badge reflects cart changes made elsewhere.
     */
    override fun onResume() {
        super.onResume()

        callFetchCart()
    }
}
