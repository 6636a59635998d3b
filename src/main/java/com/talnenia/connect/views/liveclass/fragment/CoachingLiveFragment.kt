/*
 * Fetches the user's batches with a direct Retrofit call and fills the spinner with their names.
 * It then asks ScheduledLiveViewModel for the live classes of whichever batch is selected. Each
 * coaching list is mapped to LiveClasses and shown through ScheduledClassAdapter. A tap stores the
 * class in meeting and requests its tokens. The token observer then starts ZoomCallActivity with
 * keys from the response and meeting details from the stored class, so meeting must be set before
 * the request goes out.
 */
package com.talnenia.connect.views.liveclass.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.batch.ReqUserBatches
import com.talnenia.connect.model.batch.RespUserBatches
import com.talnenia.connect.model.dashboard.LiveClasses
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.views.liveclass.adapter.ScheduledClassAdapter
import com.talnenia.connect.zoom.ZoomCallActivity
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The "Coaching" tab: the live classes of the batch picked in the spinner; joining fetches the meeting's tokens and opens the call. */
class CoachingLiveFragment : Fragment() {
    /**
     * ButterKnife fills these three views in onViewCreated; they cannot be used before that bind.
     */
    @BindView(R.id.spinnerBatches)
    lateinit var spinnerBatches: Spinner

    @BindView(R.id.rvLiveLectureList)
    lateinit var rvLiveLectureList: RecyclerView

    @BindView(R.id.ll_empty_live_list)
    lateinit var ll_empty_live_list: LinearLayout

    private val utils: Utils by inject()
    private val viewModel: ScheduledLiveViewModel by inject()
    /**
     * The class being joined, set on tap and read when its tokens arrive.
     */
    private var meeting: LiveClasses? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_coaching_live, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Binding comes first because every later line uses the bound views.
        ButterKnife.bind(this, view)
        rvLiveLectureList.layoutManager = LinearLayoutManager(requireContext())
        viewModel.coachingLiveData.observe(viewLifecycleOwner) { list ->
            val classes = list.map {
                LiveClasses(start_time = it.startsAt, is_zoom = true, hosted_meeting = false, url = it.joinUrl, zoom_id = it.get_id(),
                    zoom_meeting_id = it.meetingNumber, zoom_password = it.password, title = it.topic, description = it.description)
            }
            // Empty view and list are set opposite to each other, so exactly one of them shows.
            ll_empty_live_list.visibility = if (classes.isEmpty()) View.VISIBLE else View.GONE
            rvLiveLectureList.visibility = if (classes.isEmpty()) View.GONE else View.VISIBLE
            rvLiveLectureList.adapter = ScheduledClassAdapter(requireContext(), classes, object : ScheduledClassAdapter.LiveClassClickListener {
                override fun onClick(liveClasses: LiveClasses) {
                    meeting = liveClasses
                    // A class without zoom_id still sends the request, with an empty id.
                    viewModel.fetchZoomTokens(liveClasses.zoom_id ?: "")
                }

                // The position callback is left empty; the LiveClasses callback does the work.
                override fun onClick(pos: Int) {}
            })
        }
        viewModel.coachingErrorLiveData.observe(viewLifecycleOwner) { utils.showError(it) }
        viewModel.zoomTokensResponse.observe(viewLifecycleOwner) { tokens ->
            val data = tokens.data ?: return@observe
            startActivity(Intent(requireContext(), ZoomCallActivity::class.java)
                .putExtra("apikey", data.tokenKey)
                .putExtra("secretkey", data.tokenSecret)
                .putExtra("meetingno", meeting?.zoom_meeting_id ?: "")
                .putExtra("password", meeting?.zoom_password ?: "")
                .putExtra("zoomMeetingId", meeting?.zoom_id ?: "")
                .putExtra("recurring", false))
        }
        viewModel.zoomTokenError.observe(viewLifecycleOwner) { utils.showError(it) }
        // Batches load after the observers exist, so the classes fetched for the first selection
        // have a receiver.
        loadBatches()
    }

    private fun loadBatches() {
        val request = ReqUserBatches()
        request.orgId = Prefs.getString("my_organization", "")
        request.userId = Prefs.getString("user_id", "")
        ApiUtils.getUserService().fetchBatchByOrgId("Bearer " + Prefs.getString("token", " "), request)
            .enqueue(object : Callback<List<RespUserBatches?>?> {
                override fun onResponse(call: Call<List<RespUserBatches?>?>, response: Response<List<RespUserBatches?>?>) {
                    // The callback may arrive after the fragment is detached; isAdded guards
                    // requireContext and the bound views below.
                    if (!isAdded) return
                    // Null entries and entries without a batches value are dropped before anything
                    // is shown.
                    val batches = response.body().orEmpty().mapNotNull { it?.batches }
                    if (batches.isEmpty()) {
                        // With no batches, the empty view shows and no spinner adapter or listener
                        // is set, so no class request is made.
                        ll_empty_live_list.visibility = View.VISIBLE
                        return
                    }
                    spinnerBatches.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, batches.map { it.name })
                    spinnerBatches.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        // Spinner reports its initial selection through this listener too, so the
                        // first batch loads without a tap, and each later choice requests again.
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            // batches is the same list whose names fill the adapter, so the
                            // spinner position indexes the matching batch.
                            viewModel.getCoachingLiveClasses(batches[position]._id ?: "")
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                }

                override fun onFailure(call: Call<List<RespUserBatches?>?>, t: Throwable) {
                    // Any failure shows one fixed connectivity message, whatever the exception.
                    if (isAdded) utils.showError("Your internet connection seems lost or weak.Please check.")
                }
            })
    }
}
