/*
 * A bottom sheet that lets the user pick one tag from a list passed in the arguments and sends the
 * choice back through a StoreFilterListener. newInstance takes a bundle with the tag list under
 * PARAM_TAG_LIST and the starting index under PARAM_SELECTED_POS_LIST, and onCreateView reads
 * both. onViewCreated then builds a horizontal tag list and wires the Done and Clear All buttons.
 * The adapter reports taps through onTagSelected and onTagCleared, which update selectedTag and
 * selectedPosition. setFilterListener must be called before either button is tapped, since both
 * buttons dereference the listener with !!.
 */
package com.talnenia.connect.admin.views.store.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.talnenia.connect.admin.views.store.adapter.AdminStoreFilterAdapter

class StoreFilterBottomSheetFilter : RoundedBottomSheetDialogFragment(), AdminStoreFilterAdapter.TagFilterListener {
    lateinit var layoutView: View
    private var filterListener: StoreFilterListener? = null
    private var tagList: ArrayList<String>? = null
    /**
     * -1 stands for no tag selected, and it is what Clear All sends back.
     */
    private var selectedPosition: Int = -1
    /**
     * This stays empty even when a starting position comes from the arguments, so Done with no new
     * tap sends that position with an empty tag.
     */
    private var selectedTag = ""

    interface StoreFilterListener {
        fun applyFilter(tag: String, position: Int)
    }

    companion object {
        const val PARAM_TAG_LIST = "tag list"
        const val PARAM_SELECTED_POS_LIST = "Selected tag position"

        fun newInstance(bundle: Bundle) =
            StoreFilterBottomSheetFilter().apply {
                arguments = bundle
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        layoutView = inflater.inflate(R.layout.store_filter_bottom_sheet, container, false)

        tagList = arguments!!.getStringArrayList(PARAM_TAG_LIST)
        // Bundle.getInt returns 0 for a missing key, so a bundle without this entry marks the
        // first tag as the starting selection.
        selectedPosition = arguments!!.getInt(PARAM_SELECTED_POS_LIST)
        return layoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(com.connect.talnenia.R.id.bt_storeFilterClearAll).setOnClickListener {
            selectedPosition = -1
            selectedTag = ""
            filterListener!!.applyFilter(selectedTag, selectedPosition)
            dismiss()
        }

        view.findViewById<TextView>(com.connect.talnenia.R.id.bt_storeFilterDone).setOnClickListener {
            filterListener!!.applyFilter(selectedTag, selectedPosition)
            dismiss()
        }

        setTagList()
    }

    fun setTagList() {
        layoutView.findViewById<RecyclerView>(com.connect.talnenia.R.id.rvStoreAllProductFilter).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // The adapter gets this fragment as its listener plus the starting position, and it
        // depends on onCreateView having filled tagList. A bundle without a tag list makes
        // tagList!! throw here.
        val adapter = AdminStoreFilterAdapter(context!!, tagList!!, this, selectedPosition)
        layoutView.findViewById<RecyclerView>(com.connect.talnenia.R.id.rvStoreAllProductFilter).adapter = adapter
    }

    fun setFilterListener(listener: StoreFilterListener) {
        this.filterListener = listener
    }

    override fun onTagSelected(tag: String, pos: Int) {
        selectedTag = tag
        selectedPosition = pos
    }

    /**
     * Only the tag is cleared and selectedPosition keeps its old value, so Done then sends an
     * empty tag with the previous index.
     */
    override fun onTagCleared(tag: String, pos: Int) {
        selectedTag = ""
    }

}
