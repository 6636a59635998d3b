/*
 * Shows one doubt to an admin, lists its existing solutions and lets the admin post a text answer
 * with an optional cropped image. onCreate reads the doubt id from the intent, then observes the
 * view model's LiveData for details, errors, post results, uploaded image URLs and upload status.
 * Tapping the image button checks storage permission and starts the cropper. onActivityResult
 * previews the crop, shrinks the file with saveBitmapToFile and stages it in uploadBody with
 * isImageReady set. postImage then either opens the upload dialog, whose success callback posts
 * the answer with the returned URL, or posts the text directly.
 */
package com.talnenia.connect.admin.views.doubts

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.github.curioustechizen.ago.RelativeTimeTextView
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.talnenia.connect.admin.model.doubts.Data
import com.talnenia.connect.admin.model.doubts.DoubtDetails
import com.talnenia.connect.admin.model.doubts.Solution
import com.talnenia.connect.ui.parent.doubts.answerdoubt.BigImageActivity
import com.talnenia.connect.utils.AlertDialogHelper
import com.talnenia.connect.utils.FileUploadHelper
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.UploadBody
import com.talnenia.connect.utils.Utils
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.koin.android.ext.android.inject
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

/**
 * Implements FileUploadListener so the upload dialog opened in postImage reports back through
 * onFileUploadSuccess and onFIleUploadFailure.
 */
class AnswerDoubtActivity : AppCompatActivity(), FileUploadHelper.FileUploadListener {

    /**
     * Created in setupRecyclerView, which onCreate runs before any observer can call
     * updateAnswerList.
     */
    private lateinit var answerAdapter: AdminDoubtAnswerAdapter
    /**
     * Multipart part of the most recent cropped image, assigned in the crop branch of
     * onActivityResult and wrapped into uploadBody.
     */
    lateinit var body: MultipartBody.Part
    /**
     * Assigned only when the intent carries KEY_DOUBT_ID; every request map and getDoubtDetails
     * call reads it, so reading it unassigned throws UninitializedPropertyAccessException.
     */
    private lateinit var doubtId: String

    /**
     * True only between a successful crop and a successful upload; startCroping and
     * onFileUploadSuccess reset it, and postImage uses it to choose the upload path over the text
     * path.
     */
    var isImageReady = false
    /**
     * Mirrors the last value emitted by imageUploadStatus.
     */
    private var isUploading: Boolean = false
    /**
     * Upload payload built after a crop; postImage hands it to FileUploadHelper only when
     * isImageReady is also true.
     */
    var uploadBody: UploadBody? = null

    /**
     * Sent as the "image" value when postImage posts a text-only answer.
     */
    private var imgUrl = ""

    private val answerDoubtViewModel by inject<AdminAnswerViewModel>()
    /**
     * Starting list handed to the adapter; later answers reach the adapter through updateList.
     */
    private var solutionList: ArrayList<Solution> = arrayListOf()
    private val alertDialogHelper by inject<AlertDialogHelper>()
    private val utils by inject<Utils>()
    /**
     * Holds the compression observers created for EasyImage picks, cleared in onDestroy.
     */
    private val compositeDisposable = CompositeDisposable()
    private val imageHelper by inject<ImageHelper>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer_doubt)

        if (intent.hasExtra(AdminDoubtAnswerAdapter.KEY_DOUBT_ID)) {
            doubtId = intent.getStringExtra(AdminDoubtAnswerAdapter.KEY_DOUBT_ID)!!
        }


        //initiate toolbar
        findViewById<View>(ViewIds.toolbar_admin_answer_doubts)
                .findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = "Answer Doubts"

        // Must run before the observers below so answerAdapter exists when details arrive.
        setupRecyclerView()


        //get doubt details
        val doubtDetailLiveData = answerDoubtViewModel.getDoubtDetails(doubtId)
        // Each emission refreshes the header views and the answer list from the same payload.
        doubtDetailLiveData.observe(this, Observer<DoubtDetails> {


            setViews(it.data)
            updateAnswerList(it.data.solutions)


        })


        answerDoubtViewModel.errorMessageLiveData.observe(this, Observer {
            showMessage(it)
        })


        answerDoubtViewModel.postAnswerStatus.observe(this, Observer {

            // On a successful post, the view model is asked for the details again and the answer
            // field is cleared.
            if (it) {
                //refresh Answer List
                answerDoubtViewModel.getDoubtDetails(doubtId)
                findViewById<EditText>(ViewIds.tv_doubt_answer).text.clear()

            }

        })


        // Fires when an image sent through uploadImageToServer comes back as a URL; a blank URL
        // posts nothing. An empty answer is sent as a single space, so an image-only answer still
        // carries a solution value.
        answerDoubtViewModel.uploadImageUrl.observe(this, Observer {

            var solution = findViewById<EditText>(ViewIds.tv_doubt_answer).text.toString()
            if (solution.isEmpty()) {
                solution = " "
            }
            if (!it.isNullOrBlank()) {
                val requestMap = HashMap<String, String>().apply {
                    put("doubtId", doubtId)
                    put("image", it)
                    put("solution", solution)

                }

                answerDoubtViewModel.postAnswer(requestMap)
                // Puts the placeholder icon back on the image button after the post request is
                // made.
                findViewById<ImageView>(ViewIds.bt_upload_doubt_answer_image)
                        .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_upload_image_shape))

            }
        })


        // Toasts a progress message when an upload starts.
        answerDoubtViewModel.imageUploadStatus.observe(this, Observer {

            if (it) {
                showMessage("Image Uploading..")
                isUploading = true

            } else {
                isUploading = false


            }
        })

        //apply listeners

        applyListeners()


    }

    /**
     * Wires the send button, the toolbar back button and the image picker button.
     */
    private fun applyListeners() {

        findViewById<ImageView>(ViewIds.bt_send_doubt_message).setOnClickListener {
            postImage()
        }
        findViewById<View>(ViewIds.toolbar_admin_answer_doubts)
                .findViewById<LinearLayout>(ViewIds.btAdminToolbarBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(ViewIds.bt_upload_doubt_answer_image).setOnClickListener {
            addImage()

        }

    }

    /**
     * Repeats the uploadImageUrl observer's logic for a URL returned by the upload dialog,
     * including the single-space fallback for empty text.
     */
    private fun postImageUpload(url: String) {

        var solution = findViewById<EditText>(ViewIds.tv_doubt_answer).text.toString()
        if (solution.isEmpty()) {
            solution = " "
        }
        if (!url.isNullOrBlank()) {
            val requestMap = HashMap<String, String>().apply {
                put("doubtId", doubtId)
                put("image", url)
                put("solution", solution)

            }

            answerDoubtViewModel.postAnswer(requestMap)
            findViewById<ImageView>(ViewIds.bt_upload_doubt_answer_image)
                    .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_upload_image_shape))

        }


    }

    /**
     * Order of checks: a staged image wins, then non-empty text, then an error toast. For example,
     * text "hi" with no crop posts {doubtId, image=imgUrl, solution="hi"}. Empty text with a
     * staged crop opens the upload dialog instead.
     */
    private fun postImage() {


        var solution = findViewById<EditText>(ViewIds.tv_doubt_answer).text.toString()


        if (isImageReady && uploadBody != null) {

            //image upload
            val fileUploadHelper = FileUploadHelper.newInstance(uploadBody!!, 11)
            fileUploadHelper.setUploadListener(this)
            fileUploadHelper.show(supportFragmentManager, " Image Upload")

        } else if (solution.isNotEmpty()) {
            val requestMap = HashMap<String, String>().apply {
                put("doubtId", doubtId)
                put("image", imgUrl)
                put("solution", solution)

            }

            answerDoubtViewModel.postAnswer(requestMap)
            findViewById<ImageView>(ViewIds.bt_upload_doubt_answer_image)
                    .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_upload_image_shape))


        } else {
            showMessage("Answers is empty!")

        }


    }

    /**
     * Opens the cropper when utils reports the permission granted; otherwise alertDialogHelper
     * asks the user, and the outcome arrives in onRequestPermissionsResult.
     */
    private fun addImage() {


        val permissionState = utils.checkPermission()
        if (permissionState) {
            startCroping()

        } else {
            //request for the permission from user
            alertDialogHelper.showDialog(this)
        }


    }


    /**
     * An empty list only sets the "No Answers" label; a non-empty list replaces the adapter's
     * rows.
     */
    private fun updateAnswerList(solutions: List<Solution>) {

        if (solutions.isEmpty()) {
            findViewById<TextView>(ViewIds.tvAnswerStatus).text = "No Answers"
        } else {
            answerAdapter.updateList(solutions)
        }


    }


    /**
     * Fills the question header: asker avatar, name, relative post time, description and optional
     * image.
     */
    private fun setViews(data: Data) {


        //check avatar
        if (!data.askedBy.avatar.isNullOrBlank()) {
            Picasso.get().load(data.askedBy.avatar)
                    .into(findViewById<CircleImageView>(ViewIds.imgUserImageDoubtDetails))
        } else {
            Picasso.get().load("https://static.example/1553536502721.png")
                    .into(findViewById<CircleImageView>(ViewIds.imgUserImageDoubtDetails))
        }



        findViewById<TextView>(ViewIds.tvUsernameDoubtDetails).text = data.askedBy.name
        // created_at is converted to epoch milliseconds so the view can render and keep updating
        // the "time ago" text.
        findViewById<RelativeTimeTextView>(ViewIds.tvPostedTime)
                .setReferenceTime(TimeUtility.convertTimeToMillisec(data.created_at))


        findViewById<TextView>(ViewIds.tvQstnDoubtDetails).text = data.description

        //check for image
        if (!data.image.isNullOrBlank()) {
            Picasso.get()
                    .load(data.image)
                    .into(findViewById<ImageView>(ViewIds.imgDoubtImage))
            findViewById<ImageView>(ViewIds.imgDoubtImage).visibility = View.VISIBLE

        } else {
            findViewById<ImageView>(ViewIds.imgDoubtImage).visibility = View.GONE
        }



        // Opens the full-size viewer with the image URL passed under the "imgurl" extra.
        findViewById<ImageView>(ViewIds.imgDoubtImage).setOnClickListener {
            val intent = Intent(this, BigImageActivity::class.java)
            intent.putExtra("imgurl", data.image)
            startActivity(intent)

        }


    }


    private fun setupRecyclerView() {
        findViewById<RecyclerView>(ViewIds.rv_doubt_answers).layoutManager = LinearLayoutManager(this)
        answerAdapter = AdminDoubtAnswerAdapter(this, solutionList)
        findViewById<RecyclerView>(ViewIds.rv_doubt_answers).adapter = answerAdapter


    }


    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()


    }

    private fun triggerImageChooser() {

    }

    /**
     * Handles only STORAGE_REQUEST, and counts it as granted only when the first permission is
     * WRITE_EXTERNAL_STORAGE and was granted. It then opens the EasyImage gallery chooser rather
     * than the cropper, so its result takes the EasyImage branch of onActivityResult.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            AlertDialogHelper.STORAGE_REQUEST -> {
                if (
                        permissions.isNotEmpty() && grantResults.isNotEmpty() &&
                        (permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                ) {

                    EasyImage.openChooserWithGallery(this, "Select Your Image", 0)


                } else {

                    utils.showMessage("Not granted")
                }
            }
        }

    }

    /**
     * The view model uploads the part; the resulting URL comes back through the uploadImageUrl
     * observer, which posts the answer.
     */
    private fun uploadFileToServer(body:MultipartBody.Part) {
      answerDoubtViewModel.uploadImageToServer(body)
    }


    /**
     * Launches the image cropper
     */
    fun startCroping() {
        // Cleared first so a cancelled or failed crop leaves postImage on the text path.
        isImageReady = false
        CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(this)


    }

    /**
     * Two result sources are handled. Images picked through EasyImage are compressed and uploaded
     * at once. Cropper results are only staged, and postImage uploads them later.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        EasyImage.handleActivityResult(requestCode, resultCode, data, this, object : DefaultCallback() {
            override fun onImagesPicked(imageFiles: List<File>, source: EasyImage.ImageSource, type: Int) {

                // Only the first picked file is used.
                val imageFile = imageFiles[0]

                if (imageFile != null) {
                    val disposable = object : DisposableObserver<File>() {
                        override fun onNext(compressedFile: File) {
                            val requestBody = RequestBody.create(MediaType.parse("image/*"), compressedFile)
                            uploadFileToServer(MultipartBody.Part.createFormData("file", compressedFile.name, requestBody))
                        }

                        override fun onError(e: Throwable) {
                            (e as java.lang.Throwable).printStackTrace()
                            showMessage("Could not attach the image")
                        }

                        override fun onComplete() {
                        }
                    }
                    // The helper emits a compressed file, which onNext uploads through
                    // uploadFileToServer; the observer is tracked so onDestroy can clear it.
                    imageHelper.saveBitmapToFile(imageFile)
                            .subscribe(disposable)
                    compositeDisposable.add(disposable)
                }


            }


            override fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {
                e.printStackTrace()
            }


        })
//crop start
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && data != null) {

            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {


                val resultUri = result.uri
                try {


                    // The decoded bitmap serves only as the button preview; the upload uses the
                    // file.
                    val bitmap: Bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, resultUri)
                    val file = File(resultUri.path!!)


                    //compressing the image
                    findViewById<ImageView>(ViewIds.bt_upload_doubt_answer_image).setImageBitmap(bitmap)
                    // Overwrites the cropped file in place with a downsized JPEG.
                    val compressedImage = saveBitmapToFile(file)
                    val imageRequestBody = RequestBody.create(MediaType.parse("image/*"), compressedImage)

                    // The multipart file name is a random UUID with a .jpg suffix, so each upload
                    // has a distinct name.
                    val filePart = MultipartBody.Part.createFormData(
                            "file",
                            "${UUID.randomUUID()}.jpg", imageRequestBody)

                    body = filePart
                    isImageReady = true
                    uploadBody = UploadBody(body, "image.png", 1, compressedImage!!.absolutePath)


                } catch (e: IOException) {
                    e.printStackTrace()
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {

                // Crop errors are logged only; nothing is staged.
                val error = result.error
                Log.i("imageerror", error.toString())
            }
        }

    }

    /**
     * Two-pass decode: first read only the bounds, then pick a power-of-two sample size and
     * re-encode. For a 1200x900 image the loop doubles scale while both halves stay at least 75:
     * scale 1 to 2 to 4 to 8, then stops because 900/8/2 = 56. The file is rewritten at about
     * 150x112.
     */
    fun saveBitmapToFile(file: File?): File? {
        try {


            // BitmapFactory options to downsize the image
            val o = BitmapFactory.Options()
            // Bounds-only decode: no pixels are allocated, but outWidth and outHeight are filled
            // in.
            o.inJustDecodeBounds = true
            o.inSampleSize = 6
            // factor of downsizing the image

            var inputStream = FileInputStream(file)
            BitmapFactory.decodeStream(inputStream, null, o)
            inputStream.close()

            // The new size we want to scale to
            val REQUIRED_SIZE = 75

            // Find the correct scale value. It should be the power of 2.
            var scale = 1
            // Stops once halving again would take either side under REQUIRED_SIZE.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE &&
                    o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2
            }


            val o2 = BitmapFactory.Options()
            o2.inSampleSize = scale
            inputStream = FileInputStream(file)

            val selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2)
            inputStream.close()

            // here i override the original image file
            file!!.createNewFile()
            val outputStream = FileOutputStream(file)

            // JPEG at quality 100 replaces the file contents; the size reduction comes from the
            // sample size, not the quality.
            selectedBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.close()

            return file
        } catch (e: Exception) {
            // Any failure, including an unreadable file or a failed decode, returns null.
            return null
        }

    }


    /**
     * Clears the staged state before posting, so the next send without a new crop takes the text
     * path.
     */
    override fun onFileUploadSuccess(url: String, message: String) {

        isImageReady = false
        postImageUpload(url)
        showMessage(message)
    }

    /**
     * Only shows the message; isImageReady stays true, so pressing send again retries the upload.
     */
    override fun onFIleUploadFailure(message: String) {
        showMessage(message)
    }

    /**
     * Disposes the local compression subscriptions and the view model's own before the activity is
     * torn down.
     */
    override fun onDestroy() {
        compositeDisposable.clear()
        answerDoubtViewModel.disposeElements()
        super.onDestroy()
    }
}
