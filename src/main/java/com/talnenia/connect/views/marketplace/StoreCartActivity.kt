/*
 * Shows the user's marketplace cart, removes an item when its row is tapped, and starts checkout.
 * Every request sends the stored token as a Bearer header along with the stored organization id.
 * callFetchCart runs on each onResume and after each successful removal. It redraws the list, the
 * total and the empty-cart state from the first cart in the response, and it records that cart's
 * id in cartId. callInitCheckout sends that id, and on a 200 reply it opens MarketPaymentActivity
 * with the amount, cart id and order id.
 */
package com.talnenia.connect.views.marketplace

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.market.ReqCartRemove
import com.talnenia.connect.model.market.ReqFetchCart
import com.talnenia.connect.model.market.ReqInitCheckout
import com.talnenia.connect.model.market.RespCartRemove
import com.talnenia.connect.model.market.RespFetchCart
import com.talnenia.connect.model.market.RespInitCheckout
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.ChapterSelectListner
import com.talnenia.connect.utils.Utils

import org.json.JSONObject
import org.koin.android.ext.android.inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StoreCartActivity : AppCompatActivity() {

    /**
     * One service instance is shared by the checkout, remove and fetch calls.
     */
    val userService = ApiUtils.getUserService()
    private val utils:Utils by inject()
    /**
     * Only callFetchCart sets this, and only when the first cart has products. It stays empty
     * until then, and it keeps its last value after the cart later comes back empty.
     */
    var cartId = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_cart)

        findViewById<TextView>(ViewIds.tvToolbarHeading).text = "Cart"
        findViewById<RelativeLayout>(ViewIds.rlToolbarBack).setOnClickListener {
            super.onBackPressed()
        }

        // The toolbar's rlCart view is hidden but still takes its space, because it is set
        // INVISIBLE rather than GONE.
        findViewById<RelativeLayout>(ViewIds.rlCart).visibility = View.INVISIBLE

        findViewById<LinearLayout>(ViewIds.llCheckout).setOnClickListener {
            callInitCheckout()
        }

    }

    fun callInitCheckout() {
        // With no stored token, the default single space makes the header "Bearer" followed by two
        // spaces.
        val token = Prefs.getString("token", " ")
        val authorization = "Bearer $token"
        userService.initCheckout(authorization, ReqInitCheckout(cartId = cartId, orgId = Prefs.getString("my_organization", "" ))).enqueue(object: Callback<RespInitCheckout> {
            override fun onFailure(call: Call<RespInitCheckout>, t: Throwable) {
                Toast.makeText(this@StoreCartActivity, "Failed to fetch cart items", Toast.LENGTH_SHORT).show()
            }
            override fun onResponse(call: Call<RespInitCheckout>, response: Response<RespInitCheckout>
            ) {

                  // Only status 200 counts as success, so any other 2xx reply goes to the error
                  // branch below.
                  if (response.code()==200)
                  {
                      val checkout = response.body()!!
                      Toast.makeText(this@StoreCartActivity, checkout.message, Toast.LENGTH_SHORT).show()

                      val mIntent = Intent(this@StoreCartActivity, MarketPaymentActivity::class.java)
                      // The amount is passed as text, so the receiver gets the toString form, such
                      // as "349.5".
                      mIntent.putExtra("Cost", checkout.amount.toString())
                      mIntent.putExtra("cartid", cartId)
                      mIntent.putExtra("razorpayOrderId", checkout.razorpayOrderId)
                      startActivity(mIntent)

                  } else  {
                      // A null error body shows nothing at all, and string() reads the body once.
                      val message = response?.errorBody()
                      message?.let{
                          utils.showError(
                              try {
                                  // The server's "message" field is shown if present; any parse
                                  // failure or missing key falls back to the fixed text.
                                  JSONObject(message.string()).getString("message").toString()
                              } catch (e: Exception) {
                                  "Bank account not approved yet. Please contact Admin"
                              }
                          )
                      }
                  }

            }
        })
    }

    /**
     * Removes one product by its id under the stored organization. On 200 it shows the server
     * message and refetches so the list and total match the server. Any other status is ignored
     * without feedback.
     */
    fun deleteItem(id: String) {
        val token = Prefs.getString("token", " ")
        val authorization = "Bearer $token"
        userService.removeItem(authorization, ReqCartRemove(productId = id, orgId = Prefs.getString("my_organization", "" ))).enqueue(object: Callback<RespCartRemove> {
            override fun onFailure(call: Call<RespCartRemove>, t: Throwable) {
                Toast.makeText(this@StoreCartActivity, "Failed to remove", Toast.LENGTH_SHORT).show()
            }
            override fun onResponse(call: Call<RespCartRemove>, response: Response<RespCartRemove>
            ) {

                if (response.code()==200)
                {
                    val products = response.body()!!
                    Toast.makeText(this@StoreCartActivity, products.message, Toast.LENGTH_SHORT).show()
                    // The adapter is rebuilt from fresh data instead of removing the row locally.
                    callFetchCart()

                }

            }
        })

    }


    /**
     * The reply is a list of carts, but only the first is used, and any non-200 reply leaves the
     * screen unchanged.
     */
    fun callFetchCart() {
        val token = Prefs.getString("token", " ")
        val authorization = "Bearer $token"
        userService.fetchCart(authorization, ReqFetchCart(Prefs.getString("my_organization", "" ))).enqueue(object: Callback<List<RespFetchCart>> {
            override fun onFailure(call: Call<List<RespFetchCart>>, t: Throwable) {
                // A network failure is only logged, so the previous list and total stay on screen.
                Log.i("kjcb","dc" )
            }
            override fun onResponse(call: Call<List<RespFetchCart>>, response: Response<List<RespFetchCart>>
            ) {

                if (response.code()==200)
                {
                    val products = response.body()!!
                    // There are three outcomes: no carts, a first cart with no products (both show
                    // the empty state), or a first cart with items.
                    if(products.isNotEmpty()){
                        if(products[0].products!!.isNotEmpty()){
                                findViewById<LinearLayout>(ViewIds.llCheckout).visibility = View.VISIBLE
                                findViewById<RecyclerView>(ViewIds.rvCartItems).visibility = View.VISIBLE
                                findViewById<LinearLayout>(ViewIds.ll_CartEmpty).visibility = View.GONE

                            cartId = products[0]._id!!
                            findViewById<RecyclerView>(ViewIds.rvCartItems).layoutManager = LinearLayoutManager(this@StoreCartActivity, LinearLayoutManager.VERTICAL, false)
                            // A new adapter is built on every fetch. It receives the whole list
                            // but reads only index 0.
                            findViewById<RecyclerView>(ViewIds.rvCartItems).adapter = StoreCartAdapter(this@StoreCartActivity, products, object : ChapterSelectListner {
                                // Tapping an item removes it from the cart
                                override fun click(position: Int) {
                                    // The tapped position indexes the same products list the
                                    // adapter drew, so it resolves to that row's product id.
                                    deleteItem(products[0].products!![position]!!._id!!)
                                }
                            })

                            // The total is the plain sum of prices. For example, 250.0 and 99.5
                            // give 349.5, shown as "Rs 349.5/-", and a single 100.0 shows "Rs
                            // 100.0/-".
                            var totalAmt: Double = 0.0

                            for(i in products[0].products!!.indices){
                                val product  = products[0].products!![i]!!
                                totalAmt += product.price!!
                            }

                            findViewById<TextView>(ViewIds.tvTotalAmt).text = "Rs $totalAmt/-"
                        } else{
                            findViewById<RecyclerView>(ViewIds.rvCartItems).visibility = View.GONE
                            findViewById<LinearLayout>(ViewIds.llCheckout).visibility = View.INVISIBLE
                            findViewById<LinearLayout>(ViewIds.ll_CartEmpty).visibility = View.VISIBLE

                        }


                    } else{
                        findViewById<RecyclerView>(ViewIds.rvCartItems).visibility = View.GONE
                        findViewById<LinearLayout>(ViewIds.llCheckout).visibility = View.INVISIBLE
                        findViewById<LinearLayout>(ViewIds.ll_CartEmpty).visibility = View.VISIBLE

                    }


                }

            }
        })
    }



    override fun onResume() {
        super.onResume()

        // The cart is refetched on every resume, including when returning from the payment screen.
        callFetchCart()
    }


}
