/*
 * Shows one doubt with its answers and lets the user post an answer, attaching an image if they
 * wish. onCreate reads the doubt id from the intent, asks DoubtsViewModel for the details and
 * fills the header and the answer list whenever its LiveData emits. The answer button opens
 * AnswerSheetFragment for that id. While started, the activity listens on EventBus: AllDoubtsEvent
 * reloads the doubt, and ImageEvent opens the EasyImage chooser. The picked image is saved to a
 * file, uploaded through AskDoubtViewModel, and the returned URL is stored in Prefs under
 * uploadedImage.
 */
package com.talnenia.connect.ui.parent.doubts.answerdoubt

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.github.curioustechizen.ago.RelativeTimeTextView
import com.pixplicity.easyprefs.library.Prefs
import com.squareup.picasso.Picasso
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.doubts.ParticularDoubt
import com.talnenia.connect.ui.parent.doubts.DoubtsViewModel
import com.talnenia.connect.ui.parent.doubts.answerdoubt.answersheet.AnswerSheetFragment
import com.talnenia.connect.ui.parent.doubts.askdoubts.AskDoubtViewModel
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.AllDoubtsEvent
import com.talnenia.connect.utils.events.ImageEvent
import io.reactivex.disposables.Disposable
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

class AnswerDoubtActivity : AppCompatActivity() {

    private val toolbarHelper: ToolbarHelper by inject()
    private val doubtsViewModel: DoubtsViewModel by inject()
    private val utils: Utils by inject()
    private val imageHelper: ImageHelper by inject()
    private lateinit var solutionAdapter: SolutionAdapter
    /**
     * Set once in onCreate, then reused by the answer sheet, by reloads on AllDoubtsEvent and by
     * nothing else.
     */
    private var doubtId: String = ""
    /**
     * Prefs key holding the last uploaded image URL; onStart resets it to an empty string each
     * time the activity becomes visible.
     */
    private val uploadedImage: String = "UploadedImage"
    private val askDoubtViewModel: AskDoubtViewModel by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer_doubt_actvity)
        // The doubt id must arrive under the "VENUE_NAME" extra; any of the `!!` calls throws if
        // the intent, its extras or that key is absent.
        doubtId = intent!!.extras!!.getString("VENUE_NAME")!!
        doubtsViewModel.getAllDoubtDetails(doubtId)

        // Runs on every emission, including those caused by AllDoubtsEvent reloads, so the header,
        // count and adapter are rebuilt each time rather than patched.
        doubtsViewModel.particularDoubtData().observe(this@AnswerDoubtActivity, Observer<ParticularDoubt> {
            if (it != null) {
                if (it.data.image.isNotEmpty()){
                    imageHelper.loadBannerImage(findViewById<View>(ViewIds.doubt_image) as ImageView, it.data.image)
                }
                findViewById<TextView>(ViewIds.doubt_title).text = it.data.title
                findViewById<TextView>(ViewIds.doubt_desc).text = it.data.description
                findViewById<RelativeTimeTextView>(ViewIds.timestamp)
                    .setReferenceTime(TimeUtility.convertTimeToMillisec(it.data.created_at))
                if (it.data.image != null) {
                    if (it.data.image.isNotEmpty()) {
                        imageHelper.loadDoubtImage(findViewById<View>(ViewIds.doubt_image) as ImageView, it.data.image)
                        findViewById<ImageView>(ViewIds.doubt_image).visibility = View.VISIBLE
                    }
                } else {
                    findViewById<ImageView>(ViewIds.doubt_image).visibility = View.GONE
                }
                // The tap opens BigImageActivity with the URL in "imgurl" only while the image
                // view is visible and the URL is non-empty.
                findViewById<ImageView>(ViewIds.doubt_image).setOnClickListener { _ ->

                    if (findViewById<ImageView>(ViewIds.doubt_image).visibility == View.VISIBLE) {
                        val photos = ArrayList<String>()
                        if (it.data.image != null && it.data.image.isNotEmpty()) {
                            photos.add(it.data.image)
                            val intent =
                                Intent(this@AnswerDoubtActivity, BigImageActivity::class.java)
                            intent.putExtra("imgurl", it.data.image)
                            startActivity(intent)
                        }

                    }
                }

                // A null avatar leaves the view untouched, a blank one loads a fixed placeholder
                // image, and any other value is loaded as the avatar URL.
                if (it.data.askedBy.avatar != null) {
                    if (it.data.askedBy.avatar.isNullOrBlank()) {
                        Picasso.get()
                            .load("https://assets.example/1553536502721.png")
                            .into(findViewById<AppCompatImageView>(ViewIds.userImage))
                    } else {
                        Picasso.get().load(it.data.askedBy.avatar).into(findViewById<AppCompatImageView>(ViewIds.userImage))
                    }
                }
                findViewById<TextView>(ViewIds.userName).text = it.data.askedBy.name
                // Only counts above one take the plural, so 3 gives "3 Answers" while 1 gives "1
                // Answer" and 0 gives "0 Answer".
                if (it.data.solutions.size > 1) {
                    findViewById<RegularTextView>(ViewIds.count_answers).text = it.data.solutions.size.toString() + " Answers"
                } else {
                    findViewById<RegularTextView>(ViewIds.count_answers).text = it.data.solutions.size.toString() + " Answer"
                }

                // A fresh adapter over a mutable copy of the solutions replaces the old one; its
                // click callback is an empty lambda.
                solutionAdapter =
                    SolutionAdapter(it.data.solutions.toMutableList(), imageHelper, { })
                findViewById<RecyclerView>(ViewIds.answers_recycler).layoutManager =
                    LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
                findViewById<RecyclerView>(ViewIds.answers_recycler).adapter = solutionAdapter
                // The answer button stays hidden until the doubt has loaded, so an answer sheet
                // cannot be opened for a doubt that failed to load.
                findViewById<RelativeLayout>(ViewIds.answer_doubt_ripple).visibility = View.VISIBLE
            }
        })
        findViewById<Button>(ViewIds.answer_doubt).typeface = utils.regularFont

        findViewById<RelativeLayout>(ViewIds.answer_doubt_ripple).setOnClickListener {
            // A new sheet is built for each tap and receives the doubt id through newInstance.
            val answerSheetFragment = AnswerSheetFragment().newInstance(doubtId)
            answerSheetFragment.show(supportFragmentManager, answerSheetFragment.tag)

        }

        // Errors reported by DoubtsViewModel are shown through utils.showError; null values are
        // ignored.
        val subjectErrors = doubtsViewModel.subjectError()
        subjectErrors.observe(this@AnswerDoubtActivity, Observer {
            it?.let {
                utils.showError(it)
            }

        })

        findViewById<RelativeLayout>(ViewIds.btBack).setOnClickListener {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // EasyImage turns the picker's activity result into the callbacks below; results it does
        // not recognise simply produce no callback.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, object : DefaultCallback() {

            override fun onImagesPicked(imageFiles: List<File>, source: EasyImage.ImageSource?, type: Int) {
                //Handle the images

                imageFiles[0]?.let {
                    // Uploads the image once the helper has saved it to a file
                    val disposable = object : io.reactivex.Observer<File> {
                        // The Disposable is not kept, so the save-and-upload chain is not
                        // cancelled when the activity stops.
                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(t: File) {
                            val requestFile = RequestBody.create(MediaType.parse("image/*"), t)
                            val body = MultipartBody.Part.createFormData("file", t.name, requestFile)
                            uploadFileToServer(body)
                        }

                        override fun onError(e: Throwable) {
                            (e as java.lang.Throwable).printStackTrace()
                            utils.showError("Could not attach the image")
                        }

                        override fun onComplete() {
                        }
                    }
                    // Subscribing is what starts saveBitmapToFile; only the first picked file is
                    // processed.
                    imageHelper.saveBitmapToFile(it).subscribe(disposable)
                }

            }

            override fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {

                e.printStackTrace()
            }
        })
    }

    /**
     * Starts the upload and observes the resulting URL, writing it to Prefs under uploadedImage
     * when it arrives, where other screens can read it.
     */
    fun uploadFileToServer(multiPartBody: MultipartBody.Part) {
        askDoubtViewModel.uploadFileToServer(multiPartBody)
        askDoubtViewModel.uploadedFile().observe(this@AnswerDoubtActivity, Observer {
            it?.let {
                Prefs.putString(uploadedImage, it.url)
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Registration makes the two onMessageEvent handlers live only between onStart and onStop.
        EventBus.getDefault().register(this)
        Prefs.putString(uploadedImage, "")
    }

    override fun onStop() {
        super.onStop()
        // Unregistering here pairs with onStart, so events posted while the activity is stopped
        // are not delivered to it.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AllDoubtsEvent) {
        doubtsViewModel.getAllDoubtDetails(doubtId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ImageEvent) {
        // Opens the gallery or camera chooser with type 0; the outcome comes back through
        // onActivityResult.
        EasyImage.openChooserWithGallery(this@AnswerDoubtActivity, "Select Your Image", 0)
    }

}
