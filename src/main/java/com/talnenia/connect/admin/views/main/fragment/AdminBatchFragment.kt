/*
 * Shows the organisation's batches in a two-tab pager and opens the batch creation screen from a
 * card. Each onResume asks BatchViewModel for the batches of the organisation saved in Prefs. The
 * LiveData observer set up in onViewCreated receives the result and rebuilds the adapter and tab
 * mediator through setupViewPager. Errors from the same view model go to Utils.showError.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.chirm.connect.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.ReqBatchesInOrganisation
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisation
import com.talnenia.connect.admin.views.batch.activity.BatchCreateActivity
import com.talnenia.connect.admin.views.batch.adapter.BatchesViewPagerAdapter
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class AdminBatchFragment : Fragment() {

    private val batchViewModel: BatchViewModel by inject()
    private val utils: Utils by inject()
    private val tabTitles = listOf("Registered", "Deleted")
    /**
     * Held so the next load can detach the mediator it replaces; null until the first non-empty
     * result arrives.
     */
    private var tabMediator: TabLayoutMediator? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_admin_batch, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to viewLifecycleOwner, so the observer goes away with the view and a recreated view
        // does not add a second one.
        batchViewModel.batchesInOrganisation.observe(viewLifecycleOwner) { orgs ->
            val batches = orgs.batches
            // On a null or empty list nothing changes, so the pager keeps whatever the last
            // non-empty load set up, or has no adapter yet.
            if (!batches.isNullOrEmpty()) {
                setupViewPager(batches)
            }
        }

        batchViewModel.batchError().observe(viewLifecycleOwner) { error ->
            utils.showError(error)
        }

        //Goto Batch creating page
        val cardView = requireView().findViewById<MaterialCardView>(com.connect.talnenia.R.id.cardView)
        cardView.setOnClickListener {
            context?.let { it1 ->
                val intent = Intent(
                    it1,
                    BatchCreateActivity::class.java
                )
                intent.putExtra("mode", "add")
                startActivity(intent)
            }
        }
    }

    private fun setupViewPager(batchList: List<RespBatchesInOrganisation.Batche>) {
        val viewPager = requireView().findViewById<ViewPager2>(com.connect.talnenia.R.id.viewPagerBatchCreate)
        // A fresh adapter is built on every load, so the pager shows the newest list instead of
        // patching the old one.
        val adapter = BatchesViewPagerAdapter(
            this,
            batchList
        )
        viewPager.adapter = adapter
        // The mediator links the tab strip to the same pager the adapter was set on, and each tab
        // takes its label from tabTitles by position. It replaces the one of the previous load.
        tabMediator?.detach()
        tabMediator = TabLayoutMediator(
            requireView().findViewById<TabLayout>(com.connect.talnenia.R.id.tabLayoutUserListBatchCreate),
            requireView().findViewById<ViewPager2>(com.connect.talnenia.R.id.viewPagerBatchCreate)
        ) { tab, position ->
            tab.text = tabTitles[position]
        }.also { it.attach() }
    }

    /**
     * Fetches the organisation's batches and shows them in the view pager
     */
    private fun getBatchData() {
        // An organisation missing from Prefs is sent as an empty string; the request is still
        // made.
        val organisation = ReqBatchesInOrganisation(
            Prefs.getString("my_organization", "")
        )
        batchViewModel.fetchAllBatchesInOrganisation(organisation)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first, after onViewCreated has registered the
        // observer, so returning from the creation screen reloads the list.
        getBatchData()
    }

    override fun onDestroy() {
        super.onDestroy()
        batchViewModel.disposeElements()
    }
}
