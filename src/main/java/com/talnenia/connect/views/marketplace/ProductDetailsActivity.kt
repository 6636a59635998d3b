/*
 * Shows one marketplace product chosen by list position and lets the user add it to the cart. On
 * create, the intent's position and type pick one entry of the recommended-products response, from
 * either the private or the public list. That entry fills the title, category, price fields, image
 * slider and a WebView description, and it also sets pId. The add-to-cart button sends pId through
 * storeCart, which on a 200 reply calls callFetchCart to refresh the cart-count badge; onResume
 * refreshes the badge too. All three requests read the bearer token and organization id from Prefs
 * and run asynchronously, with Retrofit callbacks updating the views directly.
 */
package com.talnenia.connect.views.marketplace

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.market.Gallery
import com.talnenia.connect.model.market.ReqFetchCart
import com.talnenia.connect.model.market.ReqRecomendedProd
import com.talnenia.connect.model.market.ReqStoreCart
import com.talnenia.connect.model.market.RespFetchCart
import com.talnenia.connect.model.market.RespRecomendedProd
import com.talnenia.connect.model.market.RespStoreCart
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlinx.android.synthetic.main.activity_product_details.*
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProductDetailsActivity : AppCompatActivity() {

    val userService: UserService = ApiUtils.getUserService()
    private val detectHtml: DetectHtml by inject()
    private val utils: Utils by inject()
    /**
     * Index into the private or public product list of the recommended-products response; it is 0
     * when the intent carries no position.
     */
    var position = 0
    /**
     * Only "private" or "public" is handled in the response callback; any other value leaves the
     * product views unfilled.
     */
    var type = ""
    /**
     * Id of the shown product, written when the recommended-products response arrives and read by
     * storeCart; it keeps its initial value until then.
     */
    var pId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_details)
        position = intent.getIntExtra("position", 0)
        // The !! makes a missing type extra throw here, so callers must always pass it.
        type = intent.getStringExtra("type")!!
        tvToolbarHeading.text = "Product Details"
        rlToolbarBack.setOnClickListener {
            super.onBackPressed()
        }
        // Starts the request that fills the product views; the click listeners below are
        // registered while it is still in flight.
        callRecomendedProd()
        llAddCart.setOnClickListener {
            storeCart()
        }
        rlCart.setOnClickListener {
            startActivity(
                Intent(
                    this@ProductDetailsActivity,
                    StoreCartActivity::class.java
                )
            )
        }
        // JavaScript is allowed for descriptions rendered as HTML, and setting an empty
        // WebViewClient keeps link navigation inside this WebView rather than handing it to
        // another app.
        wbDesc.settings.javaScriptEnabled = true
        wbDesc.webViewClient = object : WebViewClient() {}
    }

    /**
     * Sends a one-element product list holding pId for the stored organization, with the stored
     * token after a Bearer prefix as the Authorization value.
     */
    fun storeCart() {
        val authHeader = "Bearer " + Prefs.getString("token", " ")
        val req = ReqStoreCart()
        req.orgId = Prefs.getString("my_organization", "")
        val productIds = arrayListOf(pId)
        req.products = productIds
        val call: Call<RespStoreCart> = userService.storeCart(authHeader, req)
        call.enqueue(object : Callback<RespStoreCart?> {
            override fun onFailure(call: Call<RespStoreCart?>, t: Throwable) {
                Toast.makeText(
                    this@ProductDetailsActivity,
                    "Failed to add to cart",
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onResponse(
                call: Call<RespStoreCart?>,
                response: Response<RespStoreCart?>
            ) {
                // Only status 200 counts as success; any other code, including other 2xx codes,
                // falls to the else branch.
                if (response.code() == 200) {
                    Toast.makeText(
                        this@ProductDetailsActivity,
                        response.body()!!.message,
                        Toast.LENGTH_SHORT
                    ).show()
                   // Re-reading the cart keeps tvCartCount in step with the product just added.
                   callFetchCart()
                } else {
                    // Error responses carry no parsed body
                    Toast.makeText(
                        this@ProductDetailsActivity,
                        response.body()?.message ?: "Failed to add to cart",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }


    fun callRecomendedProd() {
        val authHeader = "Bearer " + Prefs.getString("token", " ")
        val req = ReqRecomendedProd()
        req.orgId = Prefs.getString("my_organization", "")
        val call: Call<RespRecomendedProd> = userService.fetchRecomendedProducts(authHeader, req)
        call.enqueue(object : Callback<RespRecomendedProd?> {
            override fun onFailure(call: Call<RespRecomendedProd?>, t: Throwable) {
                Toast.makeText(
                    this@ProductDetailsActivity,
                    "Failed to fetch products",
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onResponse(
                call: Call<RespRecomendedProd?>,
                response: Response<RespRecomendedProd?>
            ) {
                if (response.code() == 200) {
                    val res = response.body()
                    // The private branch can split the price into a base and a rate share, while
                    // the public branch shows one price.
                    if (type == "private") {
                        val disc = res!!.product!!.jsonMemberPrivate!![position].price
                        // gst is the rounded share of the price attributed to the rate; for price
                        // 100 and the default rate 2.95 it is 2.87.
                        val gst=roundOffDecimal(getGSTAmount(res.product!!.jsonMemberPrivate!![position].price!!))
                        // When isStudentPayable is set, tvProductActualPrice shows price minus the
                        // rounded share (100 minus 2.87) and tvInternetCharges shows the share;
                        // otherwise only the full price shows and both breakdown rows are hidden.
                        if( res.product!!.jsonMemberPrivate!![position].isStudentPayable){
                            tvProdSellingPrice.text = "Rs " + res.product!!.jsonMemberPrivate!![position].price + " /-"
                            tvProductActualPrice.text = "Rs " + ( disc!! - roundOffDecimal(getGSTAmount( res.product!!.jsonMemberPrivate!![position].price!!))!! ) + "/-"
                            tvInternetCharges.text = "Rs " + gst+ " /-"
                        }else{
                            disc!! - gst!!
                            tvProdSellingPrice.text = "Rs " + disc + " /-"
                            rvProductPrice.visibility=View.GONE
                            rvInternetCharges.visibility=View.GONE
                        }
                        // Descriptions recognised as HTML load unchanged; other text first goes
                        // through utils.getHtmlString. Both cases load with a null base URL.
                        if (detectHtml.isHtml(res.product!!.jsonMemberPrivate!![position].description)) {
                            wbDesc.loadDataWithBaseURL(
                                null,
                                res.product!!.jsonMemberPrivate!![position].description!!, "text/html", null, null
                            )
                        } else {
                            wbDesc.loadDataWithBaseURL(
                                null,
                                utils.getHtmlString(res.product!!.jsonMemberPrivate!![position].description!!),
                                "text/html", null, null
                            )
                        }
                        tvTitle.text = res.product!!.jsonMemberPrivate!![position].title
                        // Stored here so a later add-to-cart targets the product on screen.
                        pId=res.product!!.jsonMemberPrivate!![position]._id!!
                        tvCategory.text = res.product!!.jsonMemberPrivate!![position].productCategory!!.name
                        imageSlider.setSliderAdapter(SlideAdapter(this@ProductDetailsActivity,res.product!!.jsonMemberPrivate!![position].gallery as List<Gallery>))
                    }else if(type=="public"){
                    // Public products show only tvPrice, with no base and share breakdown.
                    tvPrice.text = "Rs " + res!!.product!!.jsonMemberPublic!![position].price + " /-"
                        if (detectHtml.isHtml(res.product!!.jsonMemberPublic!![position].description)) {
                            wbDesc.loadDataWithBaseURL(
                                null,
                                res.product!!.jsonMemberPublic!![position].description!!, "text/html", null, null
                            )
                        } else {
                            wbDesc.loadDataWithBaseURL(
                                null,
                                utils.getHtmlString(res.product!!.jsonMemberPublic!![position].description!!),
                                "text/html", null, null
                            )
                        }
                    tvTitle.text = res.product!!.jsonMemberPublic!![position].title
                        pId=res.product!!.jsonMemberPublic!![position]._id!!
                    tvCategory.text = res.product!!.jsonMemberPublic!![position].productCategory!!.name
                        imageSlider.setSliderAdapter(SlideAdapter(this@ProductDetailsActivity,res.product!!.jsonMemberPublic!![position].gallery as List<Gallery>))
                    }
                }
            }
        })
    }

    /**
     * Returns the part of amount lying above a base that, increased by rate percent, equals
     * amount: amount minus amount times 100/(rate+100). The rate comes from the charges
     * preference, or 2.95 when unset, so for 100 it gives about 2.8655.
     */
    private fun getGSTAmount(amount: Double): Double {
        val gstRate= Prefs.getDouble("charges",2.95)
        return amount - ((100.0 / (gstRate + 100)) * amount)
    }
    private fun roundOffDecimal(number: Double): Double? {
        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.ROOT))
        df.roundingMode = RoundingMode.CEILING
        return df.format(number).toDouble()
    }
    fun callFetchCart() {
        val authHeader = "Bearer " + Prefs.getString("token", " ")
        val req = ReqFetchCart()
        req.orgId = Prefs.getString("my_organization", "")
        // The call is handled as untyped, and the body is cast at runtime to a list whose first
        // element is a RespFetchCart.
        val call = userService.fetchCart(authHeader, req) as Call<Any>
        call.enqueue(object : Callback<Any?> {
            override fun onResponse(
                call: Call<kotlin.Any?>,
                response: Response<kotlin.Any?>
            ) {
                if(response.code()==200) {
                    val lstProducts = (response.body() as List<*>?)!!
                    // The badge shows the product count of the first cart entry; an empty outer
                    // list or an empty products list hides it and resets its text to 0.
                    if (lstProducts.isNotEmpty()) {
                        val data = lstProducts[0] as RespFetchCart
                        val lstPrdoucts=data.products!!
                        if(lstPrdoucts.isNotEmpty()) {
                            tvCartCount.visibility = TextView.VISIBLE
                            tvCartCount.text = data.products!!.size.toString()
                        }else{
                            tvCartCount.visibility = TextView.GONE
                            tvCartCount.text = "0"
                        }
                    }else{
                        tvCartCount.visibility = TextView.GONE
                        tvCartCount.text = "0"
                    }
                }
            }
            // A failed request leaves the badge as it was.
            override fun onFailure(call: Call<kotlin.Any?>, t: Throwable) {
            }
        })
    }

    /**
     * Refreshing here updates the badge after returning from StoreCartActivity or any other
     * screen.
     */
    override fun onResume() {
        super.onResume()
        callFetchCart()
    }
}
