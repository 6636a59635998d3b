/*
 * Shows one recommended product and lets the admin start buying it. The product arrives as a
 * serialized extra under "productdetails", and onCreate fills the title, description, price and
 * first gallery image from it. Buy Now passes the product id to callTransactionInit, which posts
 * the organisation id and product id. On success it shows the server's message and opens
 * TutorPaymentActivity with type "adminstore" and the returned order id.
 */
package com.talnenia.connect.admin.views.store.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.squareup.picasso.Picasso
import com.talnenia.connect.admin.model.store.GalleryItemNew
import com.talnenia.connect.admin.model.store.ReqAdminStoreInit
import com.talnenia.connect.admin.model.store.RespAdminStoreInit
import com.talnenia.connect.admin.model.store.RespRecommendedProducts
import com.talnenia.connect.admin.views.tutorpayment.activity.TutorPaymentActivity
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.random.Random

class RecommendedProductDetailsActivity : AppCompatActivity() {
    /**
     * This default is replaced in onCreate by the product read from the intent extras.
     */
    var productDetail: RespRecommendedProducts = RespRecommendedProducts()

    val userService: UserService = ApiUtils.getUserService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommended_product_details)
        val backButton: LinearLayout = findViewById(ViewIds.btAdminToolbarBack)
        val pageTitle: TextView = findViewById(ViewIds.tvAdminToolbarHeading)
        backButton.setOnClickListener { super.onBackPressed() }

        // The activity must be started with extras that hold the product under "productdetails".
        val bundleData: Bundle = intent.extras!!
        productDetail = bundleData.getSerializable("productdetails") as RespRecommendedProducts
        pageTitle.text = productDetail.title

        // Only the first gallery image is loaded. With an empty gallery, the image view keeps
        // whatever the layout sets.
        if(productDetail.gallery!!.isNotEmpty()) {
            Picasso.get().load((productDetail.gallery as List<GalleryItemNew>)[0].imageURL)
                .into(findViewById<ImageView>(ViewIds.imgProd))
        }
        findViewById<TextView>(ViewIds.tvProdName).text = productDetail.title
        findViewById<TextView>(ViewIds.tvProdDesc).text = productDetail.description
        findViewById<TextView>(ViewIds.tvProdPrice).text = "Rs ${productDetail.price}/-"
        // A random count from 40 to 69 (the upper bound is exclusive), drawn again on each
        // onCreate and not taken from the server.
        val viewPeople = Random.nextInt(40,70)
        findViewById<TextView>(ViewIds.tvViews).text = "$viewPeople People are currently \nviewing this product!"
        findViewById<TextView>(ViewIds.tvBuyNow).setOnClickListener {
            callTransactionInit(productDetail.id!!)
        }
    }


    /**
     * The organisation id comes from Prefs, and the id is the product's own id passed from the Buy
     * Now click.
     */
    fun callTransactionInit(id: String) {
        val bearerToken = "Bearer ${Prefs.getString("token", " ")}"
        val reqStoreInit = ReqAdminStoreInit().also {
            it.orgId = Prefs.getString("my_organization", "")
            it.productId = id
        }
        userService.adminStoreTransactionInit(
            bearerToken,
            reqStoreInit
        )
            .enqueue(object : Callback<RespAdminStoreInit> {
                override fun onFailure(call: Call<RespAdminStoreInit>, t: Throwable) {
                    Toast.makeText(
                        this@RecommendedProductDetailsActivity,
                        "Error Initiating Transaction",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onResponse(
                    call: Call<RespAdminStoreInit>,
                    response: Response<RespAdminStoreInit>
                ) {
                    // Only a successful response shows the message and moves on to payment.
                    if (response.isSuccessful) {
                        val initTrans = response.body()!!
                        Toast.makeText(
                            this@RecommendedProductDetailsActivity,
                            initTrans.message,
                            Toast.LENGTH_SHORT
                        ).show()
                        val paymentIntent = Intent(
                            this@RecommendedProductDetailsActivity,
                            TutorPaymentActivity::class.java
                        )
                        // These extras tell the payment screen which flow it is in and which order
                        // to pay.
                        paymentIntent.putExtra("type", "adminstore")
                        paymentIntent.putExtra("razorpayOrderId", initTrans.razorpayOrderId)
                        startActivity(paymentIntent)
                    }
                }

            })
    }
}
