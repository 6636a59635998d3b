/*
 * Bottom sheet promoting a module. newInstance stores a video URL in the arguments bundle, and
 * onCreate reads it back, so the URL survives recreation. Tapping the image opens that video full
 * screen. Tapping check-out installs and launches the module, records the tap in Firebase and
 * closes the sheet.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import com.chirm.connect.R
import com.connect.talnenia.R.id.btnCheckOut
import com.connect.talnenia.R.id.ivVideo
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.firebase.database.FirebaseDatabase
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.utils.featuremodule.ModuleNavigationHelper
import com.talnenia.connect.views.content.FullScreenVideoActivity

class CrossSellingMarketingFragment : RoundedBottomSheetDialogFragment() {
    /**
     * Empty until onCreate reads the arguments; stays empty when no URL was passed.
     */
    private var videoUrl : String = ""

    companion object {
        private const val VIDEO_URL = "video_url"

        fun newInstance(videoUrl: String?): CrossSellingMarketingFragment {
            val fragment = CrossSellingMarketingFragment()
            // A null URL is stored as null here; onCreate turns it into an empty string.
            fragment.arguments = bundleOf(Pair(VIDEO_URL, videoUrl))
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Bundle.getString returns the empty default both when the key is missing and when it
            // maps to null.
            videoUrl = it.getString(VIDEO_URL, "") ?: ""
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cross_selling_marketing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(ivVideo).setOnClickListener {
            val intent = Intent(context, FullScreenVideoActivity::class.java)
            // The extra flag tells FullScreenVideoActivity the video comes from this sheet;
            // startActivity is skipped when the fragment has no context.
            intent.putExtra("videoId", videoUrl)
            intent.putExtra("isCrossSelling", true)
            context?.startActivity(intent)
        }

        requireView().findViewById<MaterialButton>(btnCheckOut).setOnClickListener {
            // The module name and the fully qualified activity class are plain strings, so
            // renaming that activity is not caught at compile time.
            ModuleNavigationHelper.installAndLaunchModule(
                requireContext(),
                "crossselling",
                "com.talnenia.crossselling.dashboard.activity.CrossSellingDashboardActivity"
            )
            // Records, under premiumModalApp keyed by organization id (the node the home reads), that
            // check-out was tapped.
            // The write is not awaited before the sheet closes.
            FirebaseDatabase.getInstance("https://app-features.example").reference
                .child("premiumModalApp")
                .child(Prefs.getString("my_organization", ""))
                .setValue(true)
            // Closes the sheet right after starting the install and the write.
            dismiss()
        }
    }
}
