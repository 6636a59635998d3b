/*
 * Shows one store product passed in through the intent, with its gallery, title, category, price,
 * description and the fee percentage read from preferences, and lets an admin recommend it to
 * chosen batches. The organization's batches arrive from the batch view model and are kept as two
 * parallel lists, one of items and one of names, that share positions. The recommend button opens
 * a multi-select dialog over those names, and the chosen positions are mapped back to batch ids
 * before a recommend request is sent. Deleting a product sends a separate request and closes the
 * screen only on a 200 response.
 */
package com.talnenia.connect.admin.views.store.activity

import android.os.Bundle
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.abdeveloper.library.MultiSelectDialog
import com.abdeveloper.library.MultiSelectModel
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.smarteist.autoimageslider.SliderView
import com.talnenia.connect.admin.model.attendance.BatchesItem
import com.talnenia.connect.admin.model.store.GalleryItem
import com.talnenia.connect.admin.model.store.JsonMemberPrivateItem
import com.talnenia.connect.admin.model.store.ReqDeleteProduct
import com.talnenia.connect.admin.model.store.ReqRecommendProducts
import com.talnenia.connect.admin.model.store.RespDeleteProduct
import com.talnenia.connect.admin.model.store.RespRecommendProducts
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.admin.views.store.adapter.AdminSliderAdapter
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdminProductDetailActivity : AppCompatActivity() {

    /**
     * Holds the default instance until onCreate replaces it with the serialized product from the
     * intent.
     */
    var productDetail: JsonMemberPrivateItem = JsonMemberPrivateItem()

    /**
     * The fee percentage shown on screen, which uses the same "charges" preference that
     * getGSTAmount deducts with.
     */
    var razorpaycharges : Double = 0.0
    private val detectHtml: DetectHtml by inject()

    private val utils: Utils by inject()
    val userService = ApiUtils.getUserService()

    /**
     * Kept in step with batchList, so position i in both refers to the same batch.
     */
    var batches = ArrayList<BatchesItem>()
    var batchList = ArrayList<String>()
    private val TAG = "HomeWorkCreate"

    /**
     * Ids and names from the last submitted dialog selection, rebuilt on each submit.
     */
    var selectedBatchId = ArrayList<String>()
    var selectedBatchName = ArrayList<String>()


    /** Lazily injected view model that provides the organization's batches */
    private val batchViewModel: BatchViewModel by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_product_detail)

        // The screen needs extras holding a serializable "productdetails" entry, and the non-null
        // assertion throws without them.
        val bundle = intent.extras!!
        productDetail = bundle.getSerializable("productdetails") as JsonMemberPrivateItem
        findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = "Product Details"

        batches = ArrayList()
        batchList = ArrayList()

        // Fetching starts the load, and the observer rebuilds both lists on each emission. Until
        // the first emission batchList is empty, so the dialog would list no batches.
        batchViewModel.fetchAllBatchesInOrg()
        batchViewModel.getOrgBatches().observe(this) {
            batchList.clear()
            batches.clear()
            batches = it.batches as ArrayList<BatchesItem>
            // Names are added in the same order as batches, which keeps dialog positions aligned
            // with batch items.
            for(i in 0 until batches.size){
                batchList.add(batches[i].name!!)
            }
        }

        var prefcharges : Double = Prefs.getDouble("charges",0.0)
        razorpaycharges = Prefs.getDouble("charges",0.0) + 2.36

        // Defaults to 2.95 when the preference is absent, the same default that getGSTAmount uses.
        razorpaycharges = Prefs.getDouble("charges",2.95)



        // The gallery cast requires a non-null gallery on the product.
        findViewById<SliderView>(ViewIds.imageSlider).setSliderAdapter(AdminSliderAdapter(this,productDetail.gallery as List<GalleryItem>))

        findViewById<TextView>(ViewIds.tvProdTitle).text = productDetail.title
        // The category itself must be non-null, and only its name may be missing, in which case
        // the label keeps its layout text.
        if(productDetail.productCategory!!.name != null){
            findViewById<TextView>(ViewIds.tvProdCategory).text = productDetail.productCategory!!.name.toString()
        }
        findViewById<TextView>(ViewIds.tvRazorpayCharges).text =
            "${
                roundOffDecimal(
                    razorpaycharges
                )
            } %"
        var totalAmountCalc = productDetail.price!!.toDouble()

        // Shows the price minus the fee contained in it. For a price of 1000 at 2.95 percent, the
        // fee is 28.65, so this shows 971.35 after rounding up.
        findViewById<TextView>(ViewIds.tvYouGet).text =
            "Rs ${roundOffDecimal(productDetail.price!! - getGSTAmount(
                    productDetail.price!!
                ))}"
        findViewById<TextView>(ViewIds.tvProdSp).text = "Rs ${productDetail.price}"


        // HTML descriptions are loaded as they are, and any other text first goes through
        // utils.getHtmlString. Both paths require a non-null description.
        if (detectHtml.isHtml(productDetail.description)){
            findViewById<WebView>(ViewIds.wbProdDesc).loadDataWithBaseURL(null, productDetail.description!!,  "text/html", null, null);
        }else{
            findViewById<WebView>(ViewIds.wbProdDesc).loadDataWithBaseURL(null, utils.getHtmlString(productDetail.description!!),  "text/html", null, null);
        }


        // Only this screen's product id is recommended, wrapped in a one-item list.
        findViewById<LinearLayout>(ViewIds.llRecommend).setOnClickListener {
           val prod : ArrayList<String>  = ArrayList()
            prod.add(
                productDetail.id!!
            )
           showMultiSelectDialog(prod)

        }




    }



    /**
     * Treats amount as already including the percentage, and returns the included part: amount
     * minus amount × 100 / (p + 100). With p = 2.95 and amount 1000, that is 1000 − 971.35, or
     * about 28.65.
     */
    private fun getGSTAmount(amount: Double): Double {
        val gstPercentage = Prefs.getDouble("charges",2.95)
        return amount - (100 / (gstPercentage + 100)) * amount
    }

    private fun showMultiSelectDialog(prodList : List<String>) {
        // Each model's id is its index in batchList, and onSelected maps those ids back to
        // positions in batches.
        val data = getMultiSelectModelList(batchList)
        MultiSelectDialog()
            .title("Select Batches for Recommending") // setting title for dialog
            .titleSize(20f)
            .positiveText("Done")
            .negativeText("Cancel")
            .setMinSelectionLimit(1) // you can set minimum checkbox selection limit (Optional)
            .multiSelectList(data) // the multi select model list with ids and name
            .onSubmit(object : MultiSelectDialog.SubmitCallbackListener {
                override fun onSelected(
                    selectedIds: ArrayList<Int>?,
                    selectedNames: ArrayList<String>?,
                    dataString: String?
                ) {
                    // Selection is matched by dialog index, not by name, so batches that share a
                    // name are told apart.
                    if (selectedIds != null) {
                        selectedBatchId.clear()
                        selectedBatchName.clear()
                        // Looping over batches rather than selectedIds keeps the chosen ids in
                        // batch order, whatever order the dialog returns them in.
                        for (i in 0 until batches.size){
                            if (selectedIds.contains(i)){
                                selectedBatchId.add(batches[i]._id!!)
                                selectedBatchName.add(batches[i].name!!)
                            }
                        }
                        recommendProd(prodList,selectedBatchId)
                    }
                }

                // selectedBatchId still holds the last submitted choice, so the hint appears only
                // when nothing was submitted before.
                override fun onCancel() {
                    if (selectedBatchId.isEmpty()){
                        Toast.makeText(this@AdminProductDetailActivity,"Select one or more Batches",Toast.LENGTH_SHORT).show()
                    }
                }

            })
            .show(supportFragmentManager, TAG)

    }

    /**
     * Uses the list position as the id, so duplicate names still get distinct ids.
     */
    private fun getMultiSelectModelList(listNames: ArrayList<String>): ArrayList<MultiSelectModel> {
        val list = ArrayList<MultiSelectModel>()
        for (i in listNames.indices) {
            list.add(MultiSelectModel(i, listNames[i]))
        }
        return list
    }

    /**
     * The token preference defaults to a single space, giving the header "Bearer " plus that space
     * when no token is stored.
     */
    fun recommendProd(productIds : List<String>, batchList : List<String>){
        val BearerToken = "Bearer " + Prefs.getString("token"," ")

        val body = ReqRecommendProducts()
        body.batches = batchList
        body.orgId =  Prefs.getString("my_organization","")
        body.products = productIds

        userService.recommendProducts(BearerToken,body).enqueue(
            object : Callback<RespRecommendProducts?> {
                override fun onResponse(
                    call: Call<RespRecommendProducts?>,
                    response: Response<RespRecommendProducts?>
                ) {
                    // Only a 2xx response shows the success toast, and other codes show nothing.
                    // The response body is read but not used further.
                    if (response.isSuccessful) {
                        val model: RespRecommendProducts? = response.body()
                        Toast.makeText(this@AdminProductDetailActivity,"Recommended successfully to Students",Toast.LENGTH_SHORT).show()
                    }
                }
                override fun onFailure(call: Call<RespRecommendProducts?>, t: Throwable) {
                    Toast.makeText(this@AdminProductDetailActivity,"Error recommending product",Toast.LENGTH_SHORT).show()
                }
            }
        )
    }
    /**
     * Sends the organization and product id in the body with the stored bearer token.
     */
    fun deleteProd(id: String){
        val BearerToken = "Bearer " + Prefs.getString("token"," ")

        val body = ReqDeleteProduct()
        body.orgId = Prefs.getString("my_organization","")
        body.productId = id

        userService.deleteStoreProduct(BearerToken,body).enqueue(object :
            Callback<RespDeleteProduct> {
            override fun onResponse(
                call: Call<RespDeleteProduct>,
                response: Response<RespDeleteProduct>
            ) {
                // Only exactly 200 counts as success, so any other code, including other 2xx
                // codes, shows the error toast.
                if (response.code() == 200) {
                    Toast.makeText(this@AdminProductDetailActivity,"Product deleted successfully",Toast.LENGTH_SHORT).show()
                    // Closes the detail screen after a successful delete.
                    onBackPressed()
                }else{
                    Toast.makeText(this@AdminProductDetailActivity,"Error Deleting product",Toast.LENGTH_SHORT).show()
                }
            }
            override fun onFailure(call: Call<RespDeleteProduct>, t: Throwable) {
                Toast.makeText(this@AdminProductDetailActivity,"Error Deleting product",Toast.LENGTH_SHORT).show()
            }
        })
    }
    private fun roundOffDecimal(number: Double): Double {
        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        df.roundingMode = RoundingMode.CEILING
        return df.format(number).toDouble()
    }

    /**
     * Converts before dividing so that integer inputs keep their fraction, giving 3.5 for 7 and 2
     * rather than 3.
     */
    fun fDiv(value: Int, divisor: Int):  Double {
        return value.toDouble() / divisor
    }
}
