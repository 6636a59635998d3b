/*
 * One fragment class serves both "My Content" tabs, and the "videos" argument picks what it loads
 * into its root RecyclerView. The folders tab reads the batch id from Prefs "current_batch_id".
 * While started, it also listens on EventBus for BatchEvent, then stores the new id and reloads.
 * The videos tab fetches the organisation's videos once and turns the untyped response into
 * RespAllVideos through Gson. Both requests ignore failures, so the list keeps what it last
 * showed.
 */
package com.talnenia.connect.views.content

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.content.ReqBatchWiseContent
import com.talnenia.connect.model.content.RespBatchWiseContent
import com.talnenia.connect.model.dashboard.ReqAllVideos
import com.talnenia.connect.model.dashboard.RespAllVideos
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.events.BatchEvent
import com.talnenia.connect.views.MyContentAdapter
import com.talnenia.connect.views.content.mycontentfiles.activity.MyContentFilesActivityNew
import com.talnenia.connect.views.dashboard.DashboardVideosAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** A tab of "My Content": the folders of the current batch (a tap opens the folder), or the video classes. */
class ContentPageFragment : Fragment(R.layout.fragment_my_content_files_page) {
    companion object {
        /**
         * The flag lives in the arguments Bundle so it survives recreation; requireArguments in
         * onViewCreated and onStart throws for an instance built without newInstance.
         */
        fun newInstance(videos: Boolean) = ContentPageFragment().apply {
            arguments = Bundle().apply { putBoolean("videos", videos) }
        }
    }

    /**
     * A getter, so the token is read from Prefs again on every request rather than fixed when the
     * fragment is created.
     */
    private val auth get() = "Bearer " + Prefs.getString("token", " ")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as RecyclerView).layoutManager = LinearLayoutManager(requireContext())
        // The layout's root must be a RecyclerView, or this cast throws ClassCastException.
        if (requireArguments().getBoolean("videos")) loadVideos(view) else loadFolders(Prefs.getString("current_batch_id", ""))
    }

    override fun onStart() {
        super.onStart()
        // Only the folders tab registers, so the videos tab never reacts to a batch change.
        if (!requireArguments().getBoolean("videos")) EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBatchPicked(event: BatchEvent) {
        Prefs.putString("current_batch_id", event.id)
        loadFolders(event.id)
    }

    private fun loadFolders(batchId: String) {
        ApiUtils.getUserService().fetchStudentFolders(auth, ReqBatchWiseContent(batchId))
            .enqueue(object : Callback<List<RespBatchWiseContent>> {
                override fun onResponse(call: Call<List<RespBatchWiseContent>>, response: Response<List<RespBatchWiseContent>>) {
                    // A response can arrive after the view is destroyed; view is then null and the
                    // result is dropped.
                    val list = view as? RecyclerView ?: return
                    // A null body, such as on an error status, becomes an empty list, and an empty
                    // adapter replaces the old one.
                    val folders = response.body().orEmpty()
                    // The click lambda indexes the same captured folders list the adapter shows,
                    // so a position maps to the folder on that row.
                    list.adapter = MyContentAdapter(requireContext(), folders) { pos ->
                        startActivity(Intent(requireContext(), MyContentFilesActivityNew::class.java)
                            .putExtra("folderid", folders[pos].folderId).putExtra("folderName", folders[pos].name))
                    }
                }

                override fun onFailure(call: Call<List<RespBatchWiseContent>>, t: Throwable) {}
            })
    }

    private fun loadVideos(list: RecyclerView) {
        ApiUtils.getUserService().fetchAllVideos(auth, ReqAllVideos(Prefs.getString("my_organization", "")))
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    // Stops before requireContext, which throws once the fragment is detached.
                    if (!isAdded) return
                    // The body is typed Any, so it is written back to JSON and parsed as
                    // List<RespAllVideos>; a null body becomes an empty list.
                    val videos: List<RespAllVideos> = Gson().fromJson(Gson().toJson(response.body() ?: emptyList<Any>()),
                        object : TypeToken<List<RespAllVideos>>() {}.type)
                    list.adapter = DashboardVideosAdapter(requireContext(), videos)
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {}
            })
    }
}
