/*
 * Bottom sheet that presents a marketing notification from a Bundle of notification data. Its
 * MarketingType cases are a broadcast course, a gift and a discount. The Bundle is nested under
 * the "bundle" key in the fragment arguments and read back on each access, so it survives
 * recreation. onViewCreated picks the icon, headline, title and subtitle by MarketingType. It then
 * wires the main button to open a marketplace module screen chosen by PACKAGE_TYPE, passing the
 * same Bundle along, and to finish the host activity.
 */
package com.talnenia.connect.views.homepage

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.chirm.connect.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.utils.featuremodule.ModuleNavigationHelper

class MarketingNotificationFragment() :
    BottomSheetDialogFragment() {
    private lateinit var mContext: Context
    /**
     * Every access re-reads the nested Bundle. The !! throws if the arguments lack the "bundle"
     * entry.
     */
    private val bundle: Bundle get() = requireArguments().getBundle("bundle")!!

    /**
     * Sits beside the empty primary constructor, which the framework uses when recreating the
     * fragment. That is why the data is kept in arguments rather than in a field.
     */
    constructor(mContext: Context, bundle: Bundle) : this() {
        this.mContext = mContext
        arguments = bundleOf("bundle" to bundle)
    }

    /**
     * Module name passed to ModuleNavigationHelper for both target screens.
     */
    private val marketPlaceModule = "marketPlace"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, R.style.ThemeOverlay_Demo_BottomSheetDialog)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Falls back to the attach context when the two-argument constructor was not used, so
        // mContext is set before the button can be clicked.
        if (!::mContext.isInitialized) mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // return inflater with layout XML
        val view =
            inflater.inflate(R.layout.bottomsheet_marketing_notification, container, false);
        return view;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bottomsheet view logic
        when (bundle.getString("MarketingType", "BROADCAST")) {
            "BROADCAST" -> {
                requireView().findViewById<ImageView>(com.connect.talnenia.R.id.ivType)
                    .setImageResource(R.drawable.ic_megaphone_announcement)
                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvType)
                    .text = "Your tutor just broadcasted a new course!"
                // Title and subtitle come from the bundle's title and text keys. Each falls back
                // to a fixed string when its key is absent.
                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvTitle)
                    .text = bundle.getString(
                    "title",
                    "A new course has been broadcasted by your tutor!"
                )
                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvSubtitle)
                    .text = bundle.getString(
                    "text",
                    "Click this button to view and purchase the courses"
                )
            }

            "GIFT" -> {
                requireView().findViewById<ImageView>(com.connect.talnenia.R.id.ivType)
                    .setImageResource(R.drawable.ic_book_gift)
                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvType)
                    .text = "You have received a new gift!"
                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvTitle)
                    .text = bundle.getString(
                    "title",
                    "Your tutor has gifted you a free course!"
                )
                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvSubtitle)
                    .text = bundle.getString(
                    "text",
                    "Click this button to view and purchase the courses"
                )
                // Only the gift case relabels the button. The other cases keep the layout's text.
                requireView().findViewById<MaterialButton>(com.connect.talnenia.R.id.btnCheck)
                    .text = "Claim Now!"
            }

            "DISCOUNT" -> {
                requireView().findViewById<ImageView>(com.connect.talnenia.R.id.ivType)
                    .setImageResource(R.drawable.ic_book_stack)
                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvType)
                    .text = "You have received a special Discount on the Course!"
                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvTitle)
                    .text = bundle.getString(
                    "title",
                    "Your tutor has given you a special discount on the course"
                )
                requireView().findViewById<TextView>(com.connect.talnenia.R.id.tvSubtitle)
                    .text = bundle.getString(
                    "text",
                    "Click this button to view and purchase the courses"
                )
            }
        }
        requireView().findViewById<MaterialButton>(com.connect.talnenia.R.id.btnCheck)
            .setOnClickListener {
                // Only the exact value webinar opens WebinarDetailsActivity. A missing key becomes
                // online_course and, like every other value, opens PrivateStoreDetailsActivity.
                val packageType = bundle.getString("PACKAGE_TYPE", "online_course")
                if (packageType != "webinar") {
                    // The module name, the target class name and the whole notification Bundle go
                    // to ModuleNavigationHelper. The host activity is then finished, which removes
                    // it from the back stack.
                    ModuleNavigationHelper.installAndLaunchModule(mContext,marketPlaceModule, "com.talnenia.marketplace.ui.privatestore.view.PrivateStoreDetailsActivity",bundle)
                    requireActivity().finish()
                } else {
                    ModuleNavigationHelper.installAndLaunchModule(mContext,marketPlaceModule,"com.talnenia.marketplace.ui.privatestore.view.WebinarDetailsActivity",bundle)
                    requireActivity().finish()
                }

            }
        requireView().findViewById<ImageView>(com.connect.talnenia.R.id.ivClose)
            .setOnClickListener {
                // Closing only dismisses the sheet and leaves the host activity running.
                dismiss()
            }
    }


}
