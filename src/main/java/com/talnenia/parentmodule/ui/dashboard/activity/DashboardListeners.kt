/*
 * Holds small dashboard callbacks. A chart formatter labels quiz entries. A tutor-row handler maps
 * a flag to a call request, the dialer or WhatsApp. A product-row handler opens a marketplace
 * screen by its class name.
 */
package com.talnenia.parentmodule.ui.dashboard.activity

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.github.mikephil.charting.formatter.ValueFormatter
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.utils.Utils
import com.talnenia.parentmodule.model.products.RespFetchRecommendedProducts
import com.talnenia.parentmodule.model.tutor.AdminFacultyDetails
import com.talnenia.parentmodule.ui.call.fragment.ParentRequestCallFragment
import java.io.Serializable
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

/** Labels the quiz chart's x axis with the quiz number (entries sit at index + 0.5). */
class QuizAxisValueFormatter : ValueFormatter() {
    /**
     * toInt truncates, so an entry at 0.5 reads as Q1 and one at 2.5 reads as Q3.
     */
    override fun getFormattedValue(value: Float): String = "Q${value.toInt() + 1}"
}

/** The dashboard's tutor rows: 1 requests a call, 2 opens the dialer, 3 WhatsApp. */
class TutorsDualEventListeners(
    private val list: List<AdminFacultyDetails>,
    private val activity: AppCompatActivity
) : DualEventListeners, KoinComponent {
    /**
     * Resolved lazily through Koin, which is why the class implements KoinComponent.
     */
    private val utils: Utils by inject()

    override fun click(pos: Int, flag: Int) {
        // A missing phone number is passed on as an empty string.
        val phone = list[pos].phone ?: ""
        when (flag) {
            // Flag 1 opens the request-call dialog for this tutor, with a missing id or name
            // passed as an empty string. A flag other than 1, 2 or 3 does nothing.
            1 -> ParentRequestCallFragment.newInstance(list[pos]._id ?: "", list[pos].name ?: "")
                .show(activity.supportFragmentManager, "Request Call")
            2 -> utils.openNumberInDialer(activity, phone)
            // If WhatsApp is not installed, an error message is shown instead.
            3 -> if (utils.isWhatsAppInstalled(activity)) utils.openNumberInWhatsApp(activity, phone)
                 else utils.showError("WhatsApp is not installed")
        }
    }
}

/** Recommended products (dashboard and product list): a webinar opens the webinar screen, others the store details. */
class ProductsEventListeners(
    private val list: List<RespFetchRecommendedProducts.Data>,
    private val activity: Activity
) : EventListeners {
    override fun click(pos: Int) {
        val intent = Intent()
        // A missing type counts as online_course, so only an explicit "webinar" opens the webinar
        // screen.
        if ((list[pos].type ?: "online_course") == "webinar") {
            // The target is named by a string, so the compiler does not check that the class
            // exists.
            intent.setClassName(activity, "com.talnenia.marketplace.ui.privatestore.view.WebinarDetailsActivity")
            intent.putExtra("course id", list[pos]._id)
        } else {
            intent.setClassName(activity, "com.talnenia.marketplace.ui.privatestore.view.PrivateStoreDetailsActivity")
            intent.putExtra("course id", list[pos]._id)
            // Both screens get the course id under the same key. Only the store details screen
            // also receives the summary.
            intent.putExtra("pacakge summary", list[pos].summary as Serializable?)
        }
        activity.startActivity(intent)
    }
}
