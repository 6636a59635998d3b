/*
 * Screen where a user writes and posts a doubt, and sees the doubts they have already asked. The
 * user picks a course, then a subject, then a chapter. Each choice arrives as an EventBus event:
 * the handler stores its id, asks a view model for the next level's list and reveals the next
 * button. LiveData observers turn each fetched list into Batche entries for the picker dialogs.
 * Posting needs a description plus subject and chapter ids; it sends a map to AskDoubtViewModel,
 * then clears the form and refetches the doubt list. Prefs keys also carry state, notably
 * "uploaded_image_url", where "noimage" means no attachment.
 */
package com.talnenia.connect.views.doubt

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.talnenia.connect.customviews.AskDoubtChapterDialog
import com.talnenia.connect.customviews.AskDoubtCourseDialog
import com.talnenia.connect.customviews.AskDoubtSubjectDialog
import com.talnenia.connect.data.model.analysis.Chapters
import com.talnenia.connect.data.model.courses.CourseOffered
import com.talnenia.connect.data.model.courses.Subject
import com.talnenia.connect.data.model.doubts.Doubt
import com.talnenia.connect.data.model.user.Batche
import com.talnenia.connect.model.doubts.ReqMyDoubts
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.parent.doubts.DoubtsViewModel
import com.talnenia.connect.ui.parent.doubts.askdoubts.AskDoubtViewModel
import com.talnenia.connect.ui.parent.practice.viewmodel.DashBoardViewModel
import com.talnenia.connect.utils.AlertDialogHelper
import com.talnenia.connect.utils.FileUploadHelper
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.UploadBody
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.AskDoubtChapterEvent
import com.talnenia.connect.utils.events.AskDoubtCourseEvent
import com.talnenia.connect.utils.events.AskDoubtSubjectEvent

import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.UUID

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

/**
 * Implements FileUploadListener so the upload dialog opened after cropping can report the hosted
 * URL or a failure back here.
 */
class NewAskDoubtFragment : Fragment(), FileUploadHelper.FileUploadListener{

    private val doubtsViewModel: DoubtsViewModel by inject()
    private val toolbarHelper: ToolbarHelper by inject()
    private val utils: Utils by inject()
    private val alertDialogHelper: AlertDialogHelper by inject()
    private val askDoubtViewModel: AskDoubtViewModel by inject()
    private val imageHelper: ImageHelper by inject()
    /**
     * Holds subscriptions from saving picked images so onDestroy can clear them.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Receives the hosted URL from onFileUploadSuccess or from the observer in uploadFileToServer.
     */
    private var imageUrl: String? = null
    private var position: Int = 0
    /**
     * Selected ids, where blank means nothing chosen yet; the EventBus handlers set them and a
     * successful post resets them to blank.
     */
    private var courseId: String = ""
    private var subjectsId: String = ""
    private var chapterId: String = ""
    /**
     * Full model lists as last received; the Batche lists below are what the picker dialogs show.
     */
    var coursesList: MutableList<CourseOffered> = ArrayList()
    var subjectList: MutableList<Subject> = ArrayList()
    var chapterList: MutableList<Chapters> = ArrayList()
    private val myViewModel: DashBoardViewModel by inject()
    private val dashBoardViewModel: DashBoardViewModel by inject()
    /**
     * Looked up on the host activity, not on this fragment's view, so it outlives the fragment's
     * view; see onDestroyView.
     */
    lateinit var nestedScroll:NestedScrollView
    /**
     * Kept in a field so the same instance can be removed in onDestroyView.
     */
    private var scrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null

    
    /**
     * Id and name pairs fed to the course, subject and chapter dialogs; each observer clears and
     * rebuilds its own list on every delivery.
     */
    private var coList: MutableList<Batche> = ArrayList()
    private var subList: MutableList<Batche> = ArrayList()
    private var chList: MutableList<Batche> = ArrayList()

    /**
     * Obtained at construction and used by fetchMyDoubtsApi.
     */
    val userService: UserService = ApiUtils.getUserService()
    


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_ask_doubt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        nestedScroll = activity!!.findViewById(R.id.nestedScroll)


        // Clears picked names and ids left in Prefs by an earlier visit so the form starts empty.
        Prefs.putString("ask_course_name","")
        Prefs.putString("ask_course_id","")
        Prefs.putString("ask_subject_name","")
        Prefs.putString("ask_subject_id","")
        Prefs.putString("ask_chapter_name","")
        Prefs.putString("ask_chapter_id","")

        view.findViewById<FloatingActionButton>(ViewIds.btAskDoubt).apply {
            setOnClickListener {
                // Scrolls the activity's scroll view back to the top.
                nestedScroll.smoothScrollTo(0,0)
            }
        }
        // show the ask button only once the user has scrolled past 30% of the content
        scrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
            // scrollLimit is the farthest scrollY can go: content bottom minus visible height.
            // Example: a child bottom of 2500 and a height of 1000 give 1500. A scrollY of 600
            // gives 40% and shows the button, while a scrollY of 450 gives exactly 30% and hides
            // it. At scrollY 0 the visibility is left as it was.
            val scrollLimit = (nestedScroll.getChildAt(0).bottom - nestedScroll.height)
            val currentScrollPosition = nestedScroll.scrollY
            if (currentScrollPosition>0) {
                val percentage = ((currentScrollPosition.fDiv(scrollLimit)) * 100)
                if (percentage > 30.0) {
                    requireView().findViewById<FloatingActionButton>(ViewIds.btAskDoubt).visibility=View.VISIBLE
                } else {
                    requireView().findViewById<FloatingActionButton>(ViewIds.btAskDoubt).visibility=View.GONE
                }
            }
        }
        scrollChangedListener?.let { nestedScroll.viewTreeObserver.addOnScrollChangedListener(it) }
        view.findViewById<RelativeLayout>(ViewIds.btPostDoubt).apply {
            setOnClickListener {

                // Dismisses the keyboard before any validation toast or the post.
                hideKeyboard(it)

                // The map is built on every click but is sent only when the check below passes.
                val map: HashMap<String, String> = HashMap()
                map["description"] = requireView().findViewById<EditText>(ViewIds.etDoubtText).text.toString()
                map["subject"] = subjectsId
                map["chapter"] = chapterId
                map["course"] = courseId
                map["orgId"] = utils.orgId

                // The "noimage" marker becomes an empty image field; any other stored value is
                // sent as the image.
                if (Prefs.getString("uploaded_image_url", "") != "noimage") {
                    map["image"] = Prefs.getString("uploaded_image_url", "")
                } else {
                    map["image"] = ""
                }


                // The course id is not part of this check; only the description, subject and
                // chapter must be non-blank.
                if (requireView().findViewById<EditText>(ViewIds.etDoubtText).text.toString().isNotBlank() && subjectsId.isNotBlank() && chapterId.isNotBlank()) {
                    val doubtsResult = askDoubtViewModel.doubtsResult()
                    // Removing earlier observers stops a previous click's observer from firing a
                    // second toast and reset. LiveData hands its existing value to a new observer
                    // at once, so the current value is captured first. The identity check below
                    // then skips that stale value, and only a result produced after this postDoubt
                    // counts.
                    doubtsResult.removeObservers(this@NewAskDoubtFragment)
                    val previousResult = doubtsResult.value
                    askDoubtViewModel.postDoubt(map)
                    doubtsResult.observe(this@NewAskDoubtFragment, {
                        // Reference comparison, so any new value object, whatever it contains,
                        // runs the reset below.
                        if (it === previousResult) return@observe
                        requireView().findViewById<EditText>(ViewIds.etDoubtText).text.clear()
                        requireView().findViewById<ImageView>(ViewIds.imgDoubtThumb).visibility=View.INVISIBLE
                        // Sets the attachment back to the no-image marker and clears the picked
                        // names in Prefs.
                        Prefs.putString("uploaded_image_url", "noimage")
                        Prefs.putString("ask_chapter_name","")
                        Prefs.putString("ask_course_name","")
                        Prefs.putString("ask_subject_name","")

                        // Hides the subject and chapter buttons and the selection images, so the
                        // user must choose again starting from the course.
                        requireView().findViewById<RelativeLayout>(ViewIds.btChapter).visibility = View.GONE
                        requireView().findViewById<RelativeLayout>(ViewIds.btSub).visibility = View.GONE
                        requireView().findViewById<ImageView>(ViewIds.imgCourse).visibility=View.GONE
                        requireView().findViewById<ImageView>(ViewIds.imgSubject).visibility=View.GONE
                        requireView().findViewById<ImageView>(ViewIds.imgChapter).visibility=View.GONE

                        subjectsId=""
                        chapterId=""
                        courseId=""

                        Toast.makeText(this@NewAskDoubtFragment.context, "Doubt posted successfully", Toast.LENGTH_SHORT).show()

                        // Refreshes the list so the new doubt appears through the myDoubtsData
                        // observer.
                        doubtsViewModel.fetchMyDoubts()

                    })
                } else {
                    // A blank description is reported through the EditText error; a missing
                    // subject or chapter is reported through one toast.
                    if (requireView().findViewById<EditText>(ViewIds.etDoubtText).text.toString().isBlank()) {
                        requireView().findViewById<EditText>(ViewIds.etDoubtText)
                            .error = "Description cannot be empty"
                    }
                    if (subjectsId.isBlank()) {
                        Toast.makeText(
                            this@NewAskDoubtFragment.context,
                            "Please select subject and its chapter for a course",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (chapterId.isBlank()) {
                        Toast.makeText(
                            this@NewAskDoubtFragment.context,
                            "Please select subject and its chapter for a course",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }


        view.findViewById<RelativeLayout>(ViewIds.btCourse).apply {
            setOnClickListener {
                // An empty list means the fetch has not delivered yet or returned nothing, so an
                // error is shown instead of an empty dialog.
                if (coList.isNotEmpty()) {
                    val dialog = AskDoubtCourseDialog()
                    this@NewAskDoubtFragment.context?.let { dialog.showDialog(it, coList) }
                }else{
                    utils.showError("No courses available")
                }
            }
        }

        view.findViewById<RelativeLayout>(ViewIds.btSub).apply {
            setOnClickListener {
                if (subList.isNotEmpty()) {
                    val dialog = AskDoubtSubjectDialog()
                    this@NewAskDoubtFragment.context?.let { dialog.showDialog(it, subList) }
                }else{
                    utils.showError("No subjects available")
                }
            }
        }

        view.findViewById<RelativeLayout>(ViewIds.btChapter).apply {
            setOnClickListener {
                if (chList.isNotEmpty()) {
                    val dialog = AskDoubtChapterDialog()
                    this@NewAskDoubtFragment.context?.let { dialog.showDialog(it, chList) }
                }else{
                    utils.showError("No chapter available")
                }
            }
        }


        // The fetch starts before observing; the observer still receives the result, since
        // LiveData delivers its latest value to observers.
        myViewModel.getCoursesFromServer()
        myViewModel.courseResultData().observe(this, { courseResult ->
            coursesList.clear()
            coList.clear()
            // The course list is stored in Hawk under "courseList" and read straight back into
            // coursesList. Duplicates are skipped with contains, which relies on Batche's
            // equality.
            Hawk.put("courseList", courseResult.courseOffered)
            coursesList = Hawk.get("courseList") as MutableList<CourseOffered>
            for (i in coursesList.indices) {
                val batche = Batche()
                batche.id = coursesList[i].id
                batche.name = coursesList[i].name
                if (!coList.contains(batche)) {
                    coList.add(batche)
                }
            }
            // Only shows a message; no button state changes when the list is empty.
            if(coList.isEmpty()){
                utils.showMessage("No courses Found")
            }
        })




        //retrieving all subjects
        dashBoardViewModel.subjectResultData().observe(this, Observer { result ->
            subjectList.clear()
            subList.clear()

            subjectList = result as MutableList<Subject>
            // Same id and name conversion as for courses. This observer delivers after the course
            // event handler calls getSubjectList.
            for (i in subjectList.indices) {
                val batche = Batche()
                batche.id = subjectList[i].id
                batche.name = subjectList[i].name
                if (!subList.contains(batche)) {
                    subList.add(batche)
                }
            }
                if(subList.isEmpty()){
                    utils.showMessage("No Subjects Found")
                }

        })



        //retrieving chapters from the server
        askDoubtViewModel.chapterList().observe(this, { chapters ->
            chapterList.clear()
            chList.clear()

            chapterList = chapters as MutableList<Chapters>
            // Filled after the subject event handler calls getChaptersInASubject; duplicates are
            // skipped the same way.
            for (i in chapterList.indices) {
                val batche = Batche()
                batche.id = chapterList[i].id
                batche.name = chapterList[i].name
                if (!chList.contains(batche)) {
                    chList.add(batche)
                }
            }
            if(chList.isEmpty()){
                utils.showMessage("No Chapters Found")
            }
        })








        // open the image upload screen

        view.findViewById<ImageView>(ViewIds.imgUpload).setOnClickListener {
            // Without the permission, the helper dialog is shown instead of the upload screen.
            if (utils.checkPermission()) {
                val intent = Intent(activity, ImgUploadActivity::class.java)
                activity!!.startActivity(intent)
            } else {
                alertDialogHelper.showDialog(activity as AppCompatActivity)
            }
        }

        // An empty result shows the empty-state layout and hides the list and its title; otherwise
        // the reverse.
        doubtsViewModel.fetchMyDoubts()
        doubtsViewModel.myDoubtsData().observe(this, {
            if (it.isEmpty()) {
                requireView().findViewById<RecyclerView>(ViewIds.rvAskedDoubt).visibility=View.GONE
                requireView().findViewById<LinearLayout>(ViewIds.ll_noAskDoubt).visibility=View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.tvTitleDoubt).visibility=View.GONE
            } else {
                // The list is rebuilt through setRv on every delivery.
                setRv(it)
                requireView().findViewById<RecyclerView>(ViewIds.rvAskedDoubt).visibility=View.VISIBLE
                requireView().findViewById<LinearLayout>(ViewIds.ll_noAskDoubt).visibility=View.GONE
                requireView().findViewById<TextView>(ViewIds.tvTitleDoubt).visibility=View.VISIBLE
            }
        })



    }
    
    override fun onResume() {
        super.onResume()


        // The thumbnail is shown only for a stored value that is neither "noimage" nor blank; a
        // blank value leaves its visibility unchanged. Because onStop writes "noimage", the
        // thumbnail stays hidden after a stop unless a URL is written before this runs.
        if (Prefs.getString("uploaded_image_url", "") != "noimage") {
            if (Prefs.getString("uploaded_image_url","").isNotBlank()) {
                requireView().findViewById<ImageView>(ViewIds.imgDoubtThumb).visibility=View.VISIBLE
                Picasso.get().load(Prefs.getString("uploaded_image_url", ""))
                    .into(requireView().findViewById<ImageView>(ViewIds.imgDoubtThumb))
            }
        } else {
            requireView().findViewById<ImageView>(ViewIds.imgDoubtThumb).visibility=View.INVISIBLE
        }
    }


    /**
     * Starts the cropper with guidelines from the host Activity; onActivityResult handles the crop
     * request code.
     */
    fun startCroping() {
        CropImage.activity()
            .setGuidelines(CropImageView.Guidelines.ON)
            .start(context as Activity)
    }


    /**
     * Observes after requesting the upload; any non-null result sets imageUrl.
     */
    private fun uploadFileToServer(body: MultipartBody.Part) {
        askDoubtViewModel.uploadFileToServer(body)
        askDoubtViewModel.uploadedFile().observe(this, {
            if (it != null) {
                imageUrl=it.url
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Handle result of picked image
        EasyImage.handleActivityResult(requestCode, resultCode, data, activity as AppCompatActivity, object : DefaultCallback() {
            override fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {
                //Some error handling
                e.printStackTrace()
            }

            override fun onImagesPicked(imageFiles: MutableList<File>, source: EasyImage.ImageSource?, type: Int) {
                //Handle the images
                imageFiles[0]?.let {
                    val disposable = SaveImageObserver(this@NewAskDoubtFragment)
                    imageHelper.saveBitmapToFile(it).subscribe(disposable)
                    compositeDisposable.add(disposable)
                }
            }
        })

        // A crop result with a null data intent is ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (data != null) {
                val result = CropImage.getActivityResult(data)
                if (resultCode == Activity.RESULT_OK) {
                    val resultUri = result.uri
                    try {
                        // Shows the full cropped image in the preview before the file is shrunk.
                        val bitmap = MediaStore.Images.Media.getBitmap((activity as AppCompatActivity)
                            .contentResolver, resultUri)
                        requireView().findViewById<ImageView>(ViewIds.doubtUploadImage)
                            .setImageBitmap(bitmap)
                        requireView().findViewById<ImageView>(ViewIds.doubtUploadImage).visibility=View.VISIBLE
                        val path = resultUri.path!!
                        // saveBitmapToFile overwrites the cropped file in place with a downsampled
                        // JPEG and returns null on any failure; in that case nothing is uploaded.
                        val file = saveBitmapToFile(File(path))
                        if (file == null) {
                            Toast.makeText(context, "Image could not be processed", Toast.LENGTH_SHORT).show()
                            return
                        }
                        val requestFile = RequestBody.create(MediaType.parse
                            ("image/*"), file)

                        // Form part named "file" with a random UUID file name, so repeated uploads
                        // get distinct names.
                        val body = MultipartBody.Part.createFormData("file", UUID.randomUUID().toString()+".jpg", requestFile)

                        val body1 = UploadBody(body, file.name, 1, file.absolutePath)
                            // The upload runs inside the FileUploadHelper dialog; its outcome
                            // comes back through onFileUploadSuccess or onFIleUploadFailure.
                            val uploadImageFragment = FileUploadHelper.newInstance(body1,FileUploadHelper.DIALOG_TYPE_FILE_UPLOADED)
                            uploadImageFragment.setUploadListener(this)
                            uploadImageFragment.show(fragmentManager!!, "")

                    } catch (e: IOException) {
                        // An IOException, such as one from reading the cropped bitmap, is printed,
                        // and the steps after it are skipped.
                        e.printStackTrace()
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    val error = result.error
                    Log.i("imageerror", error.toString())
                }
            }
        }

    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        when (requestCode) {
            IMAGE_UPLOAD_PERMISSION_REQUEST_CODE -> {
                // Only the first entry is checked: it must be WRITE_EXTERNAL_STORAGE and granted.
                // Then the gallery chooser opens with type 0, and its result returns through
                // EasyImage in onActivityResult.
                if (permissions.isNotEmpty() && grantResults.isNotEmpty() &&
                    permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {

                    EasyImage.openChooserWithGallery(this, "Select Your Image", 0)
                } else {
                    utils.showMessage("Not granted")
                }
                return
            }
        }
    }

    /**
     * Shrinks an image file in place. The first decode reads only its size, and a power-of-two
     * sample factor is chosen so both sides stay at least 75 pixels. The file is then decoded at
     * that factor and overwritten as a JPEG. Returns the same file, or null if any step throws,
     * including opening a null or unreadable file.
     */
    fun saveBitmapToFile(file: File?): File? {
        return try {
            // BitmapFactory options to downsize the image
            val o = BitmapFactory.Options()
            // With inJustDecodeBounds, only outWidth and outHeight are filled; no pixels are
            // decoded.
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
            // Doubles scale while halving both sides again still leaves them at 75 or more.
            // Example: 1000x800 steps to 2, 4 and 8, then stops because 1000/8/2 is 62; decoding
            // at 8 gives about 125x100.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE &&
                o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2
            }

            // Decode with inSampleSize
            val o2 = BitmapFactory.Options()
            o2.inSampleSize = scale
            inputStream = FileInputStream(file)
            val selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2)
            inputStream.close()

            // here i override the original image file
            file!!.createNewFile()
            val outputStream: FileOutputStream = FileOutputStream(file)
            // use closes the stream even if compress throws; quality 100 keeps the reduced pixels
            // at full JPEG quality.
            outputStream.use { selectedBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            file
        } catch (e: Exception) {
            null
        }
    }


    override fun onStart() {
        super.onStart()
        // Registration lasts from onStart to onStop, so selection events arrive only while the
        // fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        // Writing "noimage" on every stop drops any attachment not yet posted.
        Prefs.putString("uploaded_image_url", "noimage")
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        // The listener sits on the activity's scroll view and calls requireView, which throws once
        // this view is gone, so it has to be removed here.
        scrollChangedListener?.let { nestedScroll.viewTreeObserver.removeOnScrollChangedListener(it) }
        scrollChangedListener = null
        super.onDestroyView()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(course: AskDoubtCourseEvent) {
        // Starts the subject fetch for the chosen course; the result arrives through
        // subjectResultData, and the subject button is revealed for the next step.
        dashBoardViewModel.getSubjectList(course.id)
        courseId = course.id
        requireView().findViewById<RelativeLayout>(ViewIds.btSub).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(ViewIds.imgCourse).visibility=View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(sub: AskDoubtSubjectEvent) {
        // Starts the chapter fetch for the chosen subject; the result arrives through chapterList,
        // and the chapter button is revealed.
        askDoubtViewModel.getChaptersInASubject(sub.id)
        subjectsId = sub.id
        requireView().findViewById<RelativeLayout>(ViewIds.btChapter).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(ViewIds.imgSubject).visibility=View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(chap: AskDoubtChapterEvent) {
        // Last step of the chain; after it, the post check can pass once a description is entered.
        chapterId = chap.id
        requireView().findViewById<ImageView>(ViewIds.imgChapter).visibility=View.VISIBLE
    }

    fun setRv(list: List<Doubt>) {



        // Each call builds a new layout manager and adapter; the scroll listener receives the same
        // layout manager.
        val layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)
        requireView().findViewById<RecyclerView>(ViewIds.rvAskedDoubt).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(ViewIds.rvAskedDoubt).adapter =
            context?.let { NewAskedDoubtsAdapter(it, list) }

        requireView().findViewById<RecyclerView>(ViewIds.rvAskedDoubt).addOnScrollListener(NewAskDoubtScrollListener(layoutManager))
    }


    /**
     * Uses the given view's window token to find the keyboard to hide.
     */
    protected fun hideKeyboard(view: View) {
        val imm = context!!.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }


    /**
     * Sends the saved token as a Bearer header and takes orgId from "my_organization". The
     * response goes to MyDoubtsCallback, apart from doubtsViewModel.
     */
    fun fetchMyDoubtsApi() {
        val token: String = "Bearer " + Prefs.getString("token", " ")
        val reqMyDoubts: ReqMyDoubts = ReqMyDoubts()
        reqMyDoubts.orgId = Prefs.getString("my_organization", "")
        userService.fetchMyDoubts(token, reqMyDoubts).enqueue(MyDoubtsCallback())
    }

    /**
     * Records the hosted URL reported by the upload dialog.
     */
    override fun onFileUploadSuccess(url: String, message: String) {
        imageUrl=url
    }

    /**
     * Shows the dialog's failure message.
     */
    override fun onFIleUploadFailure(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        // clear disposes any image-save subscriptions still running.
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * Converts to Double before dividing, so the scroll ratio isn't cut to 0 by integer division;
     * 450.fDiv(1500) is 0.3.
     */
    private fun Int.fDiv(i: Int): Double {
        return this.toDouble() / i
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult.
         */
        private const val IMAGE_UPLOAD_PERMISSION_REQUEST_CODE: Int = 1
    }
}
