/*
 * Sets up a two-column grid, then observes PublicStoreViewModel. Each package list replaces the
 * adapter and toggles the empty view, and any error shows the empty view. The fetch starts only
 * after both observers are attached, using the organisation id kept in Prefs.
 */
package com.talnenia.connect.views.homepage.marketplace

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import org.koin.android.viewmodel.ext.android.viewModel

/** The home screen's "Online Store" tab: the institute's store packages, each opening in the marketplace module. */
class MarketplaceFragment : Fragment(R.layout.fragment_marketplace_home) {
    private val viewModel: PublicStoreViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(ViewIds.rvStorePackages)
        val empty = view.findViewById<LinearLayout>(ViewIds.llNoStorePackages)
        list.layoutManager = GridLayoutManager(requireContext(), 2)
        viewModel.packages.observe(viewLifecycleOwner) {
            // An empty list shows the placeholder; a non-empty one hides it, also after an earlier
            // error showed it.
            empty.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            list.adapter = DashBoardCourseAdapter(requireContext(), it)
        }
        // The error text itself is not shown, and the list keeps whatever adapter it already had.
        viewModel.error.observe(viewLifecycleOwner) { empty.visibility = View.VISIBLE }
        // Runs on each view creation, so coming back to the tab fetches again; a missing
        // organisation id is passed as an empty string.
        viewModel.fetchPackages(Prefs.getString("my_organization", ""))
    }
}
