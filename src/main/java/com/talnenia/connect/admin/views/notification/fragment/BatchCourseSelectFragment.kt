/*
 * Shows a bottom sheet where the user picks either batches or courses and marks items to attach to
 * a notification. Batch and course lists arrive from the shared view model, are kept in fields,
 * and are handed to freshly built adapters whose row callbacks set `isMarked` directly on the
 * `ProductModel` objects. Changing the type in the dropdown switches which list and select-all
 * button are visible, reports the type to the view model and clears every mark. Proceed collects
 * the marked items of the active type, stores them in the view model and dismisses the sheet.
 */
package com.talnenia.connect.admin.views.notification.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.chirm.connect.R
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.talnenia.connect.admin.model.notification.ProductModel
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.admin.views.notification.adapter.NotificationBatchProductAdapter
import com.talnenia.connect.admin.views.notification.adapter.NotificationCourseProductAdapter
import com.talnenia.connect.admin.views.notification.viewmodel.CreateNotificationViewModel
import com.talnenia.connect.utils.ViewUtils.hide
import com.talnenia.connect.utils.ViewUtils.show
import kotlinx.android.synthetic.main.fragment_batch_course_select.*
import org.koin.android.viewmodel.ext.android.sharedViewModel

class BatchCourseSelectFragment : RoundedBottomSheetDialogFragment() {

    /**
     * Obtained with Koin's `sharedViewModel`, so the instance is scoped to the host activity and
     * what this sheet writes to it outlives the dismissed sheet.
     */
    private val notificationViewModel by sharedViewModel<CreateNotificationViewModel>()

    /**
     * These strings serve both as the dropdown entries and as the values compared against the
     * typed text. Only an exact match switches the view.
     */
    private val productTypes = arrayOf("Batches", "Courses")
    private var selectedProductType = productTypes[0]

    private lateinit var batchAdapter: NotificationBatchProductAdapter
    private lateinit var courseAdapter: NotificationCourseProductAdapter

    /**
     * These hold the same list instances that are passed to the adapters, so marks set from rows
     * are visible here when Proceed collects them.
     */
    private var batchesList: List<ProductModel> = listOf()
    private var coursesList: List<ProductModel> = listOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_batch_course_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val arrayAdapter = ArrayAdapter(
            requireContext(), R.layout.dropdown_menu_popup_item, productTypes
        )

        actvType.setAdapter(arrayAdapter)
        // This runs before `setupUI` registers the watcher, so the initial text switches no views
        // and clears no marks.
        actvType.setText(productTypes.get(0), false)

        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        actvType.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                selectedProductType = s.toString()
                if (selectedProductType == productTypes[0]) {
                    btnSelectAllBatches.show()
                    btnSelectAllCourses.hide()
                    rvBatches.show()
                    rvCourses.hide()
                    llNoItemError.visibility =
                        if (batchesList.isEmpty()) View.VISIBLE else View.GONE
                } else if (selectedProductType == productTypes[1]) {
                    btnSelectAllBatches.hide()
                    btnSelectAllCourses.show()
                    rvBatches.hide()
                    rvCourses.show()
                    llNoItemError.visibility =
                        if (coursesList.isEmpty()) View.VISIBLE else View.GONE
                }

                notificationViewModel.setProductType(selectedProductType)

                // Switching the type clears any previous selection
                unselectAllBatches()
                unselectAllCourses()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // This restores an earlier Courses choice, and the watcher fires for it. The observers are
        // not registered yet, so both lists are still empty and the unselect loops never reach the
        // uninitialized lateinit adapters.
        if (notificationViewModel.getProductType().value == productTypes[1]) {
            actvType.setText(productTypes[1], false)
        }

        // Example: with batches A, B and C where only B is marked, the view model receives [B].
        // The type switch clears marks, so items of the inactive type are never included.
        btnProceed.setOnClickListener {
            val selectedProducts = mutableListOf<ProductModel>()
            if (selectedProductType == productTypes[0]) {
                batchesList.forEach {
                    if (it.isMarked == true) {
                        selectedProducts.add(it)
                    }
                }
            } else if (selectedProductType == productTypes[1]) {
                coursesList.forEach {
                    if (it.isMarked == true) {
                        selectedProducts.add(it)
                    }
                }
            }
            notificationViewModel.setSelectedProductList(selectedProducts)
            dismiss()
        }
    }

    private fun setupObservers() {
        // Each emission replaces the stored list and builds a new adapter. The list is not copied,
        // so marks persist on those objects.
        notificationViewModel.batchesList.observe(viewLifecycleOwner) {
            batchesList = it
            setupBatchesRV(it)
        }

        notificationViewModel.coursesList.observe(viewLifecycleOwner) {
            // A null course list is treated as empty.
            coursesList = it ?: listOf()
            setupCoursesRV(it ?: listOf())
        }
    }

    private fun setupBatchesRV(list: List<ProductModel>) {
        // The empty-state panel is only touched when this type is showing. Otherwise the watcher
        // sets it when the user switches type.
        if (selectedProductType == productTypes[0]) {
            if (list?.isNotEmpty() == true) {
                llNoItemError.hide()
            } else {
                llNoItemError.show()
            }
        }
        batchAdapter = NotificationBatchProductAdapter(
            list,
            object : DualEventListeners {
                // onEventOne marks and onEventTwo unmarks the model at that position, mutating the
                // object shared with `batchesList`.
                override fun onEventOne(position: Int, view: View?) {
                    list[position].isMarked = true
                }

                override fun onEventTwo(position: Int, view: View?) {
                    list[position].isMarked = false
                }
            }
        )
        rvBatches.adapter = batchAdapter

        // The listener is reattached on every rebuild and acts on the fields, so it always targets
        // the latest list and adapter.
        btnSelectAllBatches.setOnClickListener {
            selectAllBatches()
        }
    }

    private fun setupCoursesRV(list: List<ProductModel>) {
        if (selectedProductType == productTypes[1]) {
            if (list?.isNotEmpty() == true) {
                llNoItemError.hide()
            } else {
                llNoItemError.show()
            }
        }
        courseAdapter = NotificationCourseProductAdapter(
            list,
            object : DualEventListeners {
                override fun onEventOne(position: Int, view: View?) {
                    list[position].isMarked = true
                }

                override fun onEventTwo(position: Int, view: View?) {
                    list[position].isMarked = false
                }
            }
        )
        rvCourses.adapter = courseAdapter
        btnSelectAllCourses.setOnClickListener {
            selectAllCourse()
        }
    }

    private fun selectAllBatches() {
        // Calling `notifyItemChanged` for each index makes every row rebind with its new mark.
        // This is only reached through the button wired in `setupBatchesRV`, so `batchAdapter` is
        // initialized by then.
        for (index in 0 until batchesList.size) {
            batchesList[index].isMarked = true
            batchAdapter.notifyItemChanged(index)
        }
    }

    private fun unselectAllBatches() {
        for (index in 0 until batchesList.size) {
            batchesList[index].isMarked = false
            batchAdapter.notifyItemChanged(index)
        }
    }

    private fun selectAllCourse() {
        for (index in 0 until coursesList.size) {
            coursesList[index].isMarked = true
            courseAdapter.notifyItemChanged(index)
        }
    }

    /**
     * Called from the watcher on every type change. Clearing both types keeps a stale selection
     * from surviving the switch.
     */
    private fun unselectAllCourses() {
        for (index in 0 until coursesList.size) {
            coursesList[index].isMarked = false
            courseAdapter.notifyItemChanged(index)
        }
    }

    companion object {
        /**
         * Takes no arguments, because all state comes from the shared view model.
         */
        fun newInstance() =
            BatchCourseSelectFragment()
    }
}
