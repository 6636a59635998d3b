/*
 * Shows a pager of three fixed intro images and lets ParentDashboardViewModel choose which page is
 * displayed. The adapter is set first, then currentFeatureIndex is observed, then the view model
 * is asked to start paging. Each emitted index scrolls the pager and calls startFeaturesViewPager
 * again, so page changes continue for as long as the view model keeps emitting indices.
 */
package com.talnenia.connect.admin.views.parent.main.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.views.parent.main.adapter.ParentIntroFeaturesAdapter
import com.talnenia.connect.admin.views.parent.main.viewmodel.ParentDashboardViewModel
import org.koin.android.viewmodel.ext.android.viewModel

class ParentIntroFeaturesFragment : Fragment() {
    private val dashboardViewModel by viewModel<ParentDashboardViewModel>()

    companion object {
        fun newInstance(): ParentIntroFeaturesFragment = ParentIntroFeaturesFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_parent_intro_features, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val featuresList = ArrayList<Drawable>()
        // The !! makes a missing drawable throw at once instead of putting null into a
        // List<Drawable>.
        featuresList.add(AppCompatResources.getDrawable(requireContext(), R.drawable.parent_intro_quiz_analytics)!!)
        featuresList.add(AppCompatResources.getDrawable(requireContext(), R.drawable.parent_intro_attendance)!!)
        featuresList.add(AppCompatResources.getDrawable(requireContext(), R.drawable.parent_intro_homework)!!)

        // The adapter is set before the observer can fire, so the pager has pages when the first
        // index arrives.
        requireView().findViewById<ViewPager2>(ViewIds.vpParentIntroFeatures).adapter = ParentIntroFeaturesAdapter(featuresList)

        setupObservers()

        dashboardViewModel.startFeaturesViewPager()
    }

    private fun setupObservers() {

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so
        // requireView() is only reached while a view exists.
        dashboardViewModel.currentFeatureIndex.observe(viewLifecycleOwner) {
            val vp = requireView().findViewById<ViewPager2>(ViewIds.vpParentIntroFeatures)
            // ViewPager2 clamps the index to 0..2 for these three pages, so an index of 3 shows
            // the last image instead of wrapping to the first.
            vp.setCurrentItem(it, true)
            dashboardViewModel.startFeaturesViewPager()
        }

    }

}
