/*
 * Shows a parent the results of one quiz attempt: the child's score, the top two scorers, a
 * per-subject breakdown, and, when enabled, tutors to contact and recommended products. onCreate
 * reads the attempt and quiz ids from the intent, registers LiveData observers and then starts
 * fetches on two view models. Each result or error arrives through an observer that fills or hides
 * one section of the layout. Feature flags read from preferences decide which dashboard fetches
 * run and whether the tutor and product sections may appear. onDestroy asks both view models to
 * dispose of their pending work.
 */
package com.talnenia.parentmodule.ui.quiz.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.parent.RespFetchQuizSubjectAnalysis
import com.talnenia.connect.admin.model.parent.RespFetchQuizTopper
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.parent.reports.adapter.QuizSubjectAnalysisAdapter
import com.talnenia.connect.customviews.RecyclerViewDivider
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import com.talnenia.parentmodule.ParentModuleBaseActivity
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.model.products.RespFetchRecommendedProducts
import com.talnenia.parentmodule.model.tutor.AdminFacultyDetails
import com.talnenia.parentmodule.ui.call.fragment.ParentRequestCallFragment
import com.talnenia.parentmodule.ui.dashboard.viewmodel.ParentDashboardViewModel
import com.talnenia.parentmodule.ui.product.adapter.ParentProductAdapter
import com.talnenia.parentmodule.ui.quiz.viewmodel.ParentQuizViewModel
import com.talnenia.parentmodule.ui.tutor.adapter.ParentCallTutorAdapter
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import java.io.Serializable

class ParentQuizAnalysisActivity : ParentModuleBaseActivity() {

    /**
     * Both view models come lazily from Koin, so they are created on first access inside onCreate.
     */
    private val quizViewModel by viewModel<ParentQuizViewModel>()
    private val dashboardViewModel by viewModel<ParentDashboardViewModel>()
    private val utils : Utils by inject()
    //quiz
    private var attemptId = ""
    /**
     * Both ids stay empty strings when the intent lacks the extra, and the fetches in onCreate are
     * still made with them.
     */
    private var quizId = ""

    //feature enabled/disabled
    private val isMarketplace = Prefs.getBoolean("is_marketplace_allowed", true)
    /**
     * These flags are read once, when the activity instance is constructed, and default to true
     * when a key is absent. A later change in preferences only affects a new instance.
     */
    private val isZoomCall = Prefs.getBoolean("is_zoom_call_allowed", true)
    private val isPhone = Prefs.getBoolean("is_phone_call_allowed", true)
    private val isWhatsApp = Prefs.getBoolean("is_whatsapp_allowed", true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_quiz_analysis)

        intent.getStringExtra("attempt_id")?.let {
            attemptId = it
        }

        intent.getStringExtra("quiz_id")?.let {
            quizId = it
        }

        // The toolbar's back button runs the base class's back handling.
        findViewById<View>(R.id.parent_toolbar).findViewById<ImageButton>(R.id.ibBack).setOnClickListener { super.onBackPressed() }
        findViewById<View>(R.id.parent_toolbar).findViewById<TextView>(R.id.tvHeading).text = getString(com.chirm.connect.R.string.quiz_analytics)

        // Observers are registered before any fetch starts, so every result and error the view
        // models publish reaches a handler.
        setupObservers()
        quizViewModel.fetchQuizToppers(attemptId)
        quizViewModel.fetchQuizSubjectAnalysis(attemptId,quizId)

        // Products are fetched only when the marketplace is allowed. Otherwise the product
        // observer never fires and the section keeps its layout visibility.
        if (isMarketplace)
            dashboardViewModel.fetchRecommendedProducts()

        // Tutors are needed only if at least one contact channel (Zoom call, phone or WhatsApp) is
        // allowed.
        if (isZoomCall || isPhone || isWhatsApp){
        dashboardViewModel.fetchAllTutors()
        }
    }

    private fun setupObservers() {
        quizViewModel.quizToppersData.observe(this) {
            setupToppersData(it)
        }

        quizViewModel.quizToppersDataError.observe(this) {
            utils.showError(it)
        }

        quizViewModel.quizSubjectAnalysis.observe(this) {
            // A null list is passed on as empty, so the subjects section is hidden rather than
            // left stale.
            setupSubjectRV(it ?: emptyList())
        }

        // Only the subject-analysis loader drives the screen: while it is true the whole scroll
        // container is replaced by the progress frame.
        quizViewModel.quizSubjectAnalysisLoader.observe(this) {
            findViewById<View>(R.id.flProgress).visibility = if (it) View.VISIBLE else View.GONE
            findViewById<View>(R.id.nsvContainer).visibility = if (it) View.GONE else View.VISIBLE
        }

        quizViewModel.quizSubjectAnalysisError.observe(this) {
            utils.showError(it)
        }

        dashboardViewModel.allTutorsList.observe(this){
            // At most the first three tutors are shown.
            setupTutorsRV(it.take(3))
        }

        dashboardViewModel.fetchTutorsError.observe(this) {
            utils.showError(it)
            // On a failed fetch the tutor section is hidden, so the page shows no empty list.
            ViewUtils.hide(findViewById<LinearLayout>(R.id.llTutorsContainer))
        }

        dashboardViewModel.recommendedProductsList.observe(this) {
            setupProductsRV(it)
        }

        dashboardViewModel.fetchProductsError.observe(this) {
            utils.showError(it)
            ViewUtils.hide(findViewById<LinearLayout>(R.id.llRecommendedContainer))
        }
    }

    /**
     * Fills the score summary and the two rank cards. Missing numbers fall back to zero, so a
     * partial response still renders.
     */
    private fun setupToppersData(data: RespFetchQuizTopper) {
        findViewById<TextView>(R.id.tvQuizName).text = data.quizName
        findViewById<TextView>(R.id.tvTotalMarksScored).text = "${TextUtils.removeTrailingZerosAfterDecimal(data.userData?.settings?.totalMarks ?: 0.0)}/${TextUtils.removeTrailingZerosAfterDecimal(data.quizTotalMarks ?: 0.0)}"
        findViewById<TextView>(R.id.tvUnattemptedQuestions).text = (data.userData?.settings?.totalUnattempted ?: 0).toString()
        findViewById<TextView>(R.id.tvCorrectAnswers).text = "${data.userData?.settings?.totalCorrect ?: 0.0}/${data.totalQuestion ?: 0.0}"
        findViewById<TextView>(R.id.tvIncorrectAnswers).text = "${data.userData?.settings?.totalIncorrect ?: 0.0}/${data.totalQuestion ?: 0.0}"

        // Both rank cards are shown or hidden together. With a single topper, rank 2 is still
        // shown and displays zero marks and 0%.
        if (data.toppersData?.users.isNullOrEmpty()) {
            ViewUtils.hide(findViewById<LinearLayout>(R.id.llRank1Container))
            ViewUtils.hide(findViewById<LinearLayout>(R.id.llRank2Container))
        } else {
            ViewUtils.show(findViewById<LinearLayout>(R.id.llRank1Container))
            ViewUtils.show(findViewById<LinearLayout>(R.id.llRank2Container))

            // first() cannot fail here because the else branch is reached only for a non-empty
            // list.
            val rank1Settings = data.toppersData?.users?.first()?.attemptId?.settings

            findViewById<TextView>(R.id.tvRank1TotalMarks).text = "${TextUtils.removeTrailingZerosAfterDecimal(rank1Settings?.totalMarks ?: 0.0)}/${TextUtils.removeTrailingZerosAfterDecimal(data.quizTotalMarks ?: 0.0)}"
            findViewById<TextView>(R.id.tvRank1CorrectAnswers).text = "${rank1Settings?.totalCorrect ?: 0}/${data.totalQuestion ?: 0}"

            // Percentage of total marks rounded to the nearest whole number. For example, 20 marks
            // out of 30 gives 66.67, and rint makes it 67.0.
            val percentRank1 = Math.rint((rank1Settings?.totalMarks ?: 0.0) * 100 / (data.quizTotalMarks ?: 0.0))
            findViewById<TextView>(R.id.tvPercentRank1).text = "${TextUtils.removeTrailingZerosAfterDecimal(percentRank1)}%"
            // toInt drops nothing after rint, since the value is already whole. The indicator
            // shows 67 for the example above.
            findViewById<CircularProgressIndicator>(R.id.cpiRank1).progress = percentRank1.toInt()

            // a quiz with a single topper has no second entry
            val rank2Settings = data.toppersData?.users?.getOrNull(1)?.attemptId?.settings

            findViewById<TextView>(R.id.tvRank2TotalMarks).text = "${TextUtils.removeTrailingZerosAfterDecimal(rank2Settings?.totalMarks ?: 0.0)}/${TextUtils.removeTrailingZerosAfterDecimal(data.quizTotalMarks ?: 0.0)}"
            findViewById<TextView>(R.id.tvRank2CorrectAnswers).text = "${rank2Settings?.totalCorrect ?: 0}/${data.totalQuestion ?: 0}"

            val percentRank2 = Math.rint((rank2Settings?.totalMarks ?: 0.0) * 100 / (data.quizTotalMarks ?: 0.0))
            findViewById<TextView>(R.id.tvPercentRank2).text = "${TextUtils.removeTrailingZerosAfterDecimal(percentRank2)}%"
            findViewById<CircularProgressIndicator>(R.id.cpiRank2).progress = percentRank2.toInt()
        }
    }

    private fun setupSubjectRV(list: List<RespFetchQuizSubjectAnalysis>) {
        // The subject section is visible only when there is at least one subject entry.
        findViewById<View>(R.id.llSubjectsContainer).visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        findViewById<RecyclerView>(R.id.rvSections).adapter = QuizSubjectAnalysisAdapter(list = list)
        // The section list snaps so that one subject card settles in view after each swipe.
        // A second attach throws, so the helper is attached only while no fling listener is set.
        if (findViewById<RecyclerView>(R.id.rvSections).onFlingListener == null)
            PagerSnapHelper().attachToRecyclerView(findViewById<RecyclerView>(R.id.rvSections))
    }

    private fun setupTutorsRV(list: List<AdminFacultyDetails>) {
        // The flags are checked again here, so the section stays hidden even if tutors arrive
        // while every contact channel is disabled.
        findViewById<View>(R.id.llTutorsContainer).visibility = if (list.isEmpty() ||  !(isZoomCall || isPhone || isWhatsApp)) View.GONE else View.VISIBLE

        // Adds a divider decoration built from the shared divider drawable. The !! throws if that
        // drawable cannot be loaded.
        findViewById<RecyclerView>(R.id.rvTutors).addItemDecoration(
            RecyclerViewDivider(0,
                0,
                ContextCompat.getDrawable(this, com.chirm.connect.R.drawable.divider_background)!!)
        )

        findViewById<RecyclerView>(R.id.rvTutors).adapter = ParentCallTutorAdapter(
            tutorList = list,
            listener = object : DualEventListeners {
                // The adapter reports which action was tapped as an int code: 1 requests a call, 2
                // opens the dialer, 3 opens WhatsApp. Any other code does nothing.
                override fun click(position: Int, `object`: Int) {
                    // A missing id or phone becomes an empty string and is passed on as is.
                    val tutorId = list[position]._id ?: ""
                    val phone = list[position].phone ?: ""

                    when (`object`) {
                        1 -> {
                            // Opens the request-call dialog fragment for the tapped tutor, tagged
                            // "Request Call" in the fragment manager.
                            ParentRequestCallFragment.newInstance(tutorId, list[position].name ?: "")
                                .show(supportFragmentManager, "Request Call")
                        }

                        2 -> {
                            utils.openNumberInDialer(this@ParentQuizAnalysisActivity, phone)
                        }

                        3 -> {
                            // WhatsApp is opened only if it is installed. Otherwise an error
                            // message is shown instead.
                            if (utils.isWhatsAppInstalled(this@ParentQuizAnalysisActivity))
                                utils.openNumberInWhatsApp(
                                    this@ParentQuizAnalysisActivity,
                                    phone
                                )
                            else
                                utils.showError("WhatsApp is not installed")
                        }
                    }
                }

            }
        )
    }
    /**
     * The product section shows only for a non-empty list while the marketplace is allowed.
     * Tapping a card opens a details screen chosen by the product type.
     */
    private fun setupProductsRV(list: List<RespFetchRecommendedProducts.Data>) {
        findViewById<View>(R.id.llRecommendedContainer).visibility = if (list.isEmpty() || !isMarketplace) View.GONE else View.VISIBLE
        findViewById<RecyclerView>(R.id.rvRecommendedProducts).adapter = ParentProductAdapter(
            list = list,
            listener = object : EventListeners {
                override fun click(position: Int) {
                    // A missing type counts as "online_course", so such products take the else
                    // branch to the store details screen.
                    val type = list[position].type ?: "online_course"
                    val packageId = list[position]._id

                    if (type == "webinar") {
                        val intent = Intent()
                        // The target activity is named by a string and resolved at run time, so
                        // this module needs no compile-time reference to it.
                        intent.setClassName(
                            this@ParentQuizAnalysisActivity,
                            "com.talnenia.marketplace.ui.privatestore.view.WebinarDetailsActivity"
                        )
                        // Both detail screens receive the product id under the same "course id"
                        // key.
                        intent.putExtra("course id", packageId)
                        startActivity(intent)
                    } else {
                        val intent = Intent()
                        intent.setClassName(
                            this@ParentQuizAnalysisActivity,
                            "com.talnenia.marketplace.ui.privatestore.view.PrivateStoreDetailsActivity"
                        )
                        intent.putExtra("course id", packageId)
                        // The cast selects the Serializable overload of putExtra, so the summary
                        // object is passed whole.
                        intent.putExtra("pacakge summary", list[position].summary as Serializable?)
                        startActivity(intent)
                    }
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        // Both view models are told to dispose of their work once the activity is destroyed.
        quizViewModel.disposeElements()
        dashboardViewModel.disposeElements()
    }
}
