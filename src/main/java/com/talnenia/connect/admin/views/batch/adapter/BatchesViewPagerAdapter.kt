package com.talnenia.connect.admin.views.batch.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisation
import com.talnenia.connect.admin.views.batch.fragment.DeletedBatchesFragment
import com.talnenia.connect.admin.views.batch.fragment.RegisteredBatchesFragment

/** The organisation's batches in two tabs: registered (active) first, then deleted. Each tab filters the list. */
class BatchesViewPagerAdapter(
    fragment: Fragment,
    private val batchList: List<RespBatchesInOrganisation.Batche>
) : FragmentStateAdapter(fragment) {
    override fun getItemCount() = 2

    override fun createFragment(position: Int): Fragment =
        if (position == 0) RegisteredBatchesFragment(batchList) else DeletedBatchesFragment(batchList)
}
