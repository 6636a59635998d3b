/*
 * Presents an intro video thumbnail and opens FullScreenVideoActivity when it is tapped. Glide
 * loads the thumbnail from a fixed address and ties the load to this fragment's lifecycle. The tap
 * passes the video address and a boolean flag as intent extras under the keys videoId and
 * isFromMarketPlace.
 */
package com.talnenia.connect.admin.views.parent.main.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.views.content.FullScreenVideoActivity

class ParentIntroVideoFragment : Fragment() {

    companion object {
        fun newInstance(): ParentIntroVideoFragment = ParentIntroVideoFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_parent_intro_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Glide.with(this) binds the request to the fragment, so the load is paused or cleared
        // along with the fragment's lifecycle.
        Glide.with(this)
            .load("https://files.example/1634059963749.png")
            .into(requireView().findViewById<ImageView>(ViewIds.ivVideoThumbNail))

        requireView().findViewById<ImageView>(ViewIds.ivVideoThumbNail).setOnClickListener {
            val intent = Intent(activity, FullScreenVideoActivity::class.java)
            // The flag is set to true on every launch from this screen.
            intent.putExtra("isFromMarketPlace", true)
            // The video address travels in the videoId extra; no separate URL key is set.
            intent.putExtra("videoId", "https://video.example/intro-video")
            startActivity(intent)
        }

    }

}
