/*
 * Shows a screen of switches for parent feature rights, loads their current values through the
 * view model, and sends the edited set back when the user saves. Each switch's change listener
 * pushes its state into a matching view model setter, and the view model holds these flags until
 * saving. Observers registered in setupObservers drive the switches, their ON/OFF labels, the
 * loaders and the error messages from the view model's LiveData. onCreate wires the listeners and
 * observers before calling fetchParentRights, so the first fetch result already has listeners and
 * observers to reach.
 */
package com.talnenia.connect.admin.views.parent.features.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.talnenia.connect.admin.views.parent.features.viewmodel.ParentFeaturesViewModel
import com.talnenia.connect.utils.Utils
import com.connect.talnenia.R.id as ViewIds
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Holds no feature state itself. The switches and the view model's flags are kept in step only
 * through the listeners and observers set up below.
 */
class ParentFeaturesActivity : AppCompatActivity() {
    /**
     * Resolved lazily by Koin's viewModel delegate on first access, which is the fetchParentRights
     * call in onCreate.
     */
    private val parentViewModel by viewModel<ParentFeaturesViewModel>()
    /**
     * Injected lazily and used only to show the save message and the fetch and update errors.
     */
    private val utils by inject<Utils>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_features)
        setupUI()
        setupObservers()
        // Must come after setupUI: setting isChecked from the fetch result reaches the view model
        // only through the change listeners set there.
        parentViewModel.fetchParentRights()
    }

    @SuppressLint("SetTextI18n")
    private fun setupUI() {
        // Back leaves the screen without calling updateParentFeatures, so toggles made here are
        // not sent.
        findViewById<View>(ViewIds.admin_parent_toolbar).findViewById<ImageButton>(ViewIds.ibBack)
            .setOnClickListener { super.onBackPressed() }
        findViewById<View>(ViewIds.admin_parent_toolbar).findViewById<TextView>(ViewIds.tvHeading).text =
            getString(R.string.features)
        // Sends whatever flags the view model holds at tap time. Those flags come from the switch
        // listeners, not from reading the switches again.
        findViewById<MaterialButton>(ViewIds.btnSaveChanges).setOnClickListener { parentViewModel.updateParentFeatures() }
        // Every listener below follows one pattern: the switch state is forwarded to one view
        // model setter. CompoundButton also calls the listener when isChecked is set in code, but
        // only if the state actually changes.
        findViewById<SwitchMaterial>(ViewIds.switchAnnouncements).setOnCheckedChangeListener { _, isChecked ->
            parentViewModel.setAnnouncement(isChecked)
        }
        findViewById<SwitchMaterial>(ViewIds.switchAttendanceAnalytics).setOnCheckedChangeListener { _, isChecked ->
            parentViewModel.setAttendanceAnalytics(isChecked)
        }
        findViewById<SwitchMaterial>(ViewIds.switchFeesPayment).setOnCheckedChangeListener { _, isChecked ->
            parentViewModel.setFeesPayment(isChecked)
        }
        findViewById<SwitchMaterial>(ViewIds.switchHomeworkDetails).setOnCheckedChangeListener { _, isChecked ->
            parentViewModel.setHomeworkDetails(isChecked)
        }
        findViewById<SwitchMaterial>(ViewIds.switchOneOnOneCall).setOnCheckedChangeListener { _, isChecked ->
            parentViewModel.setOneOnOneCallWithAdminOrFaculty(isChecked)
        }
        findViewById<SwitchMaterial>(ViewIds.switchPerformanceTips).setOnCheckedChangeListener { _, isChecked ->
            parentViewModel.setPerformanceEnhancementTips(isChecked)
        }
        findViewById<SwitchMaterial>(ViewIds.switchPurchaseProducts).setOnCheckedChangeListener { _, isChecked ->
            parentViewModel.setPurchaseProducts(isChecked)
        }
        findViewById<SwitchMaterial>(ViewIds.switchQuizAnalytics).setOnCheckedChangeListener { _, isChecked ->
            parentViewModel.setQuizAnalytics(isChecked)
        }
        findViewById<SwitchMaterial>(ViewIds.switchPhoneCall).setOnCheckedChangeListener { _, isChecked ->
            parentViewModel.setIsPhone(isChecked)
        }
        findViewById<SwitchMaterial>(ViewIds.switchWhatsApp).setOnCheckedChangeListener { _, isChecked ->
            parentViewModel.setIsWhatsapp(isChecked)
        }

    }

    @SuppressLint("SetTextI18n")
    private fun setupObservers() {
        // Fills the switches from the fetched rights, with a null field treated as off. For
        // example, announcements = true on an unchecked switch checks it, fires its listener,
        // calls setAnnouncement(true), and the label observer then shows "ON". A fetched false on
        // a switch that is already off fires nothing, so that view model flag keeps its prior
        // value.
        parentViewModel.fetchFeaturesResponse.observe(this) {
            // Each of these assignments may trigger the matching listener set in setupUI.
            findViewById<SwitchMaterial>(ViewIds.switchAnnouncements).isChecked = it.announcements ?: false
            findViewById<SwitchMaterial>(ViewIds.switchAttendanceAnalytics).isChecked = it.attendanceAnalytics ?: false
            findViewById<SwitchMaterial>(ViewIds.switchFeesPayment).isChecked = it.feesPayment ?: false
            findViewById<SwitchMaterial>(ViewIds.switchHomeworkDetails).isChecked = it.homeworkDetails ?: false
            findViewById<SwitchMaterial>(ViewIds.switchOneOnOneCall).isChecked = it.oneOnOneCallWithAdminOrFaculty ?: false
            findViewById<SwitchMaterial>(ViewIds.switchPerformanceTips).isChecked = it.performanceEnhancementTips ?: false
            findViewById<SwitchMaterial>(ViewIds.switchPurchaseProducts).isChecked = it.purchaseProducts ?: false
            findViewById<SwitchMaterial>(ViewIds.switchQuizAnalytics).isChecked = it.quizAnalytics ?: false
            findViewById<SwitchMaterial>(ViewIds.switchPhoneCall).isChecked = it.isPhone ?: false
            findViewById<SwitchMaterial>(ViewIds.switchWhatsApp).isChecked = it.isWhatsapp ?: false
        }
        // The fetch loader flips between spinner and content, so the switches cannot be touched
        // while the fetch runs.
        parentViewModel.fetchFeaturesLoader.observe(this) {
            findViewById<ProgressBar>(ViewIds.pbFeatures).visibility = if (it) View.VISIBLE else View.GONE
            findViewById<NestedScrollView>(ViewIds.nsvContainer).visibility = if (it) View.GONE else View.VISIBLE
        }
        // Fetch errors only show a message and leave the switches as they are.
        parentViewModel.fetchFeaturesError.observe(this) { utils.showError(it) }
        // A delivered update response counts as success: its message is shown, or an empty string
        // if null, and the screen then closes.
        parentViewModel.updateFeaturesResponse.observe(this) {
            utils.showMessage(it.message ?: "")
            super.onBackPressed()
        }
        // Hiding the save button during the update keeps it from being tapped again until the
        // loader turns off.
        parentViewModel.updateFeaturesLoader.observe(this) {
            findViewById<ProgressBar>(ViewIds.pbUpdate).visibility = if (it) View.VISIBLE else View.GONE
            findViewById<MaterialButton>(ViewIds.btnSaveChanges).visibility = if (it) View.GONE else View.VISIBLE
        }
        // On update failure the screen stays open with the current toggles, so the user can tap
        // save again.
        parentViewModel.updateFeaturesError.observe(this) { utils.showError(it) }
        // The label observers read the view model flag, not the switch. Toggling Announcements on
        // calls setAnnouncement(true), this observer gets true, and the label becomes "ON" in the
        // accent color. Off gives "OFF" in the deactivated track color.
        parentViewModel.announcement.observe(this) {
            findViewById<SwitchMaterial>(ViewIds.switchAnnouncements).text = if (it) "ON" else "OFF"
            findViewById<SwitchMaterial>(ViewIds.switchAnnouncements).setTextColor(
                if (it) ContextCompat.getColor(
                    this, R.color.new_blue_accent
                )
                else ContextCompat.getColor(this, R.color.new_switch_track_deactivated)
            )
        }
        // Same label and color rule as announcements, applied to the attendance analytics switch.
        parentViewModel.attendanceAnalytics.observe(this) {
            findViewById<SwitchMaterial>(ViewIds.switchAttendanceAnalytics).text = if (it) "ON" else "OFF"
            findViewById<SwitchMaterial>(ViewIds.switchAttendanceAnalytics).setTextColor(
                if (it) ContextCompat.getColor(
                    this, R.color.new_blue_accent
                )
                else ContextCompat.getColor(this, R.color.new_switch_track_deactivated)
            )
        }
        // Same label and color rule, for the fees payment switch.
        parentViewModel.feesPayment.observe(this) {
            findViewById<SwitchMaterial>(ViewIds.switchFeesPayment).text = if (it) "ON" else "OFF"
            findViewById<SwitchMaterial>(ViewIds.switchFeesPayment).setTextColor(
                if (it) ContextCompat.getColor(
                    this, R.color.new_blue_accent
                )
                else ContextCompat.getColor(this, R.color.new_switch_track_deactivated)
            )
        }
        // Same label and color rule, for the homework details switch.
        parentViewModel.homeworkDetails.observe(this) {
            findViewById<SwitchMaterial>(ViewIds.switchHomeworkDetails).text = if (it) "ON" else "OFF"
            findViewById<SwitchMaterial>(ViewIds.switchHomeworkDetails).setTextColor(
                if (it) ContextCompat.getColor(
                    this, R.color.new_blue_accent
                )
                else ContextCompat.getColor(this, R.color.new_switch_track_deactivated)
            )
        }
        // Same label and color rule, for the one-on-one call switch.
        parentViewModel.oneOnOneCallWithAdminOrFaculty.observe(this) {
            findViewById<SwitchMaterial>(ViewIds.switchOneOnOneCall).text = if (it) "ON" else "OFF"
            findViewById<SwitchMaterial>(ViewIds.switchOneOnOneCall).setTextColor(
                if (it) ContextCompat.getColor(
                    this, R.color.new_blue_accent
                )
                else ContextCompat.getColor(this, R.color.new_switch_track_deactivated)
            )
        }
        // Same label and color rule, for the performance tips switch.
        parentViewModel.performanceEnhancementTips.observe(this) {
            findViewById<SwitchMaterial>(ViewIds.switchPerformanceTips).text = if (it) "ON" else "OFF"
            findViewById<SwitchMaterial>(ViewIds.switchPerformanceTips).setTextColor(
                if (it) ContextCompat.getColor(
                    this, R.color.new_blue_accent
                )
                else ContextCompat.getColor(this, R.color.new_switch_track_deactivated)
            )
        }
        // Same label and color rule, for the purchase products switch.
        parentViewModel.purchaseProducts.observe(this) {
            findViewById<SwitchMaterial>(ViewIds.switchPurchaseProducts).text = if (it) "ON" else "OFF"
            findViewById<SwitchMaterial>(ViewIds.switchPurchaseProducts).setTextColor(
                if (it) ContextCompat.getColor(
                    this, R.color.new_blue_accent
                )
                else ContextCompat.getColor(this, R.color.new_switch_track_deactivated)
            )
        }
        // Same label and color rule, for the quiz analytics switch.
        parentViewModel.quizAnalytics.observe(this) {
            findViewById<SwitchMaterial>(ViewIds.switchQuizAnalytics).text = if (it) "ON" else "OFF"
            findViewById<SwitchMaterial>(ViewIds.switchQuizAnalytics).setTextColor(
                if (it) ContextCompat.getColor(
                    this, R.color.new_blue_accent
                )
                else ContextCompat.getColor(this, R.color.new_switch_track_deactivated)
            )
        }
        // Same label and color rule, for the phone call switch.
        parentViewModel.isPhone.observe(this) {
            findViewById<SwitchMaterial>(ViewIds.switchPhoneCall).text = if (it) "ON" else "OFF"
            findViewById<SwitchMaterial>(ViewIds.switchPhoneCall).setTextColor(
                if (it) ContextCompat.getColor(
                    this, R.color.new_blue_accent
                )
                else ContextCompat.getColor(this, R.color.new_switch_track_deactivated)
            )
        }
        // Same label and color rule, for the WhatsApp switch.
        parentViewModel.isWhatsapp.observe(this) {
            findViewById<SwitchMaterial>(ViewIds.switchWhatsApp).text = if (it) "ON" else "OFF"
            findViewById<SwitchMaterial>(ViewIds.switchWhatsApp).setTextColor(
                if (it) ContextCompat.getColor(
                    this, R.color.new_blue_accent
                )
                else ContextCompat.getColor(this, R.color.new_switch_track_deactivated)
            )
        }
    }

    /**
     * Runs every time the activity is destroyed and hands cleanup to the view model's
     * disposeElements after the framework's own teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        parentViewModel.disposeElements()
    }
}
