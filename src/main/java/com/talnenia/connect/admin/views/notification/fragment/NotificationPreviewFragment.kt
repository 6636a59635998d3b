/*
 * Shows a bottom-sheet preview of the notification being composed. It reads the title,
 * description, image link and app name from a CreateNotificationViewModel shared with the host
 * activity, and writes each LiveData value into its own view as it changes. The banner's height is
 * fixed to half its width before the observers are set up. A null or blank link hides the banner
 * instead of loading it.
 */
package com.talnenia.connect.admin.views.notification.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.bumptech.glide.Glide
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.talnenia.connect.admin.views.notification.viewmodel.CreateNotificationViewModel
import com.talnenia.connect.utils.ViewUtils
import org.koin.android.viewmodel.ext.android.sharedViewModel

class NotificationPreviewFragment : RoundedBottomSheetDialogFragment() {

    companion object {
        fun newInstance(): NotificationPreviewFragment {
            return NotificationPreviewFragment()
        }
    }

    /**
     * Taken from the activity scope through Koin, so text typed on the compose screen appears here
     * without passing arguments to newInstance.
     */
    private val notificationViewModel: CreateNotificationViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ivBannerImage = requireView().findViewById<ImageView>(ViewIds.ivBannerImage)

        // Banner height is half of its width, applied once the view has been measured
        if (ViewCompat.isLaidOut(ivBannerImage) && !ivBannerImage.isLayoutRequested) {
            val params = ivBannerImage.layoutParams
            params.height = ivBannerImage.width / 2
            ivBannerImage.layoutParams = params
        } else {
            // Before layout the width is still 0, so the height waits for the first layout pass.
            // The listener removes itself first so the height is set only once; for example, a
            // width of 1080 gives a height of 540.
            ivBannerImage.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    view.removeOnLayoutChangeListener(this)
                    val ivBannerImage = requireView().findViewById<ImageView>(ViewIds.ivBannerImage)
                    val params = ivBannerImage.layoutParams
                    // The width of the view that reported the layout is used, and that view is the
                    // same banner looked up on the line above.
                    params.height = view.width / 2
                    ivBannerImage.layoutParams = params
                }
            })
        }

        setupViewObservers()
    }

    private fun setupViewObservers() {
        notificationViewModel.title.observe(viewLifecycleOwner, {
            requireView().findViewById<TextView>(ViewIds.tvTitle).text = it
        })

        notificationViewModel.description.observe(viewLifecycleOwner, {
            requireView().findViewById<TextView>(ViewIds.tvDesc).text = it
        })

        notificationViewModel.imageLink.observe(viewLifecycleOwner, {
            val ivBannerImage = requireView().findViewById<ImageView>(ViewIds.ivBannerImage)
            // Hiding the banner on a null or blank link keeps an empty frame from showing.
            // Glide.with(this) ties the load to this fragment's lifecycle.
            if (it.isNullOrBlank()) {
                ViewUtils.hide(ivBannerImage)
            } else {
                ViewUtils.show(ivBannerImage)
                Glide.with(this).load(it).into(ivBannerImage)
            }
        })

        notificationViewModel.appName.observe(viewLifecycleOwner, {
            requireView().findViewById<TextView>(ViewIds.tvAppName).text = it
        })
    }
}
