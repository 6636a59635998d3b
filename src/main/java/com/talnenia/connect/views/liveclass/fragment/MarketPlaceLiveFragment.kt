/*
 * Lists marketplace live classes and routes a join tap to the matching way of joining.
 * onViewCreated registers the observers first and then requests the list. A non-empty result is
 * converted by prepareLiveClassList into LiveClasses for ScheduledClassAdapter; an empty or null
 * result shows the placeholder layout instead. A tap on a row with neither flag set opens the
 * class URL in a browser. A hosted meeting is handed to ModuleNavigationHelper. A Zoom tap stores
 * the meeting fields and requests tokens, and the token observer then starts ZoomCallActivity
 * using those stored fields. So the fields must be set before fetchZoomTokens is called.
 */
package com.talnenia.connect.views.liveclass.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.model.dashboard.LiveClasses
import com.talnenia.connect.model.marketplace.LiveData
import com.talnenia.connect.model.zoom.ResponseItem
import com.talnenia.connect.utils.DateComparator
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.featuremodule.ModuleNavigationHelper
import com.talnenia.connect.views.liveclass.adapter.ScheduledClassAdapter
import com.talnenia.connect.zoom.ZoomCallActivity
import org.koin.android.ext.android.inject

class MarketPlaceLiveFragment: Fragment() {
    companion object {
        fun newInstance() = MarketPlaceLiveFragment()
    }

    // Use Koin for dependency injection
    private val utils: Utils by inject()
    private val viewModel: ScheduledLiveViewModel by inject()

    /**
     * These three fields hold the last Zoom row the user tapped. They stay empty strings until
     * such a tap, and the token observer reads them later.
     */
    private var zoomMeetingNumber = ""
    private var zoomMeetingId = ""
    private var zoomMeetingPassword = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.market_place_live_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // The observers from setupViews are already attached when this request starts, so the
        // result arrives through coursesLiveData or courseErrorLiveData.
        viewModel.getLiveClassesOfMarketplace()
    }

    private fun setupViews() {
        // A null or empty data list shows the empty placeholder and hides the RecyclerView.
        // Otherwise the two swap and the list is rebuilt.
        viewModel.coursesLiveData.observe(viewLifecycleOwner){classes ->
            if (!classes.data.isNullOrEmpty()) {
                requireView().findViewById<LinearLayout>(ViewIds.ll_empty_live_list).visibility = View.GONE
                requireView().findViewById<RecyclerView>(ViewIds.rvMarketplaceLiveList).visibility = View.VISIBLE
                setLiveList(classes.data)
            } else {
                requireView().findViewById<LinearLayout>(ViewIds.ll_empty_live_list).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(ViewIds.rvMarketplaceLiveList).visibility = View.GONE
            }
        }

        // Every error emission shows the same toast and logs the value.
        viewModel.courseErrorLiveData.observe(viewLifecycleOwner){
            Toast.makeText(context, "Unable to get live lectures!", Toast.LENGTH_SHORT).show()
            Log.d("Marketplace", "setupViews: $it")
        }

        //Observe when Meeting Tokens are Generated
        viewModel.zoomTokensResponse.observe(viewLifecycleOwner){
            // A response with null data is ignored. When data is present, tokenKey and tokenSecret
            // must be non-null or the !! throws. The meeting extras come from the fields set by
            // the last Zoom tap, not from this response, and "recurring" is always false here.
            val data = it.data
            if (data!=null){
                val apiKey = data.tokenKey!!;
                val secretKey = data.tokenSecret!!;
                val intent = Intent(context, ZoomCallActivity::class.java)
                intent.putExtra("apikey", apiKey)
                intent.putExtra("secretkey", secretKey)
                intent.putExtra("meetingno", zoomMeetingNumber)
                intent.putExtra("password", zoomMeetingPassword)
                intent.putExtra("zoomMeetingId", zoomMeetingId)
                intent.putExtra("recurring",false);
                startActivity(intent);
            }
        }

        viewModel.zoomTokenError.observe(viewLifecycleOwner){
            utils.showError(it);
        }
    }

    private fun setLiveList(data: List<LiveData>?) {
        // Each emission installs a new layout manager and a new adapter, so the whole list is
        // rebuilt rather than updated.
        requireView().findViewById<RecyclerView>(ViewIds.rvMarketplaceLiveList).layoutManager = LinearLayoutManager(context)
        // The adapter is built only while the fragment has a context.
        if (context!==null){
            requireView().findViewById<RecyclerView>(ViewIds.rvMarketplaceLiveList).adapter =
                ScheduledClassAdapter(context!!, prepareLiveClassList(data), object : ScheduledClassAdapter.LiveClassClickListener {
                    override fun onClick(liveClasses: LiveClasses) {
                        // Handle when it's not a Zoom or Hosted Meeting
                        if (!liveClasses.is_zoom!! && !liveClasses.hosted_meeting!!) {
                            openLiveInBrowser(liveClasses.url)
                            return
                        }

                        // Handle Zoom Meeting
                        if (liveClasses.is_zoom) {
                            // zoom_id is the value used to fetch tokens, while zoom_meeting_id
                            // becomes the meeting number passed to the call.
                            zoomMeetingId = liveClasses.zoom_id ?: ""
                            zoomMeetingNumber = liveClasses.zoom_meeting_id ?: ""
                            zoomMeetingPassword = liveClasses.zoom_password ?: ""

                            // A blank zoom_id shows "Invalid link" and no token request is made.
                            if (zoomMeetingId.isNotBlank()) {
                                viewModel.fetchZoomTokens(zoomMeetingId)
                            } else {
                                utils.showError("Invalid link")
                            }
                        } else if (liveClasses.hosted_meeting!!) {
                            // Handle Hosted Meeting
                            val bundle = Bundle()
                            // The hosted meeting's jitsi_id goes into the bundle under
                            // "meetingId". The helper receives the module name "marketPlace" and
                            // the target activity class name as a string.
                            bundle.putString("meetingId", liveClasses.jitsi_id)
                            ModuleNavigationHelper.installAndLaunchModule(context!!, "marketPlace", "com.talnenia.marketplace.ui.jitsi.MeetingActivity", bundle)
                        }
                    }

                    // Left empty; the adapter never calls this overload.
                    override fun onClick(pos: Int) {}
                })
        }
    }

    private fun openLiveInBrowser(url: String?) {
        /**
         * Open Live Classes in Web Browser.
         */
        if (!url.isNullOrEmpty()){
            utils.openInBrowser(url);
        }else{
            Toast.makeText(context, "Invalid content!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The element type is chosen from the first element alone. If it is a ResponseItem, every item
     * is read as a Zoom item; otherwise every item is read as LiveData. setLiveList passes its
     * LiveData list, so calls from here take the LiveData branch. An empty or null input yields an
     * empty list.
     */
    private fun prepareLiveClassList(list: List<Any>?): List<LiveClasses> {
        val classList = ArrayList<LiveClasses>()
        if (!list.isNullOrEmpty()){
            if (list[0] is ResponseItem){        //zoom
                for (item in list as List<ResponseItem>){
                    // Zoom items become LiveClasses with is_zoom true and hosted_meeting false, so
                    // a tap on them follows the Zoom route. Missing strings become "". get_id()
                    // fills both zoom_id and meetingId, and meetingNumber fills both
                    // zoom_meeting_id and cosmosInstituteId.
                    classList.add(
                        LiveClasses(
                            cid = null,
                            description = item.description ?: "",
                            hosted_meeting = false,
                            is_zoom = true,
                            jitsi_id = null,
                            room_name = null,
                            start_time = item.startsAt ?: "",
                            title = item.topic ?: "",
                            url = item.joinUrl ?: "",
                            zoom_email = null,
                            zoom_id = item.get_id(),
                            zoom_password = item.password ?: "",
                            zoom_meeting_id = item.meetingNumber,
                            cosmosInstituteId = item.meetingNumber,
                            meetingId = item.get_id(),
                            topic = item.topic,
                            join_url = item.joinUrl,
                            endsAt= item.endsAt,
                            password= item.password,
                            recurring = item.recurring ?: false,
                            isRupifiLive = false
                        )
                    )
                }
            }else{
                for (item in list as List<LiveData>){
                    // The marketplace fields and flags are copied unchanged. The fields specific
                    // to Zoom items are left null, and isRupifiLive is set to true.
                    val liveClasses = LiveClasses(
                        cid = item.cid,
                        description = item.description,
                        hosted_meeting = item.hosted_meeting,
                        is_zoom = item.is_zoom,
                        jitsi_id = item.jitsi_id,
                        room_name = item.room_name,
                        start_time = item.start_time,
                        title = item.title,
                        url = item.url,
                        zoom_email = item.zoom_email,
                        zoom_id = item.zoom_id,
                        zoom_meeting_id = item.zoom_meeting_id,
                        zoom_password = item.zoom_password,
                        cosmosInstituteId = null,
                        meetingId = null,
                        topic = null,
                        join_url = null,
                        endsAt= null,
                        password= null,
                        recurring = false,
                        isRupifiLive = true
                    )
                    classList.add(liveClasses)
                }
            }
        }
        // sortedWith is stable, so items that DateComparator ranks as equal keep their reversed
        // order. For example, inputs A then B that compare equal come out as B then A.
        return classList.reversed().sortedWith(DateComparator)
    }
}
