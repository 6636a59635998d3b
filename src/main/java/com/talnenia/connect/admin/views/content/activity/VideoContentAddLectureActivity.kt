/*
 * Lets an admin add a YouTube video lecture to a section of a class. The typed link is reduced to
 * a video id, and fetchYoutubeDetails requests that id over Volley from the app's server address.
 * The JSON reply fills in the title, description, duration in minutes and thumbnail, and reveals
 * the preview and the add button. callAddLectureAPI then builds a ReqAddLecture from the form and
 * the fetched values, passes it to the injected ContentViewModel and observes its LiveData
 * results. flagOk and fetchedLink tie the two steps together: a submit goes ahead only after a
 * successful fetch of exactly the link still in the field.
 */
package com.talnenia.connect.admin.views.content.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.retrofit.ApiUtils
import com.github.siyamed.shapeimageview.RoundedImageView
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.talnenia.connect.admin.model.content.ReqAddLecture
import com.talnenia.connect.admin.model.content.RespAddLecture
import com.talnenia.connect.admin.views.content.viewmodel.ContentViewModel
import org.joda.time.Period
import org.json.JSONArray
import org.json.JSONObject
import org.koin.android.ext.android.inject
import kotlin.text.trimIndent

/**
 * Screen state lives in plain fields, so it is not kept across recreation of the activity; the
 * class and section ids are read again from the intent in onCreate.
 */
class VideoContentAddLectureActivity : AppCompatActivity() {
    private val contentViewModel: ContentViewModel by inject()
    /**
     * True only after a fetch has filled title, description, duration and thumbnail; reset when a
     * new fetch starts or a fetch fails.
     */
    private var flagOk = false
    /**
     * Whole minutes of the last fetched video, as computed by extractDuration; sent unchanged in
     * ReqAddLecture.
     */
    private var duration: Int = 0
    /**
     * Mirrors the unlimited checkbox; when true the views value sent is "-1" instead of the typed
     * count.
     */
    private var checked = false
    /**
     * Section and class ids from the intent extras "section_id" and "class_id"; an empty string
     * when an extra is missing.
     */
    private var secId = ""
    private var cid = ""
    private var thumbnailUrl = ""
    /**
     * The exact link text sent to the last fetch; callAddLectureAPI refuses to submit if the field
     * was edited afterwards.
     */
    private var fetchedLink = ""
    /**
     * Created on the first fetch and reused by later ones; stopped in onDestroy.
     */
    private var requestQueue: RequestQueue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_content_add_lecture)
        cid = intent.getStringExtra("class_id") ?: ""
        secId = intent.getStringExtra("section_id") ?: ""
        setupUI()
        // Ticking unlimited hides the views input, and unticking shows it again; the flag is read
        // only at submit time.
        val cbUnlimited = findViewById<CheckBox>(ViewIds.cbUnlimited)
        cbUnlimited.setOnCheckedChangeListener { buttonView, isChecked ->
            checked = isChecked
            val etView = findViewById<TextInputLayout>(ViewIds.etViews)
            if (isChecked)
                etView.visibility = View.GONE
            else
                etView.visibility = View.VISIBLE
        }
    }

    private fun setupUI() {
        findViewById<View>(ViewIds.admin_toolbar)
            .findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text =
            getString(R.string.add_lecture)
        // Tapping anywhere on the toolbar leaves the screen, as a back press would.
        findViewById<View>(ViewIds.admin_toolbar).setOnClickListener { super.onBackPressed() }
        // Fetching must happen before adding, since the add button starts hidden and is shown only
        // by a successful fetch response.
        findViewById<MaterialButton>(ViewIds.btnFetchVideoDetails).setOnClickListener { getVideo() }
        findViewById<MaterialButton>(ViewIds.btnAddLecture).setOnClickListener {
            callAddLectureAPI()
        }
    }

    private fun getVideo() {

        val youtubeLink = findViewById<TextInputEditText>(ViewIds.etYoutubeLink).text.toString()
        if (youtubeLink.isBlank()) {
            findViewById<TextInputEditText>(ViewIds.etYoutubeLink).error =
                "Enter link for YouTube video"
        } else {
            // Any link containing '&' is rejected outright, so extra query parameters after the id
            // never reach the id extraction below.
            if (!youtubeLink.contains("&")) {
                var attachedVideoId = youtubeLink.trimIndent()

                val videoId: String
                if (attachedVideoId.contains("youtube"))
                    videoId =
                        attachedVideoId.substring(startIndex = attachedVideoId.lastIndexOf(
                            '='
                        ) + 1, endIndex = attachedVideoId.length)
                else if (attachedVideoId.contains("youtu.be")) {
                    // Short links carry the video id after the last slash
                    videoId = attachedVideoId.substring(attachedVideoId.lastIndexOf('/') + 1)
                } else
                    videoId = ""
                val view = window.decorView.rootView
                hideKeyboard(view)
                // Cleared before the request so a previous successful fetch cannot validate a
                // submit while this one is pending or after it fails.
                flagOk = false
                // Recorded at request time, so the submit check compares the field against the
                // link that was actually fetched.
                fetchedLink = youtubeLink
                // The video data service is a setting: the app's server address and the key in youtube_api_key
                fetchYoutubeDetails("${ApiUtils.getRetrofit().baseUrl()}youtube/v3/videos?part=contentDetails%2C+snippet&id=${videoId}&key=${getString(R.string.youtube_api_key)}")
            } else {
                findViewById<TextInputEditText>(ViewIds.etYoutubeLink).error =
                    "Invalid URL format"
            }
        }
    }

    private fun fetchYoutubeDetails(Url: String) {
        val jsonRequest: JsonObjectRequest = object : JsonObjectRequest(Request.Method.GET, Url, null,
            { response ->
                val json = JSONObject(response.toString())

                // Every branch below needs a non-empty items array with a snippet and title;
                // otherwise the form keeps whatever state it had before this fetch.
                val itemsArray = json["items"] as JSONArray?


                if (itemsArray != null && itemsArray.length() > 0) {
                    if (itemsArray[0] != null) {
                        val snippetJson =
                            (itemsArray[0] as JSONObject)["snippet"] as JSONObject?
                        if (snippetJson != null) {
                            val videoTitleJson = snippetJson["title"]
                            if (videoTitleJson != null) {
                                findViewById<TextInputEditText>(ViewIds.etVideoTitle).setText(
                                    (itemsArray[0] as JSONObject)["snippet"].let { it as JSONObject }["title"].toString()
                                )
                                findViewById<TextInputEditText>(ViewIds.etVideoDesc).setText(
                                    (itemsArray[0] as JSONObject)["snippet"].let { it as JSONObject }["description"].toString()
                                )

                                val durationJson =
                                    (itemsArray[0] as JSONObject)["contentDetails"] as JSONObject

                                val durationISO = durationJson["duration"].toString()
                                // The ISO 8601 duration such as "PT1H5M30S" becomes 65 minutes;
                                // leftover seconds are dropped.
                                duration = extractDuration(durationISO)
                                findViewById<TextView>(ViewIds.tvVideoDuration).text =
                                    "$duration mins"

                                val videoThumbnailsJSON =
                                    (itemsArray[0] as JSONObject)["snippet"].let { it as JSONObject }["thumbnails"] as JSONObject

                                val videoThumbnailJson: JSONObject =
                                    videoThumbnailsJSON["medium"].let { it as JSONObject }
                                val videoThumbnailUrl =
                                    videoThumbnailJson["url"].toString()
                                // The medium thumbnail is shown in the preview, and its URL is
                                // kept for the request body.
                                Glide.with(this@VideoContentAddLectureActivity)
                                    .load(videoThumbnailUrl)
                                    .into(findViewById<RoundedImageView>(ViewIds.rivVideo))
                                thumbnailUrl = videoThumbnailUrl
                                // Set only after every field above was read and filled; this, with
                                // the views made visible below, is what makes a submit possible.
                                flagOk = true
                                findViewById<TextView>(ViewIds.textView19).visibility =
                                    View.VISIBLE
                                findViewById<RoundedImageView>(ViewIds.rivVideo).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(ViewIds.textView20).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(ViewIds.tvVideoDuration).visibility =
                                    View.VISIBLE
                                findViewById<TextInputLayout>(ViewIds.textInputLayout4).visibility =
                                    View.VISIBLE
                                findViewById<TextInputLayout>(ViewIds.textInputLayout3).visibility =
                                    View.VISIBLE
                                findViewById<MaterialButton>(ViewIds.btnAddLecture).visibility =
                                    View.VISIBLE
                            }
                        }

                    }
                }
            },
            { error ->
                flagOk = false
                Toast.makeText(
                    this@VideoContentAddLectureActivity,
                    "Failed to fetch data from YouTube",
                    Toast.LENGTH_SHORT
                ).show()
                // On failure the preview fields and the add button are hidden again, so the form
                // returns to its pre-fetch look.
                findViewById<TextView>(ViewIds.textView19).visibility =
                    View.GONE
                findViewById<RoundedImageView>(ViewIds.rivVideo).visibility =
                    View.GONE
                findViewById<TextView>(ViewIds.textView20).visibility =
                    View.GONE
                findViewById<TextView>(ViewIds.tvVideoDuration).visibility =
                    View.GONE
                findViewById<TextInputLayout>(ViewIds.textInputLayout4).visibility =
                    View.GONE
                findViewById<TextInputLayout>(ViewIds.textInputLayout3).visibility =
                    View.GONE
                findViewById<MaterialButton>(ViewIds.btnAddLecture).visibility =
                    View.GONE
                error.printStackTrace()
            }) {}
        // Fetches share one request queue tied to this activity.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this)
        // Volley delivers both callbacks on the main thread, which the view updates inside them
        // rely on.
        requestQueue?.add(jsonRequest)
    }

    private fun callAddLectureAPI() {
        val youtubeLink = findViewById<TextInputEditText>(ViewIds.etYoutubeLink).text.toString()
        val videoTitle = findViewById<TextInputEditText>(ViewIds.etVideoTitle).text.toString()
        val videoDesc = findViewById<TextInputEditText>(ViewIds.etVideoDesc).text.toString()
        val isDownloadable = findViewById<MaterialCheckBox>(ViewIds.cbDownloadable).isChecked
        val views = if (!checked)
            findViewById<TextInputEditText>(ViewIds.etViewsCount).text.toString()
        else "-1"
        // All of these must hold to submit: link, title and description not blank, a successful
        // fetch, and an unchanged link. Otherwise the tap does nothing.
        if (youtubeLink.isBlank() or videoTitle.isBlank() or videoDesc.isBlank() or !flagOk or (youtubeLink != fetchedLink)) {
        } else {
            val newLecture = ReqAddLecture(
                duration,
                cid,
                videoTitle,
                videoDesc,
                secId,
                youtubeLink,
                views,
                thumbnailUrl,
                isDownloadable
            )
            // The request is started first, then observers are attached; LiveData replays its
            // current value to a new observer.
            contentViewModel.addVideoLecture(newLecture)
            // Earlier observers are removed before new ones are added, so repeated taps do not
            // stack observers and repeat toasts.
            contentViewModel.createLectureResponse().removeObservers(this)
            contentViewModel.contentError().removeObservers(this)
            contentViewModel.createLectureResponse().observe(
                this,
                Observer<RespAddLecture?> { respAddLecture: RespAddLecture? ->
                    if (respAddLecture != null) {
                        Toast.makeText(this, respAddLecture.message, Toast.LENGTH_SHORT).show()
                        // A non-null response shows the server's message and closes the screen.
                        super.onBackPressed()
                    }
                })
            contentViewModel.contentError().observe(this, Observer<String?> {
                // Error strings from the view model are shown as a toast, and the screen stays
                // open for another try.
                if (it != null) Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            })
        }
    }

    private fun extractDuration(input: String): Int {
        // Period.parse reads the ISO 8601 text, and toStandardMinutes converts hours and seconds
        // into whole minutes.
        val periodParser: Period = Period.parse(input)
        return periodParser.toStandardMinutes().minutes
    }

    private fun hideKeyboard(view: View) {
        val inputMethodManager =
            getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the root view's window token, so the keyboard is hidden whichever field had focus.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the shared queue so no Volley callback touches views after the activity is gone;
        // the view model then releases its own resources.
        requestQueue?.stop()
        contentViewModel.disposeElements()
    }
}
