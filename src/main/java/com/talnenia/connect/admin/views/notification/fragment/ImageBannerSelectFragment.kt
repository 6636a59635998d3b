/*
 * Shows a bottom sheet for choosing a notification banner image, either from a list held by the
 * shared CreateNotificationViewModel or by picking one from the device gallery. A dropdown
 * switches between the two panels and reports the chosen source to the view model. Tapping a list
 * item stores its link in the view model and closes the sheet. The gallery pick is started on the
 * hosting activity, so its result goes there. This sheet then waits on the EventBus, between
 * onStart and onStop, for a DismissEvent or ErrorEvent with flag 44 to report the upload outcome
 * and close.
 */
package com.talnenia.connect.admin.views.notification.fragment

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.notification.adapter.NotificationImageBannerAdapter
import com.talnenia.connect.admin.views.notification.viewmodel.CreateNotificationViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.connect.utils.events.DismissEvent
import com.talnenia.connect.utils.events.ErrorEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel

class ImageBannerSelectFragment : RoundedBottomSheetDialogFragment() {
    private val notificationViewModel: CreateNotificationViewModel by sharedViewModel()
    private val utils: Utils by inject()
    /**
     * Order matters: index 0 is the default shown in the dropdown and selects the list panel, and
     * index 1 selects the upload panel; onTextChanged compares the text against these exact
     * strings.
     */
    private val sources = arrayOf("Our Collection", "Upload from device")
    private  var selectedSource : String = sources[0]



    /**
     * Passed with the gallery pick, but the activity starts the pick, so the activity's
     * onActivityResult receives this code, not this fragment.
     */
    private val REQUEST_CODE_PICK_IMAGE = 1001

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notification_banner_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = ArrayAdapter(
            requireContext(),
            R.layout.dropdown_menu_popup_item,
            sources
        )

        requireView().findViewById<AutoCompleteTextView>(ViewIds.actvType)
            .setAdapter(adapter)
        // Passing false sets the initial value without filtering the dropdown list. This runs
        // before setupUI adds the TextWatcher, so this initial text does not reach setImageSource.
        requireView().findViewById<AutoCompleteTextView>(ViewIds.actvType)
            .setText(sources[0],false)
        setupUI()
        setupObservers()
    }

    private fun setupUI() {
        requireView().findViewById<AutoCompleteTextView>(ViewIds.actvType).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Text that matches neither source leaves both panels unchanged but is still
                // passed to setImageSource.
                selectedSource = s.toString()
                when(selectedSource){
                    sources[0] -> {
                        ViewUtils.show(requireView().findViewById<LinearLayout>(ViewIds.llRv))
                        ViewUtils.hide(requireView().findViewById<LinearLayout>(ViewIds.llUploadContainer))
                    }
                    sources[1] -> {
                        ViewUtils.hide(requireView().findViewById<LinearLayout>(ViewIds.llRv))
                        ViewUtils.show(requireView().findViewById<LinearLayout>(ViewIds.llUploadContainer))
                    }
                }
                notificationViewModel.setImageSource(selectedSource)
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        // Makes the upload area half as tall as it is wide; for example, a width of 600 px gives a
        // height of 300 px. The width is only known after layout, so the height is set now if
        // layout is done, or else on the first layout change.
        requireView().findViewById<LinearLayout>(ViewIds.llUpload).apply {
            if (ViewCompat.isLaidOut(this) && !this.isLayoutRequested) {
                // View already laid out, adjust height directly
                val layoutParams = this.layoutParams
                layoutParams.height = this.width / 2
                this.layoutParams = layoutParams
            } else {
                // View not laid out yet, wait until it is
                this.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // Removing the listener first makes the resize run once; otherwise,
                        // setting layoutParams would cause another layout and call this listener
                        // again.
                        v.removeOnLayoutChangeListener(this)
                        val layoutParams =  requireView().findViewById<LinearLayout>(ViewIds.llUpload).layoutParams
                        layoutParams.height = v.width / 2
                        requireView().findViewById<LinearLayout>(ViewIds.llUpload).layoutParams = layoutParams
                    }
                })
            }
        }

        requireView().findViewById<LinearLayout>(ViewIds.llUpload).setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.type = "image/*"
            // Launched through requireActivity, so the picked image is handled by the activity,
            // and the upload outcome comes back here only through the EventBus handlers below.
            requireActivity().startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE)
        }
    }


    private fun setupObservers() {
        // Bound to viewLifecycleOwner, so these observers stop when the sheet's view is destroyed,
        // and requireView inside them is only called while the view exists.
        notificationViewModel.imageBannersList.observe(viewLifecycleOwner){
            setupRV(it)
        }

        notificationViewModel.imageUploadLoader.observe(viewLifecycleOwner){
            requireView().findViewById<ProgressBar>(ViewIds.pbUpload).visibility = if(it) View.VISIBLE else View.GONE
        }
    }

    private fun setupRV(list: List<String>) {
        // On an empty list, the error panel is shown and the RecyclerView keeps whatever adapter
        // it had before.
        if(list.isEmpty()){
            ViewUtils.show(requireView().findViewById<LinearLayout>(ViewIds.llNoItemError))
        } else {
            ViewUtils.hide(requireView().findViewById<LinearLayout>(ViewIds.llNoItemError))
            requireView().findViewById<RecyclerView>(ViewIds.rvBanners).apply {
                // A new adapter is built on each emission, and the click callback captures this
                // same list, so pos indexes exactly the items the adapter shows.
                adapter = NotificationImageBannerAdapter(list,requireContext(), object : EventListeners{
                    override fun click(pos: Int) {
                        notificationViewModel.setImageLink(list[pos])
                        dismiss()
                    }
                })
            }
        }
    }

    @Subscribe
    fun onDismissEvent(event: DismissEvent) {
        // Only flag 44 is handled; any other flag is ignored and leaves the sheet open.
        when (event.flag) {
            44 -> {
                utils.showMessage("Image uploaded")
                dismiss()
            }
        }
    }

    @Subscribe
    fun onErrorEvent(event: ErrorEvent) {
        when (event.flag) {
            44 -> {
                utils.showError(event.msg)
                dismiss()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop means events posted while the sheet
        // is stopped are not received.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        fun newInstance(): ImageBannerSelectFragment {
            return ImageBannerSelectFragment()
        }
    }

}
