/*
 * Shows the admin's store as two server-fetched product lists and lets the admin pick products
 * from either list to recommend to chosen batches. On create, batches load through the batch view
 * model into two parallel lists, batches and batchList, whose indexes become the batch dialog's
 * item ids. Each resume refetches the store and rebuilds both adapters, which report picks back
 * through onProductAdded and onProductRemoved into recommendedProductList. Selection flows from
 * the select button through updateProductCount to the recommend card, then showMultiSelectDialog
 * and recommendProd, and a successful send calls enableProductRecommendation(false) to reset
 * everything.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.abdeveloper.library.MultiSelectDialog
import com.abdeveloper.library.MultiSelectModel
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.card.MaterialCardView
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.attendance.BatchesItem
import com.talnenia.connect.admin.model.store.JsonMemberPrivateItem
import com.talnenia.connect.admin.model.store.ReqAdminProducts
import com.talnenia.connect.admin.model.store.ReqRecommendProducts
import com.talnenia.connect.admin.model.store.RespAdminProducts
import com.talnenia.connect.admin.model.store.RespRecommendProducts
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.admin.views.store.activity.AddProductsActivity
import com.talnenia.connect.admin.views.store.activity.AllProductsActivity
import com.talnenia.connect.admin.views.store.adapter.AdminPopularProductAdapter
import com.talnenia.connect.admin.views.store.adapter.AdminStorePager
import com.talnenia.connect.data.route.RouteManager
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the adapter's listener so both product adapters can report picked and unpicked
 * product ids to this fragment.
 */
class AdminStoreFragment : Fragment(), AdminPopularProductAdapter.RecommendedProductsListener {
    var adminStorePager: AdminStorePager? = null
    /**
     * Bound by ButterKnife in onCreateView and shows the public product list as a horizontal row.
     */
    @BindView(R.id.rvTalneniaStore)
    lateinit var rvTalneniaStore: RecyclerView

    /**
     * Shows the private product list as a two-column grid.
     */
    @BindView(R.id.rvMyStore)
    lateinit var rvMyStore: RecyclerView

    /**
     * Root view cached in onViewCreated, so updateProductCount and enableProductRecommendation
     * need that callback to have run first.
     */
    private lateinit var layoutView:View

    /**
     * Both adapters are created only by a successful store fetch and are replaced on each later
     * one.
     */
    private lateinit var myStoreAdapter: AdminPopularProductAdapter
    private lateinit var talneniaStoreAdapter: AdminPopularProductAdapter
    val userService: UserService = ApiUtils.getUserService()

    private val routeManager by inject<RouteManager>()

    /**
     * Ids of the products currently picked across both lists, in pick order; this list is cleared
     * whenever selection mode is entered or left.
     */
    private val recommendedProductList = ArrayList<String>()

    /**
     * batches and batchList are parallel, with batchList[i] holding the name of batches[i]; the
     * dialog uses i as its item id, which is how a selection maps back to a batch id.
     */
    var batches=ArrayList<BatchesItem>()
    var batchList=ArrayList<String>()
    private val TAG="HomeWorkCreate"
    /**
     * Filled from the last submitted dialog; onCancel checks it to decide whether to warn.
     */
    var selectedBatchId=ArrayList<String>()
    var selectedBatchName=ArrayList<String>()

    private val batchViewModel: BatchViewModel by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer uses the fragment as lifecycle owner, so results are delivered only while
        // it is at least started.
        batchViewModel.fetchAllBatchesInOrg()

        batchViewModel.orgBatches.observe(this, Observer {
            batchList.clear()
            batches.clear()
            // batches is replaced by the response's list, so batchList is rebuilt from it to keep
            // both lists aligned by index.
            batches= it.batches as ArrayList<BatchesItem>
            for (i in 0 until batches.size){
                val name = batches[i].name!!
                batchList.add(name)
            }
        })
    }

    override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
): View? {

    // Inflate the layout for this fragment
    val view = inflater.inflate(R.layout.fragment_admin_store, container, false)

    //binding views
    ButterKnife.bind(this, view)

    return view
}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        layoutView=this.view!!

        // Opens the add product screen through the route manager, and does nothing when the
        // fragment has no context.
        requireView().findViewById<MaterialCardView>(ViewIds.cdAddProduct).setOnClickListener {
            context?.let { it1 ->
                routeManager.startRoute(
                    it1, null, AddProductsActivity::class.java
                )
            }
        }

        // Select enters selection mode, while deselect all leaves it and drops every pick.
        layoutView.findViewById<TextView>(ViewIds.bt_selectToRecommend).setOnClickListener {
            enableProductRecommendation(true)
        }

        layoutView.findViewById<TextView>(ViewIds.bt_adminStoreDeselectAll).setOnClickListener {
            enableProductRecommendation(false)
        }

        // This card is visible only while at least one product is picked, and it passes the live
        // pick list on.
        layoutView.findViewById<MaterialCardView>(ViewIds.cv_recommend_courses).setOnClickListener {
            showMultiSelectDialog(recommendedProductList)
        }

        requireView().findViewById<TextView>(ViewIds.btAdminStoreAllCourseViewAll).setOnClickListener {
            val intent=Intent(context, AllProductsActivity::class.java)
            // The receiving activity gets 0 from this button and 1 from the Talnenia store button
            // to tell which list to show.
            intent.putExtra("store type",0)
            context!!.startActivity(intent)
        }

        requireView().findViewById<TextView>(ViewIds.btAdminStoreTalneniaStoreViewAll).setOnClickListener {
            val intent=Intent(context, AllProductsActivity::class.java)
            intent.putExtra("store type",1)
            context!!.startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()

        // Refetching on every resume lets products added in AddProductsActivity appear on return.
        callAdminStoreApi()
    }

    fun callAdminStoreApi(){
        // Authorizes with a bearer token and scopes the request by the organization id, both read
        // from Prefs.
        val bToken="Bearer "+Prefs.getString("token"," ")

        val reqDataBody = ReqAdminProducts()
        reqDataBody.orgId=Prefs.getString("my_organization", "")

        // Retrofit delivers these callbacks on Android's main thread, so they can touch views
        // directly.
        userService.getAdminStore(bToken,reqDataBody).enqueue(object : Callback<RespAdminProducts>{
            override fun onFailure(call: Call<RespAdminProducts>, t: Throwable) {
                Toast.makeText(context, "Error while fetching product", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(
                call: Call<RespAdminProducts>,
                response: Response<RespAdminProducts>
            ) {
                // The context check covers a response that arrives after the fragment has
                // detached, and the later context!! calls rely on it.
                if (response.isSuccessful && context != null){
                    val resp=response.body()

                    // Initialize adapter and set to the RecyclerView
                    rvTalneniaStore.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
                    // The public part of the response feeds the horizontal row and the private
                    // part feeds the grid, with this fragment as listener for both.
                    talneniaStoreAdapter = AdminPopularProductAdapter(context!!, resp!!.product!!.jsonMemberPublic as List<JsonMemberPrivateItem>, this@AdminStoreFragment)
                    rvTalneniaStore.adapter = if (context != null) talneniaStoreAdapter else null

                    // Initialize adapter and set to the RecyclerView
                    rvMyStore.layoutManager = GridLayoutManager(context,2)
                    myStoreAdapter = AdminPopularProductAdapter(context!!, resp.product!!.jsonMemberPrivate as List<JsonMemberPrivateItem>, this@AdminStoreFragment)
                    rvMyStore.adapter = if (context != null) myStoreAdapter else null

                }
            }
        })
    }

    /**
     * Duplicates are not checked, so each add callback raises the count by one.
     */
    override fun onProductAdded(productId: String) {
        recommendedProductList.add(productId)
        updateProductCount()
    }

    override fun onProductRemoved(productId: String) {
        // remove drops only the first matching id; an id that is absent leaves the list unchanged,
        // though the view is still refreshed.
        if(recommendedProductList.isNotEmpty()){
            recommendedProductList.remove(productId)
            updateProductCount()
        }
    }

    /**
     * With 3 picks, the status bar shows "3" and the recommend card appears. With 0 picks, the
     * banner returns, the card hides, and selection is switched off in both adapters, which ends
     * selection mode.
     */
    private fun updateProductCount() {
        // Update the UI with the current count of recommended products
        val hasRecommendedProducts = recommendedProductList.isNotEmpty()
        if (hasRecommendedProducts){
            layoutView.findViewById<RelativeLayout>(ViewIds.rl_recom_status).visibility= View.VISIBLE
            layoutView.findViewById<TextView>(ViewIds.tv_admin_store_product_count).setText("${recommendedProductList.size}")
            layoutView.findViewById<TextView>(ViewIds.tv_product_selected).setText("Products Selected")
            layoutView.findViewById<MaterialCardView>(ViewIds.cv_recommend_courses).visibility=View.VISIBLE
        }else{
            layoutView.findViewById<RelativeLayout>(ViewIds.rl_recom_status).visibility=View.GONE
            layoutView.findViewById<RelativeLayout>(ViewIds.rl_recom_banner).visibility=View.VISIBLE
            layoutView.findViewById<TextView>(ViewIds.tv_product_selected).setText("No Product Selected")
            layoutView.findViewById<TextView>(ViewIds.tv_admin_store_product_count).setText("")
            layoutView.findViewById<MaterialCardView>(ViewIds.cv_recommend_courses).visibility=View.GONE
            talneniaStoreAdapter.enableRecommendation(false)
            myStoreAdapter.enableRecommendation(false)
        }
    }

    private fun enableProductRecommendation(isEnabled: Boolean) {
        // Nothing can be toggled until the first store fetch has created both adapters.
        if (!::talneniaStoreAdapter.isInitialized || !::myStoreAdapter.isInitialized) return
        if (isEnabled){
            // Picks are cleared on entry so the count starts at zero, and the status bar replaces
            // the banner.
            recommendedProductList.clear()
            talneniaStoreAdapter.enableRecommendation(true)
            myStoreAdapter.enableRecommendation(true)
            layoutView.findViewById<RelativeLayout>(ViewIds.rl_recom_banner).visibility=View.GONE
            layoutView.findViewById<RelativeLayout>(ViewIds.rl_recom_status).visibility=View.VISIBLE
        }else{
            recommendedProductList.clear()
            talneniaStoreAdapter.enableRecommendation(false)
            myStoreAdapter.enableRecommendation(false)
            layoutView.findViewById<RelativeLayout>(ViewIds.rl_recom_banner).visibility=View.VISIBLE
            layoutView.findViewById<RelativeLayout>(ViewIds.rl_recom_status).visibility=View.GONE
            // With the list now empty, this reapplies the empty-selection state.
            updateProductCount()
        }
    }

    /**
     * prodList is the live recommendedProductList, so the ids sent are those picked when the
     * dialog is submitted; setMinSelectionLimit(1) requires at least one batch.
     */
    private fun showMultiSelectDialog(prodList: List<String>) {
        val dataSet = getMultiSelectModelList(batchList)


        val multiSelectDialog = MultiSelectDialog()
            .title("Select Batches for Recommending")
            .titleSize(20f)
            .positiveText("Done")
            .negativeText("Cancel")
            .setMinSelectionLimit(1)
            .multiSelectList(dataSet)
            .onSubmit(object : MultiSelectDialog.SubmitCallbackListener {
                override fun onSelected(
                    selectedIds: ArrayList<Int>?,
                    selectedNames: ArrayList<String>?,
                    dataString: String?
                ) {
                    if (selectedIds != null){
                        selectedBatchId.clear()
                        selectedBatchName.clear()
                        // For example, with batches [A, B, C] and selected ids [0, 2],
                        // selectedBatchId becomes [A._id, C._id].
                        for (i in 0 until batches.size){
                            // Batches are matched by the dialog's index ids, which line up with
                            // batches, so only the chosen entries are included.
                            if (selectedIds.contains(i)){
                                selectedBatchId.add(batches[i]._id!!)
                                selectedBatchName.add(batches[i].name!!)
                            }
                        }

                        recommendProd(prodList,selectedBatchId)
                    }
                }

                override fun onCancel() {
                    // Warns only if no earlier submit has left batches selected.
                    if (selectedBatchId.isEmpty()){
                        Toast.makeText(context, "Select one or more Batches", Toast.LENGTH_SHORT).show()
                    }
                }
            })

        // activity!! requires the fragment to still be attached when the card is tapped.
        multiSelectDialog.show(activity!!.supportFragmentManager, TAG)
    }

    /**
     * Uses each position as the item id, so ["X", "Y"] becomes (0, "X") and (1, "Y").
     */
    private fun getMultiSelectModelList(list:ArrayList<String>): ArrayList<MultiSelectModel> {
        val dataSet = ArrayList<MultiSelectModel>()

        for (i in list.indices) {
            dataSet.add(MultiSelectModel(i,list[i]))
        }

        return dataSet
    }

    /**
     * Here batchList is the parameter, which holds batch ids and shadows the field of batch names.
     */
    fun recommendProd(productIds:List<String>,batchList:List<String>){
        val bToken = "Bearer " + Prefs.getString("token", " ")
        val reqBodyData = ReqRecommendProducts()
        reqBodyData.batches=batchList
        reqBodyData.orgId=Prefs.getString("my_organization", "")
        reqBodyData.products=productIds

        userService.recommendProducts(bToken, reqBodyData).enqueue(object :
            Callback<RespRecommendProducts?> {
            override fun onFailure(call: Call<RespRecommendProducts?>, t: Throwable) {
                Toast.makeText(context, "Error recommending product", Toast.LENGTH_SHORT).show()

            }

            override fun onResponse(
                call: Call<RespRecommendProducts?>,
                response: Response<RespRecommendProducts?>
            ) {
                // On success the fragment leaves selection mode, clearing picks and resetting the
                // view. On failure the picks stay so the admin can retry.
                if (response.isSuccessful){
                    val resp=response.body()
                    Toast.makeText(context, "Recommended successfully to Students", Toast.LENGTH_SHORT).show()
                    enableProductRecommendation(false)
                }else{
                    Toast.makeText(context, "Error recommending product", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
}
