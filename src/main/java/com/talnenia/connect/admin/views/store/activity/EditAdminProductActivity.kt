/*
 * Edits an existing store product whose details arrive as a serialized extra in the launching
 * intent. On start it fills the form and seeds the gallery from that product, and it
 * asynchronously loads the organisation's product categories into a spinner and its linked courses
 * into courseList. Courses picked in a multi-select dialog are merged into selectedCourseNames and
 * selectedCourseIDs, and showTags turns them into tag chips. Images come either from a crop flow
 * or from a chooser opened after storage permission is granted. Both paths save a file, wrap it as
 * a multipart "file" part and pass it to uploadFileToServer, whose returned URL is appended to
 * galleryList. RxJava subscriptions are kept in compositeDisposable and uploadFileDisposable so
 * onDestroy can dispose them.
 */
package com.talnenia.connect.admin.views.store.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.abdeveloper.library.MultiSelectDialog
import com.abdeveloper.library.MultiSelectModel
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.textview.MaterialTextView
import com.pixplicity.easyprefs.library.Prefs
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.talnenia.connect.admin.model.enquiry.CourseOfferedItem
import com.talnenia.connect.admin.model.enquiry.ReqFetchOrgCourses
import com.talnenia.connect.admin.model.store.JsonMemberPrivateItem
import com.talnenia.connect.admin.model.store.ReqProductCategory
import com.talnenia.connect.admin.model.store.RespProductCategory
import com.talnenia.connect.admin.views.batch.adapter.CourseTagAdapter
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.admin.views.store.adapter.GalleryAdapter
import com.talnenia.connect.data.model.analysis.UploadResponse
import com.talnenia.connect.data.repository.DoubtsRepository
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.utils.AlertDialogHelper
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.Utils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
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
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditAdminProductActivity : AppCompatActivity() {

    /**
     * Set just before an upload starts and cleared when the upload succeeds or fails.
     */
    var uploading: Boolean = false
    /**
     * Replaced in onCreate by the "productdetails" extra; its title, description, price, category,
     * courses and gallery are read from then on.
     */
    var productDetail = JsonMemberPrivateItem();
    val userService = ApiUtils.getUserService();
    /**
     * Replaced wholesale by the category response; spinner positions index straight into it, so it
     * must stay in the same order as the adapter's names.
     */
    var categoryList = ArrayList<RespProductCategory>()
    var categoryAdapter: ArrayAdapter<String>? = null
    var uploadFileDisposable: DisposableSingleObserver<UploadResponse>? = null
    var galleryAdapter: GalleryAdapter? = null
    /**
     * Id of the category currently chosen in the spinner; it stays empty until the first
     * onItemSelected fires after the adapter is set.
     */
    var categoryId = ""

    /**
     * Rebuilt from scratch on every showTags call and handed to CourseTagAdapter.
     */
    private val finalCourseList: ArrayList<CourseOfferedItem> = ArrayList()
    private val selectedCourseNames: ArrayList<String> = ArrayList()
    /**
     * Holds dialog ids, which are positions in courseList, because getMultiSelectModelList uses
     * each course's index as its id.
     */
    private val selectedCourseIDs: ArrayList<Int> = ArrayList()
    /**
     * Filled by the linked-courses observer with only the non-null courses, so positions here are
     * what the selection dialog and showTags refer to.
     */
    private val courseList: ArrayList<CourseOfferedItem> = ArrayList()
    private val batchViewModel by inject<BatchViewModel>()
    private val utils by inject<Utils>()

    /**
     * Image URLs shown in the gallery: seeded from the product, appended after each upload and
     * shrunk by the adapter's remove click; the adapter is given this same list instance.
     */
    var galleryList = ArrayList<String>()

    private val doubtsRepository by inject<DoubtsRepository>()
    private val alertDialogHelper by inject<AlertDialogHelper>()
    private val imageHelper: ImageHelper by inject()
    private val compositeDisposable = CompositeDisposable()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_admin_product)
        findViewById<LinearLayout>(ViewIds.btAdminToolbarBack).setOnClickListener {
            super.onBackPressed()
        }
        findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = "Edit Product"


        // The extras and the cast are both forced, so launching without a "productdetails" extra
        // of this type crashes here.
        productDetail = intent.extras!!.getSerializable("productdetails") as JsonMemberPrivateItem

        // Both loads are asynchronous; categoryList, the spinner and courseList are filled later
        // by their callbacks, not before the rest of onCreate runs.
        getProdCategory()
        callLinkedCoursesAPI()
        if (productDetail.courses!!.isNotEmpty()) {
        }

        findViewById<EditText>(ViewIds.tvProductTitle).setText(productDetail.title)
        findViewById<EditText>(ViewIds.tvProductDesc).setText(productDetail.description)
        findViewById<EditText>(ViewIds.tvProductPrice).setText(productDetail.price.toString())


        findViewById<ConstraintLayout>(ViewIds.clEditSelectBatch).setOnClickListener {
            showMultiSelectDialog()
        }

        findViewById<MaterialTextView>(ViewIds.tvEditUploadGallary).setOnClickListener {
            // Cropping starts only when the permission check passes; otherwise the helper's dialog
            // is shown, and its outcome arrives in onRequestPermissionsResult under
            // STORAGE_REQUEST.
            if (utils.checkPermission()) {
            startCroping()
            } else {
                alertDialogHelper.showDialog(this)
            }

        }

        findViewById<TextView>(ViewIds.tvEditProduct).setOnClickListener {
        }


        // Every gallery entry and its imageURL are forced non-null, so a product with a null
        // gallery or a null image URL throws here.
        for (i in 0 until productDetail.gallery!!.size) {
            galleryList.add(productDetail.gallery!![i]!!.imageURL!!)
        }

        // Binds the adapter to galleryList after seeding, so existing images show before any
        // upload.
        preSetGalleryAdapter()

        findViewById<Spinner>(ViewIds.spCategory).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Child 0 is the view showing the current selection; its text is shrunk to 12
                    // sp each time the selection changes.
                    val textView = parent?.getChildAt(0) as? TextView
                    textView?.textSize = 12f
                    // The position maps to categoryList because the adapter's names were built
                    // from the same response in the same order.
                    categoryId = categoryList[position].id!!

                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }


    }

    fun getProdCategory() {
        // A missing token falls back to a single space, so the header still has the "Bearer "
        // prefix.
        val userToken = "Bearer " + Prefs.getString("token", " ")

        var reqProductCategory = ReqProductCategory()
        reqProductCategory.orgId = Prefs.getString("my_organization", "")

        userService.fetchProductCategory(userToken, reqProductCategory)
            .enqueue(object : Callback<List<RespProductCategory>> {
            override fun onResponse(
                call: Call<List<RespProductCategory>>,
                response: Response<List<RespProductCategory>>
            ) {
                if (response.isSuccessful) {
                    // Stays 0 when no name matches the product's category, so the first category
                    // is preselected. With several matches the last one wins: for names [A, B, A]
                    // and product category A, selectIndex ends at 2.
                    var selectIndex = 0
                    // A successful response is assumed to carry a body; an empty list leaves the
                    // spinner without an adapter.
                    val respFetchBatchData = response.body()!!
                    if (respFetchBatchData.isNotEmpty()) {

                        val categories = mutableListOf<String>()
                        respFetchBatchData.forEachIndexed { index, respProductCategory ->
                            if (respProductCategory.name == productDetail.productCategory!!.name) {
                                selectIndex = index
                            }
                            categories.add(respProductCategory.name!!)
                        }
                        // The cast only succeeds if the converter returned an ArrayList; any other
                        // List implementation throws ClassCastException.
                        categoryList = respFetchBatchData as ArrayList<RespProductCategory>

                        categoryAdapter = ArrayAdapter(
                            this@EditAdminProductActivity,
                            android.R.layout.simple_spinner_item, categories
                        )

                        categoryAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        findViewById<Spinner>(ViewIds.spCategory).adapter = categoryAdapter
                        // Setting the selection makes the spinner call onItemSelected, which is
                        // what first fills categoryId.
                        findViewById<Spinner>(ViewIds.spCategory).setSelection(selectIndex)

                    }
                }

        }

            // On failure the spinner stays empty and categoryId keeps its previous value.
            override fun onFailure(call: Call<List<RespProductCategory>>, t: Throwable) {
                Toast.makeText(this@EditAdminProductActivity, "Could not load product categories", Toast.LENGTH_SHORT).show()
            }

        })

    }

    fun startCroping() {
        // The cropper's result comes back through onActivityResult with
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(this)
    }

    override fun onDestroy() {
        // Disposing before super stops pending save and upload callbacks from touching views after
        // the activity is gone.
        compositeDisposable.dispose()
        uploadFileDisposable?.dispose()
        super.onDestroy()
    }

    private fun callLinkedCoursesAPI() {

        // The request is fired first; the LiveData below delivers its result, and is observed with
        // this activity's lifecycle so updates stop after destruction.
        batchViewModel.fetchLinkedCoursesInOrg(
            ReqFetchOrgCourses(Prefs.getString("my_organization", ""))
        )
        batchViewModel.linkedCoursesInOrganisation
            .observe(this, { it ->
                if (it != null) {
                    // courseOffered is forced non-null. An empty list leaves courseList as it was,
                    // while a non-empty one replaces it and skips null entries.
                    if (it.courseOffered!!.isNotEmpty()) {
                        courseList.clear()
                        for (course in it.courseOffered!!) {
                            if (course == null) {
                                continue
                            }
                            courseList.add(course)
                        }
                    }
                }
            })
        // Error strings from the view model are shown through utils.
        batchViewModel.batchError().observe(this, { error: String ->
            utils.showError(error)
        })
    }

    private fun showMultiSelectDialog() {

        // Built when the dialog is opened, so if the courses have not loaded yet the dialog offers
        // nothing.
        val multiSelectModelList: ArrayList<MultiSelectModel> = getMultiSelectModelList(courseList)
        MultiSelectDialog()
            .title("Select Courses")
            .titleSize(20f)
            .positiveText("Done")
            .negativeText("Cancel")
            .setMinSelectionLimit(1)
            .multiSelectList(multiSelectModelList)
            .onSubmit(object : MultiSelectDialog.SubmitCallbackListener {
                override fun onSelected(
                    selectedIds: ArrayList<Int>?,
                    selectedNames: ArrayList<String>?,
                    dataString: String?
                ) {
                    // New picks are merged into the earlier selection rather than replacing it,
                    // and duplicates are skipped. For example, picking ids [0, 2] and later [2, 3]
                    // leaves [0, 2, 3]. Names and ids are deduplicated separately, and
                    // selectedNames is indexed by the id position.
                    if (selectedIds != null) {
                        for (i in 0 until selectedIds.size) {
                            if (selectedNames != null) {
                                if (!selectedCourseNames.contains(selectedNames[i])) selectedNames[i]?.let {
                                    selectedCourseNames.add(it)
                                }
                            }
                            if (!selectedCourseIDs.contains(selectedIds[i])) selectedCourseIDs.add(
                                selectedIds[i]
                            )
                        }
                        showTags()
                    }
                }

                override fun onCancel() {
                }
            })
            .show(supportFragmentManager, "TAG")
    }

    private fun getMultiSelectModelList(courseList: ArrayList<CourseOfferedItem>): ArrayList<MultiSelectModel> {
        val multiSelectModel = ArrayList<MultiSelectModel>()
        // The id is the list index. For example, courseList [Math, Physics] gives models (0, Math)
        // and (1, Physics), so courseList[id] maps an id back to its course.
        for (i in courseList.indices) multiSelectModel.add(MultiSelectModel(i, courseList[i].name))
        return multiSelectModel
    }

    private fun showTags() {
        finalCourseList.clear()
        // With no names selected, the prompt text is shown and the tag list hidden.
        if (selectedCourseNames.isEmpty()) {
            findViewById<TextView>(ViewIds.tvEditProductSelectCourse).visibility = View.VISIBLE
            findViewById<RecyclerView>(ViewIds.rvEditProductCourseTags).visibility = View.GONE
        } else {
            for (courseId in selectedCourseIDs) {
                // Each id is a position in courseList, so the tags follow the order in which ids
                // were first picked.
                finalCourseList.add(courseList[courseId])
            }
            findViewById<TextView>(ViewIds.tvEditProductSelectCourse).visibility = View.GONE
            findViewById<RecyclerView>(ViewIds.rvEditProductCourseTags).visibility = View.VISIBLE

            // A row-direction flexbox with FLEX_START wraps the tag chips onto new lines, aligned
            // to the start.
            val flexboxLayoutManager = FlexboxLayoutManager(this, FlexDirection.ROW)
            flexboxLayoutManager.justifyContent = JustifyContent.FLEX_START
            findViewById<RecyclerView>(ViewIds.rvEditProductCourseTags).layoutManager =
                flexboxLayoutManager
            findViewById<RecyclerView>(ViewIds.rvEditProductCourseTags).adapter =
                CourseTagAdapter(finalCourseList, this)
        }
    }

    /**
     * Uses the same flexbox layout as showTags but binds the given list directly, without reading
     * or changing the selection lists.
     */
    private fun showPreSelectedTags(courseList: ArrayList<CourseOfferedItem>) {
        val flexboxLayoutManager = FlexboxLayoutManager(this, FlexDirection.ROW)
        flexboxLayoutManager.justifyContent = JustifyContent.FLEX_START
        findViewById<RecyclerView>(ViewIds.rvEditProductCourseTags).layoutManager =
            flexboxLayoutManager
        findViewById<RecyclerView>(ViewIds.rvEditProductCourseTags).adapter =
            CourseTagAdapter(courseList, this)
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // EasyImage gets first look at every result, which covers the chooser opened after
        // permission is granted; the crop check below runs independently on the same result.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, object : DefaultCallback() {

            override fun onImagesPicked(imageFiles: List<File>, source: EasyImage.ImageSource, type: Int) {

                // Only the first picked file is used, and indexing throws if the list is empty.
                imageFiles[0]?.let {

                    // Uploads the picked image once it has been saved
                    val disposable = object : DisposableObserver<File>() {
                        override fun onNext(savedFile: File) {
                            val photoBody = RequestBody.create(MediaType.parse("image/*"), savedFile)
                            uploading = true
                            uploadFileToServer(
                                MultipartBody.Part.createFormData("file", UUID.randomUUID().toString() + ".jpg", photoBody)
                            )
                        }

                        override fun onError(e: Throwable) {
                            (e as java.lang.Throwable).printStackTrace()
                        }

                        override fun onComplete() {
                        }
                    }
                    // The helper's observable emits the saved file to onNext; adding the observer
                    // to compositeDisposable lets onDestroy cancel it.
                    imageHelper.saveBitmapToFile(it).subscribe(disposable)
                    compositeDisposable.add(disposable)

                }
            }

            override fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {
                e.printStackTrace()
            }


        })

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            if (data!=null){
                val result = CropImage.getActivityResult(data)
                if (resultCode == Activity.RESULT_OK) {
                    val resultUri = result.uri
                    try {
                        MediaStore.Images.Media.getBitmap(this.contentResolver, resultUri)
                        // Overwrites the cropped file in place with a downsampled JPEG. A null
                        // from saveBitmapToFile becomes an IOException, which the catch below
                        // logs, so nothing is uploaded.
                        val imgFile = saveBitmapToFile(File(resultUri.path!!))
                            ?: throw IOException("Image could not be processed")
                        val photoUri = RequestBody.create(
                            MediaType.parse("image/*"),imgFile
                        );
                        val fileToUpload: MultipartBody.Part =  MultipartBody.Part.createFormData("file", UUID.randomUUID().toString() + ".jpg", photoUri);
                        uploading = true
                        uploadFileToServer(fileToUpload);
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // A crop error is only logged; no upload is attempted.
                    val error = result.error
                    Log.i("imageerror",error.toString())
                }
            }
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // Only the first permission and its grant result are checked; when granted, the
            // gallery chooser opens and its pick returns through EasyImage in onActivityResult.
            AlertDialogHelper.STORAGE_REQUEST -> if (permissions[0] == "android.permission.WRITE_EXTERNAL_STORAGE" && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EasyImage.openChooserWithGallery(this, "Select Your Image", 0)
            } else {
                utils.showMessage("Not granted")
            }
        }
    }

    /**
     * Works in two decoding passes, first reading the bounds and then decoding with a power-of-two
     * sample size. The result is written back as JPEG over the same file, and null is returned on
     * any exception, including a null file.
     */
    fun saveBitmapToFile(file: File?): File? {
        try {

            // BitmapFactory options to downsize the image
            val o = BitmapFactory.Options()
            // A bounds-only decode fills outWidth and outHeight without allocating pixel memory.
            o.inJustDecodeBounds = true
            o.inSampleSize = 6

            var inputStream = FileInputStream(file)
            BitmapFactory.decodeStream(inputStream, null, o)
            inputStream.close()

            // The new size we want to scale to
            val REQUIRED_SIZE = 75

            // Find the correct scale value. It should be the power of 2.
            var scale = 1
            // Scale doubles while both halved dimensions are still at least 75. For a 1200x800
            // image, scale goes 1, 2, 4, 8 and stops at 8 because 800/8/2 = 50 is under 75, giving
            // a bitmap of about 150x100.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE &&
                o.outHeight / scale / 2 >= REQUIRED_SIZE
            ) {
                scale *= 2
            }

            val o2 = BitmapFactory.Options()
            // Here the sample size actually shrinks the decoded bitmap, because the bounds-only
            // flag is not set.
            o2.inSampleSize = scale
            inputStream = FileInputStream(file)

            val selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2)
            inputStream.close()

            // here i override the original image file
            file!!.createNewFile()
            val outputStream = FileOutputStream(file)

            // A failed decode leaves selectedBitmap null, and the forced call then throws; the
            // catch turns that into a null result.
            selectedBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.close()

            return file
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * Each call replaces uploadFileDisposable with a new observer. Work runs on the io scheduler
     * and results arrive on the main thread, so the callbacks can update views and show toasts.
     */
    fun uploadFileToServer(body : MultipartBody.Part) {

        uploadFileDisposable = object : DisposableSingleObserver<UploadResponse>() {
            override fun onSuccess(t: UploadResponse) {
                Log.i("jcsn",t.message ?: "")
                // With no URL in the response, nothing is added to the gallery, but the success
                // toast is still shown.
                t.url?.let { setGalleryAdapter(it) }
                uploading = false
                Toast.makeText(this@EditAdminProductActivity,"Image uploaded successfully",Toast.LENGTH_SHORT).show()
            }

            override fun onError(e: Throwable) {

                Log.i("fayugd","")
                uploading = false
                Toast.makeText(this@EditAdminProductActivity,"Image could not be uploaded",Toast.LENGTH_SHORT).show()

            }

        }


        doubtsRepository.uploadImage(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(uploadFileDisposable!!)

    }

    /**
     * Appends the URL, then builds a new layout manager and a new adapter over the same list
     * instead of notifying the existing adapter.
     */
    fun setGalleryAdapter(url: String) {
        galleryList.add(url)

        findViewById<RecyclerView>(ViewIds.rvEditGallery).layoutManager =
            LinearLayoutManager(this@EditAdminProductActivity,LinearLayoutManager.HORIZONTAL, false)
        galleryAdapter = GalleryAdapter(this@EditAdminProductActivity, galleryList, object : com.talnenia.connect.admin.utility.EventListeners{
            override fun click(pos: Int) {
                // The clicked position is removed from the shared list, then the whole adapter is
                // refreshed so the remaining images shift into place.
                galleryList.removeAt(pos)
                galleryAdapter!!.notifyDataSetChanged()
            }


        })
        findViewById<RecyclerView>(ViewIds.rvEditGallery).adapter = galleryAdapter

    }

    /**
     * Same wiring as setGalleryAdapter but without appending; onCreate calls it once galleryList
     * holds the product's existing images.
     */
    fun preSetGalleryAdapter() {

        findViewById<RecyclerView>(ViewIds.rvEditGallery).layoutManager =
            LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, false)
        galleryAdapter = GalleryAdapter(this, galleryList, object : com.talnenia.connect.admin.utility.EventListeners{
            override fun click(pos: Int) {
                galleryList.removeAt(pos)
                galleryAdapter!!.notifyDataSetChanged()
            }


        })
        findViewById<RecyclerView>(ViewIds.rvEditGallery).adapter = galleryAdapter


    }


}
