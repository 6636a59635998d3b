/*
 * Builds the admin home screen. The layout is inflated and the carousel pager bound first, then
 * onViewCreated shows or hides cards by the role and feature flags stored in Prefs. Each card is
 * wired to open its screen through routeManager or the on-demand module helper. Setup progress
 * comes from mainViewModel: onResume asks for it, and the observer registered in onViewCreated
 * ticks the batch, student and go-live steps and draws the ring percentage. The promo carousel is
 * loaded by an asynchronous Retrofit call whose callback fills or hides the pager, and two helpers
 * check for WhatsApp and share an invite through it.
 */
package com.talnenia.connect.admin.views.main.fragment

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import butterknife.BindView
import butterknife.ButterKnife
import com.chirm.connect.R
import com.connect.talnenia.R.id.cdAttendance
import com.connect.talnenia.R.id.cdDoubts
import com.connect.talnenia.R.id.cdGoLive
import com.connect.talnenia.R.id.crProgress
import com.connect.talnenia.R.id.llAssignment
import com.connect.talnenia.R.id.llComplaint
import com.connect.talnenia.R.id.llCrossSelling
import com.connect.talnenia.R.id.llEvent
import com.connect.talnenia.R.id.llFees
import com.connect.talnenia.R.id.llLeads
import com.connect.talnenia.R.id.llParentModule
import com.connect.talnenia.R.id.llPendingRequests
import com.connect.talnenia.R.id.llQuiz
import com.connect.talnenia.R.id.tvBatch
import com.connect.talnenia.R.id.tvGolive
import com.connect.talnenia.R.id.tvProgress
import com.connect.talnenia.R.id.tvStudent
import com.connect.talnenia.R.id.tvTBatch
import com.connect.talnenia.R.id.tvTGolive
import com.connect.talnenia.R.id.tvTStudent
import com.connect.talnenia.R.id.tvWhatsNew
import com.connect.talnenia.R.id.vwBatch
import com.connect.talnenia.R.id.vwGolive
import com.connect.talnenia.R.id.vwStudent
import com.github.islamkhsh.CardSliderAdapter
import com.github.islamkhsh.CardSliderViewPager
import com.google.android.material.card.MaterialCardView
import com.pixplicity.easyprefs.library.Prefs
import com.timqi.sectorprogressview.ColorfulRingProgressView
import com.talnenia.connect.admin.model.main.ReqCarousel
import com.talnenia.connect.admin.model.main.RespNewCarousel
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.assignment.activity.AssignmentActivity
import com.talnenia.connect.admin.views.attendance.activity.AdminAttendanceActivity
import com.talnenia.connect.admin.views.complaints.activity.AdminComplaintsActivity
import com.talnenia.connect.admin.views.doubts.AdminDoubtsActivity
import com.talnenia.connect.admin.views.events.activity.AdminEventsActivity
import com.talnenia.connect.admin.views.golive.activity.ZoomLectureCreateActivity
import com.talnenia.connect.admin.views.leads.activity.LeadsActivity
import com.talnenia.connect.admin.views.main.adapter.PromoAdapter
import com.talnenia.connect.admin.views.main.viewmodel.MainViewModel
import com.talnenia.connect.admin.views.parent.main.activity.AdminParentIntroductionActivity
import com.talnenia.connect.admin.views.parent.main.activity.AdminParentTabActivity
import com.talnenia.connect.admin.views.parent.main.fragment.ParentPortalIntroFragment
import com.talnenia.connect.admin.views.pendingrequest.activity.StudentPendingRequestsActivity
import com.talnenia.connect.admin.views.quiz.activity.AdminQuizActivity
import com.talnenia.connect.data.route.RouteManager
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.featuremodule.ModuleNavigationHelper
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdminDashboardFragment : Fragment() {

    /**
     * Both dependencies are resolved lazily from Koin on first access, so the container must
     * provide a RouteManager and a MainViewModel by the time the view is set up.
     */
    private val routeManager: RouteManager by inject()
    private val mainViewModel: MainViewModel by inject()

    /**
     * Filled by ButterKnife.bind in onCreateView; onViewCreated and the carousel callback both
     * read it, and reading it before binding throws an uninitialized lateinit error.
     */
    @BindView(R.id.viewPager)
    lateinit var viewPager: CardSliderViewPager
    /**
     * Stays null until the carousel request succeeds while the fragment still has a context.
     */
    var promoAdapter: PromoAdapter?= null

    /**
     * Created when the fragment is constructed and used here only for the carousel request.
     */
    val userService: UserService = ApiUtils.getUserService()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view: View = inflater.inflate(R.layout.fragment_admin_dashboard, container, false)
        // Binding must happen here, before onViewCreated hides viewPager for role 3.
        ButterKnife.bind(this, view)

        initOnClickListeners(view)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The request returns later, so the visibility set below for role 3 can be overwritten by
        // the callback, which applies the same role check again.
        getAppCarousel()

        // Only role 2 toggles the cross-selling card by the isCrossSelling flag; for other roles
        // the card keeps the visibility from the layout.
        if(Prefs.getInt("user_role", 2)==2) {
            if(!Prefs.getBoolean("isCrossSelling", false)) {
                requireView().findViewById<CardView>(llCrossSelling).visibility = View.GONE
            } else {
                requireView().findViewById<CardView>(llCrossSelling).visibility = View.VISIBLE
            }
        }

        // Role 3 loses the leads, fees and carousel sections; the what's-new title becomes
        // INVISIBLE so it still holds its space.
        if(Prefs.getInt("user_role", 2)==3) {
            requireView().findViewById<CardView>(llLeads).visibility = View.GONE
            viewPager.visibility = View.GONE
            requireView().findViewById<TextView>(tvWhatsNew).visibility = View.INVISIBLE
            requireView().findViewById<CardView>(llFees).visibility = View.GONE
        }

        // Observed with viewLifecycleOwner so updates stop when the view is destroyed; the data is
        // requested in onResume, which runs after this observer exists. Each flag is unwrapped
        // with !!, so a null flag throws.
        mainViewModel.adminDashboardProgressSuccess().observe(viewLifecycleOwner, Observer { respAdminDashboardProgress ->
            var completedSteps = 0
            if(respAdminDashboardProgress.batches!!) {
                setProgress(requireView().findViewById<View>(vwBatch),
                    requireView().findViewById<TextView>(tvTBatch),
                    requireView().findViewById<TextView>(tvBatch))
                completedSteps++
            }
            if(respAdminDashboardProgress.students!!) {
                setProgress(requireView().findViewById<View>(vwStudent),
                    requireView().findViewById<TextView>(tvTStudent),
                    requireView().findViewById<TextView>(tvStudent))
                completedSteps++
            }
            // The go-live step counts as done when either video provider is set up.
            if(respAdminDashboardProgress.zoom!! || respAdminDashboardProgress.jitsi!!) {
                setProgress(requireView().findViewById<View>(vwGolive),
                    requireView().findViewById<TextView>(tvTGolive),
                    requireView().findViewById<TextView>(tvGolive))
                completedSteps++
            }
            // With no completed step the ring and the label keep their layout defaults.
            if(completedSteps > 0) {
                // Each step is worth 33, so one step gives 33 % and two give 66 %, while all three
                // are set to 100 so the ring closes.
                val percent = if (completedSteps == 3) 100 else completedSteps * 33
                requireView().findViewById<TextView>(tvProgress).text = "$percent %"
                requireView().findViewById<ColorfulRingProgressView>(crProgress).setPercent(percent.toFloat())
            }
        })

        // Initialize Parent Module visibility and set click listeners
        val isParentModuleEnabled = Prefs.getBoolean("parent_module_enabled", false)
        // Both flags are read once here, so a change to them only takes effect after the view is
        // recreated.
        val isParentOnboardingDone =  Prefs.getBoolean("parent_intro_launch_status", false)
        // The intro dialog appears each time the view is created until the intro status flag is
        // stored as true.
        if(isParentModuleEnabled && !isParentOnboardingDone) {
            ParentPortalIntroFragment.newInstance().show(requireActivity().supportFragmentManager,"parent intro")
        }

        requireView().findViewById<CardView>(llAssignment).setOnClickListener {
            // context is null once the fragment is detached, so the click then does nothing; most
            // listeners below use the same guard.
            context?.let {
                routeManager.startRoute(it, null, AssignmentActivity::class.java)
            }
        }



        requireView().findViewById<CardView>(llParentModule).apply {
            visibility = if (isParentModuleEnabled) View.VISIBLE else View.GONE
        }

        // Click listener - Launch parent onboarding or main activity based on status
        requireView().findViewById<CardView>(llParentModule).setOnClickListener {
            // Unlike the enabled flag, the onboarding status is read on every click, so finishing
            // onboarding sends later clicks to the tab screen without recreating the view.
            val onboardingStatus = Prefs.getBoolean("parent_onboarding_status", false)
            if (isParentModuleEnabled && !onboardingStatus) {
                context?.let { ctx ->
                    routeManager.startRoute(
                        ctx,
                        null,
                        AdminParentIntroductionActivity::class.java
                    )
                }
            } else {
                context?.let { ctx ->
                    routeManager.startRoute(
                        ctx,
                        null,
                        AdminParentTabActivity::class.java
                    )
                }
            }
        }

        // Pending Requests Card
        val isUserAdmin = Prefs.getInt("user_role", 1) == 2
        // The role is read with a default of 1 here, so with no stored role the pending-requests
        // card is hidden, while the checks above default to 2.
        requireView().findViewById<CardView>(llPendingRequests).visibility =
            if (isUserAdmin) View.VISIBLE else View.GONE
        requireView().findViewById<CardView>(llPendingRequests).setOnClickListener {
            context?.let { ctx ->
                routeManager.startRoute(
                    ctx,
                    null,
                    StudentPendingRequestsActivity::class.java
                )
            }
        }

        requireView().findViewById<CardView>(llCrossSelling).setOnClickListener {
            // Uses requireContext rather than the null guard, then installs the module named
            // crossselling if needed and starts the dashboard activity by its fully qualified
            // class name.
            ModuleNavigationHelper.installAndLaunchModule(
                    requireContext(), "crossselling", "com.talnenia.crossselling.dashboard.activity.CrossSellingDashboardActivity"
            )

        }

        // Fee Stats Card
        requireView().findViewById<CardView>(llFees).setOnClickListener {
            context?.let {
                routeManager.startRoute(it, null, com.talnenia.connect.admin.views.feestats.activity.FeeStatsActivity::class.java)
            }
        }

        // Event, quiz, attendance, doubts, leads, complaint listeners
        requireView().findViewById<LinearLayout>(llEvent).setOnClickListener {
            context?.let {
                routeManager.startRoute(it, null, AdminEventsActivity::class.java)
            }
        }

        requireView().findViewById<LinearLayout>(llQuiz).setOnClickListener {
            context?.let {
                routeManager.startRoute(it, null, AdminQuizActivity::class.java)
            }
        }


        requireView().findViewById<CardView>(cdAttendance).setOnClickListener {
            context?.let {
                routeManager.startRoute(
                    it,
                    null,
                    AdminAttendanceActivity::class.java
                )
            }
        }

        requireView().findViewById<CardView>(cdDoubts).setOnClickListener {
            context?.let { routeManager.startRoute(it, null, AdminDoubtsActivity::class.java) }
        }

        requireView().findViewById<CardView>(llLeads).setOnClickListener {
            context?.let {
                routeManager.startRoute(
                    it,
                    null,
                    LeadsActivity::class.java
                )
            }
        }

        requireView().findViewById<LinearLayout>(llComplaint).setOnClickListener {
            context?.let {
                routeManager.startRoute(
                    it,
                    null,
                    AdminComplaintsActivity::class.java
                )
            }
        }

        requireView().findViewById<MaterialCardView>(cdGoLive).setOnClickListener {
            context?.let {
                routeManager.startRoute(
                    it,
                    null,
                    ZoomLectureCreateActivity::class.java
                )
            }
        }

    }

    /**
     * Called from onCreateView but has an empty body, so every listener is attached in
     * onViewCreated.
     */
    private fun initOnClickListeners(view: View) {
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from a setup screen refreshes the progress ticks
        // through the observer.
        mainViewModel.getAdminDashboardProgress()
    }

    /**
     * Marks one setup step as done: the step's text is cleared and replaced by the ic_mandatory
     * drawable, its title takes progress_color, and its bar view is filled with the same colour.
     * It only adds the done state, so a step once marked stays marked for the life of the view.
     */
    fun setProgress(view: View, tText: TextView, text: TextView) {
        text.setBackgroundResource(R.drawable.ic_mandatory)
        text.text = ""
        tText.setTextColor(resources.getColor(R.color.progress_color))
        view.setBackgroundResource(R.color.progress_color)
    }

    fun getAppCarousel(type: String="") {
        val token = Prefs.getString("token", " ")
        // The stored token is sent as a Bearer authorization value, together with the
        // organisation, the role and the Mobile platform.
        val bearerToken = "Bearer ".plus(token)
        var reqCarousel = ReqCarousel()
        reqCarousel.orgId = Prefs.getString("my_organization","")
        reqCarousel.role = Prefs.getInt("user_role",1)
        reqCarousel.platform = "Mobile"

        userService.getStudentAppCarousel(bearerToken, reqCarousel).enqueue(object : Callback<RespNewCarousel> {
            override fun onResponse(call: Call<RespNewCarousel>, response: Response<RespNewCarousel>) {
                if(response.isSuccessful) {
                    // Repeats the role 3 rule from onViewCreated, since otherwise a successful
                    // response would show the pager for that role.
                    viewPager.visibility = if (Prefs.getInt("user_role", 2)==3) View.GONE else View.VISIBLE
                    var respNewCarousel = response.body()
                    // With no context the adapter stays null, the is check below fails and the
                    // pager keeps its previous adapter. The body is unwrapped with !!, so a
                    // successful response with no body throws.
                    promoAdapter = context?.let {
                        // The EventListeners object overrides nothing.
                        PromoAdapter(it, respNewCarousel!!.data, object : EventListeners {
                        })
                    }
                    if (promoAdapter is CardSliderAdapter<*>) {
                        viewPager.adapter = promoAdapter
                    }
                } else {
                    // A non-2xx response hides the carousel, the same as a network failure.
                    viewPager.visibility = View.GONE
                }
            }

            // Called for transport errors or an unreadable response; the pager is hidden rather
            // than left empty.
            override fun onFailure(call: Call<RespNewCarousel>, t: Throwable) {
                Log.d("ContentValues", "onFailure: Unable to load banner!")
                viewPager.visibility = View.GONE
            }
        })
    }

    /**
     * The NameNotFoundException thrown by getPackageInfo is taken as the sign that the package is
     * absent; any other exception propagates to the caller.
     */
    internal fun checkWhatsAppInstalled(): Boolean {
        var whatsappInstalled: Boolean
        try {
            val pm = requireContext().packageManager
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
            whatsappInstalled = true
        } catch (e: PackageManager.NameNotFoundException) {
            whatsappInstalled = false
        }

        return whatsappInstalled
    }


    internal fun shareWithWhatsApp() {
        // The invite points at this app's store page, built from its own package name.
        val packageName = requireContext().packageName
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        val shareBody = "I am inviting you to download my app from https://play.google.com/store/apps/details?id=$packageName"
        intent.putExtra(Intent.EXTRA_TEXT, shareBody)
        intent.type = "text/plain"
        // Restricting the intent to WhatsApp skips the chooser; if no activity in that package
        // handles it, startActivity throws ActivityNotFoundException, which checkWhatsAppInstalled
        // can rule out first.
        intent.setPackage("com.whatsapp")
        startActivity(intent)
    }


}
