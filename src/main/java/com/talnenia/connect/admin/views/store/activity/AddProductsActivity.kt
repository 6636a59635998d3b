/*
 * Implements a form screen for adding a product to an organisation's store, with a title,
 * description, price, category, linked courses and gallery images. On creation it starts two
 * loads: linked courses through BatchViewModel and categories through the user service. Course
 * picks from a multi-select dialog are stored as positions in courseList and shown as tags.
 * Cropped images are downsized, uploaded, and their returned URLs collected in galleryList.
 * Pressing submit first asks AdminFeesViewModel for account approval, and only its success
 * callback validates the form and posts the product, closing the screen when the server accepts
 * it.
 */
package com.talnenia.connect.admin.views.store.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.abdeveloper.library.MultiSelectDialog
import com.abdeveloper.library.MultiSelectModel
import com.chirm.connect.R
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.pixplicity.easyprefs.library.Prefs
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisationV2
import com.talnenia.connect.admin.model.enquiry.CourseOfferedItem
import com.talnenia.connect.admin.model.enquiry.ReqFetchOrgCourses
import com.talnenia.connect.admin.model.store.Gallery
import com.talnenia.connect.admin.model.store.ReqAddStoreProduct
import com.talnenia.connect.admin.model.store.ReqProductCategory
import com.talnenia.connect.admin.model.store.RespAddStoreProduct
import com.talnenia.connect.admin.model.store.RespProductCategory
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.batch.activity.BatchCreateActivity
import com.talnenia.connect.admin.views.batch.adapter.CourseTagAdapter
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.admin.views.fees.fragment.PaymentInfoBottomSheet
import com.talnenia.connect.admin.views.fees.viewmodel.AdminFeesViewModel
import com.talnenia.connect.admin.views.store.adapter.GalleryAdapter
import com.talnenia.connect.data.model.analysis.UploadResponse
import com.talnenia.connect.data.repository.DoubtsRepository
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.ui.parent.doubts.askdoubts.AskDoubtViewModel
import com.talnenia.connect.utils.AlertDialogHelper
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.Utils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.observers.DisposableSingleObserver
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.UUID
import kotlinx.android.synthetic.main.activity_add_products.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.koin.android.ext.android.inject
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen state lives in plain fields that are shared by the callbacks below, and all of those
 * callbacks run on the main thread.
 */
class AddProductsActivity : AppCompatActivity() {

    private lateinit var courseTagAdapter: CourseTagAdapter

    /**
     * Retrofit service used both to load product categories and to post the new product.
     */
    val userService = ApiUtils.getUserService()
    var categoryAdapter: ArrayAdapter<String>? = null
    var galleryAdapter: GalleryAdapter? = null
    /**
     * Keeps a second payment-info sheet from stacking on top of an open one. It is set when a
     * sheet is shown and cleared by that sheet's listener.
     */
    var isShowing = false
    /**
     * Holds only the most recent upload observer, replaced on each upload, so onDestroy disposes
     * just that one.
     */
    var uploadFileDisposable: DisposableSingleObserver<UploadResponse>? = null
    private val batchViewModel: BatchViewModel by inject()
    private val doubtsRepository: DoubtsRepository by inject()
    private val adminFeesViewModel: AdminFeesViewModel by inject()

    /**
     * The order of this list defines the indices used as ids in the multi-select dialog and stored
     * in selectedCourseIDs.
     */
    private val courseList = ArrayList<CourseOfferedItem>()
    private val utils: Utils by inject()
    private val selectedCourseNames = ArrayList<String>()
    /**
     * Holds positions in courseList, not server ids. They are converted to _id values only at
     * submit time.
     */
    private val selectedCourseIDs = ArrayList<Int>()
    /**
     * Rebuilt from selectedCourseIDs by showTags and shown as removable tags.
     */
    private val finalCourseList = ArrayList<CourseOfferedItem>()
    private val TAG = "BatchCreateActivityTAG"
    /**
     * Kept in the same order as the spinner entries, so a spinner position indexes straight into
     * it.
     */
    var categoryList = ArrayList<RespProductCategory>()
    /**
     * Stays empty until a spinner item is selected, and a blank value stops submission with a
     * "select a category" toast.
     */
    var categoryId = ""
    private var imageUrl: String = ""
    private val imageHelper: ImageHelper by inject()
    private val compositeDisposable = CompositeDisposable()
    /**
     * URLs of uploaded images in upload-completion order. Each one becomes a Gallery entry on
     * submit.
     */
    var galleryList = ArrayList<String>()
    var uploading = false
    private val askDoubtViewModel: AskDoubtViewModel by inject()
    private val alertDialogHelper: AlertDialogHelper by inject()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_products)
        tvAdminToolbarHeading.text = "Add Product"
        btAdminToolbarBack.setOnClickListener {
            super.onBackPressed()
        }
        // Gives the lateinit adapter a value before any removal callback replaces it.
        courseTagAdapter = CourseTagAdapter(ArrayList(), this)
        // Both loads are asynchronous, so the course list and spinner may still be empty when the
        // user first opens the dialog.
        callLinkedCoursesAPI()
        getProdCategory()

        clSelectBatch.setOnClickListener {
            showMultiSelectDialog()
        }

        tvUploadGallary.setOnClickListener {
            // With permission granted, the cropper opens directly. Otherwise a dialog is shown,
            // and a grant that arrives in onRequestPermissionsResult opens the EasyImage chooser
            // instead.
            if(utils.checkPermission())
                startCroping()
            else
                alertDialogHelper.showDialog(this)
        }

        spCategory.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                pos: Int,
                id: Long
            ) {
                (parent?.getChildAt(0) as? TextView)?.textSize = 12f
                // The spinner adapter is built from the same response as categoryList, so pos
                // lines up with it. Android spinners also report the initial selection once an
                // adapter is set, so the first category becomes the default.
                var sel = categoryList[pos]
                categoryId = sel.id!!
            }
        })

        tvCreateAssignment.setOnClickListener {
            // Submit does not validate here. The form is checked in the accountApprovalSuccess
            // observer after the approval call answers.
            adminFeesViewModel.accountApproval()
        }
        // Assigns a static field on BatchCreateActivity, so removal callbacks reach whichever
        // screen assigned it last.
        BatchCreateActivity.removeCourseInterface = object :
            BatchCreateActivity.RemoveCourseInterface {
            override fun onRemove(courseOfferedItem: CourseOfferedItem) {
                // Removes the course from the displayed tags by matching _id.
                finalCourseList.removeAll { course -> course._id == courseOfferedItem._id }
                var indexToBeremoved = -1

                // Looks up the course's position in courseList, which is what selectedCourseIDs
                // stores. It stays -1 when there is no match.
                for (selectedCourse in courseList) {
                    if (selectedCourse._id == courseOfferedItem._id) {
                        indexToBeremoved = courseList.indexOf(selectedCourse)
                    }

                }
                // The index is removed as a value, not as a position, and -1 matches nothing.
                if (selectedCourseIDs.contains(indexToBeremoved)) {
                    selectedCourseIDs.remove(indexToBeremoved)
                }
                selectedCourseNames.remove(courseOfferedItem.name)
                // A new adapter is bound so the tag list reflects the shrunken finalCourseList.
                courseTagAdapter = CourseTagAdapter(finalCourseList, this@AddProductsActivity)
                rvProductCourseTags.adapter = courseTagAdapter
                courseTagAdapter.notifyDataSetChanged()
            }

            override fun onRemoveV2(courseV2: RespBatchesInOrganisationV2.Batche.CourseOfferedV2) {

            }
        }

        // Toggling the checkbox shows or hides the charge row and recomputes its total from the
        // current price.
        cb_impose_chargeOnStudentAddProd.setOnClickListener {
            val shouldBeVisible = cb_impose_chargeOnStudentAddProd.isChecked
            enableInternetChargeAndCalculate(shouldBeVisible)
        }

        tvProductPrice.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Recomputes the charge-inclusive total on each keystroke. For example, 100 with the
            // default 2.95 percent gives 102.95, and unparsable text counts as 0.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (cb_impose_chargeOnStudentAddProd.isChecked && s != null && s.isNotEmpty()) {
                    val amount = s.toString().toDoubleOrNull() ?: 0.0
                    tvInternetChargesAmount.setText(roundOffDecimal(getGSTAmount(amount)).toString())
                } else {

                    // With the box unchecked or the field empty, the total shows 0.0.
                    tvInternetChargesAmount.setText(roundOffDecimal(getGSTAmount(0.0)).toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        // Fired by the bank-account check in onResume, this shows a non-cancellable payment sheet
        // at most once at a time.
        adminFeesViewModel.bankAccountValidityError().observe(this, Observer {
            if (!isShowing) {
                val paymentInfoBottomSheet =
                    PaymentInfoBottomSheet(object : EventListeners {
                        override fun click(pos: Int) {
                            // Clearing the flag lets a later validity error show the sheet again.
                            isShowing = false
                        }
                    })
                paymentInfoBottomSheet.show(supportFragmentManager, "Payment fragment")
                paymentInfoBottomSheet.setCancelable(false)
                isShowing = true
            }
        })
        // Fields are checked in this order: title, description, price, category, courses. The
        // first failure gets an error or toast and stops submission.
        adminFeesViewModel.accountApprovalSuccess().observe(this, Observer {
            if (!tvProductTitle.text.isBlank()) {
                if (!tvProductDesc.text.isBlank()) {
                    if (!tvProductPrice.text.isBlank()) {
                        val category = !categoryId.isBlank()
                        if (category) {
                            if (selectedCourseIDs.isNotEmpty()) {
                                var selectedIds = ArrayList<String>()
                                // Maps the stored positions to server ids, which assumes
                                // courseList has not been reloaded since the selection.
                                for (i in selectedCourseIDs) {
                                    selectedIds.add(courseList[i]._id!!)
                                }
                                // Wraps each uploaded URL in a Gallery object for the request.
                                var gallary = ArrayList<Gallery>()
                                for (i in 0 until galleryList.size) {
                                    var gal = Gallery()
                                    gal.imageURL = galleryList[i]
                                    gallary.add(gal)
                                }

                                addProductInStore(selectedIds, gallary)
                            } else
                                Toast.makeText(
                                    this,
                                    "Atleast select a course",
                                    Toast.LENGTH_SHORT
                                ).show()
                        } else
                            Toast.makeText(this, "Please Select a category", Toast.LENGTH_SHORT)
                                .show()

                    } else
                        tvProductPrice.setError("Mandatory")

                } else
                    tvProductDesc.setError("Mandatory")

            } else
                tvProductTitle.setError("Mandatory")
        })
        // Approval failure only reports an error, and the form is not submitted.
        adminFeesViewModel.accountApprovalError().observe(this, Observer {
            utils.showError("Account Approval Pending !!")
        })
    }

    /**
     * Shows or hides the charge row. When shown, the total is computed from the current price
     * field.
     */
    private fun enableInternetChargeAndCalculate(shouldBeVisible: Boolean) {

        val amount = tvProductPrice.text.toString()

        // An empty or unparsable price, such as a lone ".", counts as 0. Hiding the row leaves
        // the last computed total in the field.
        val fees: Double = if (amount.isEmpty()) {
            0.0
        } else {
            amount.toDoubleOrNull() ?: 0.0
        }

        if (shouldBeVisible) {
            llInternetChargesAddProduct.visibility = View.VISIBLE
            tvInternetChargesAmount.text = roundOffDecimal(getGSTAmount(fees)).toString()
        } else {
            llInternetChargesAddProduct.visibility = View.GONE
        }
    }

    /**
     * Adds a percentage read from prefs (default 2.95) to the amount. For example, 200 gives 200 +
     * 5.9 = 205.9.
     */
    private fun getGSTAmount(amount: Double): Double {
        val charges = Prefs.getDouble("charges", 2.95)

        return amount + (charges * amount) / 100
    }

    /**
     * Requests the organisation's linked courses and fills courseList when the LiveData delivers
     * them.
     */
    private fun callLinkedCoursesAPI() {

        val orgId = Prefs.getString("my_organization", "")
        val reqFetchLinkedCourses = ReqFetchOrgCourses(orgId)
        batchViewModel.fetchLinkedCoursesInOrg(reqFetchLinkedCourses)
        // The lambda parameter shadows the field, hence this.courseList below. The list is
        // replaced only when the response has courses, so an empty response keeps the old list.
        batchViewModel.linkedCoursesInOrganisation.observe(this, Observer { courseList ->
            if (courseList != null) {
                if (courseList.courseOffered!!.isNotEmpty()) {
                    this.courseList.clear()
                    for (course in courseList.courseOffered!!) {
                        if (course != null) {
                            this.courseList.add(course)
                        }
                    }
                }
            }
        })

        batchViewModel.batchError().observe(this, Observer {
            utils.showError(it)
        })

    }

    /**
     * The crop result comes back to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    fun startCroping() {
        CropImage.activity()
            .setGuidelines(CropImageView.Guidelines.ON)
            .start(this)
    }

    private fun showMultiSelectDialog() {
        // Each dialog item's id is its position in courseList.
        val list = getMultiSelectModelList(courseList)
        val dialog = MultiSelectDialog()
            .title("Select Courses")
            .titleSize(20f)
            .positiveText("Done")
            .negativeText("Cancel")
            .setMinSelectionLimit(1)
            .multiSelectList(list)
            .onSubmit(object : MultiSelectDialog.SubmitCallbackListener {
                override fun onSelected(
                    selectedIds: ArrayList<Int>?,
                    selectedNames: ArrayList<String>?,
                    dataString: String?
                ) {
                    // Merges the dialog's selection into the existing lists, skipping duplicates.
                    // Nothing is removed here, because removal only happens through tag removal.
                    if (selectedIds != null) {
                        for (i in selectedIds.indices) {
                            if (selectedNames != null) {
                                // selectedNames and selectedIds are read at the same index i, so
                                // the dialog must return them in parallel.
                                if (!(selectedCourseNames.contains(selectedNames[i]))) {
                                    (selectedNames[i])?.let { selectedCourseNames.add(it) }
                                }
                            }
                            if (!(selectedCourseIDs.contains(selectedIds[i]))) {
                                selectedCourseIDs.add(selectedIds[i])
                            }
                        }
                        // Rebuilds the tag list from the merged selection.
                        showTags()
                    }
                }

                override fun onCancel() {}
            })

        dialog.show(supportFragmentManager, TAG)
    }

    /**
     * Turns the course list into dialog items. For example, courses [A, B] become items (0, A) and
     * (1, B).
     */
    private fun getMultiSelectModelList(courseList: ArrayList<CourseOfferedItem>): ArrayList<MultiSelectModel> {
        val list = ArrayList<MultiSelectModel>()
        for (i in courseList.indices) {
            list.add(MultiSelectModel(i, courseList[i].name))
        }
        return list
    }

    /**
     * Visibility depends on selectedCourseNames, while the tag contents come from
     * selectedCourseIDs.
     */
    private fun showTags() {
        finalCourseList.clear()
        if (selectedCourseNames.isEmpty()) {
            tvProductSelectCourse.visibility = View.VISIBLE
            rvProductCourseTags.visibility = View.GONE
        } else {
            for (index in selectedCourseIDs) {
                finalCourseList.add(courseList[index])
            }
            tvProductSelectCourse.visibility = View.GONE
            rvProductCourseTags.visibility = View.VISIBLE
            val context = this

            // The flexbox layout wraps tags across rows, starting from the left.
            val layoutManager =
                FlexboxLayoutManager(context, FlexDirection.ROW)
            layoutManager.setJustifyContent(JustifyContent.FLEX_START)
            rvProductCourseTags.layoutManager = layoutManager
            rvProductCourseTags.adapter =
                CourseTagAdapter(finalCourseList, context)

        }

    }

    /**
     * Loads the organisation's categories and binds them to the spinner.
     */
    fun getProdCategory() {
        val token = "Bearer ${Prefs.getString("token", " ")}"

        var body = ReqProductCategory()
        body.orgId = Prefs.getString("my_organization", "")
        userService.fetchProductCategory(token, body).enqueue(object :
            Callback<List<RespProductCategory>> {

            override fun onResponse(
                call: Call<List<RespProductCategory>>,
                response: Response<List<RespProductCategory>>
            ) {
                if (response.isSuccessful) {


                    // An empty list leaves the spinner without an adapter, so categoryId stays
                    // empty and submission asks for a category.
                    if (response.body()!!.isNotEmpty()) {

                        var spinnerArray: ArrayList<String> = ArrayList()
                        for (item in response.body()!!)
                            spinnerArray.add(item.name!!)

                        // Stored in the same order as spinnerArray, so spinner positions stay
                        // aligned with categoryList.
                        categoryList = response.body() as ArrayList<RespProductCategory>
                        categoryAdapter = ArrayAdapter(
                            this@AddProductsActivity,
                            android.R.layout.simple_spinner_item, spinnerArray
                        )
                        categoryAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        spCategory.adapter =
                            categoryAdapter
                    }
                }
            }

            override fun onFailure(call: Call<List<RespProductCategory>>, t: Throwable) {
                Toast.makeText(this@AddProductsActivity, "Could not load categories", Toast.LENGTH_SHORT)
                    .show()

            }

        })
    }

    /**
     * Builds and posts the product. The price field must parse as a number here, because
     * validation only checks that it is non-blank.
     */
    fun addProductInStore(selectedId: ArrayList<String>, gallery: List<Gallery>) {
        val token = "Bearer ${Prefs.getString("token", " ")}"

        var body = ReqAddStoreProduct()
        body.courses = selectedId
        body.title = tvProductTitle.text.toString()
        body.description = tvProductDesc.text.toString()
        // With the charge box checked, the charge-inclusive total shown in the field is sent.
        // Otherwise the raw price is sent, both rounded up to two decimals.
        body.price =
            if (cb_impose_chargeOnStudentAddProd.isChecked)
                roundOffDecimal(tvInternetChargesAmount.text.toString().toDouble())
            else
                roundOffDecimal(tvProductPrice.text.toString().toDouble())
        body.gallery = gallery
        body.orgId = Prefs.getString("my_organization", "")
        body.productCategory = categoryId
        // Tells the server whether the sent price already includes the student-side charge.
        body.studentPayable = cb_impose_chargeOnStudentAddProd.isChecked
        userService.addProductToStore(token, body).enqueue(object :
            Callback<RespAddStoreProduct> {

            override fun onResponse(
                call: Call<RespAddStoreProduct>,
                response: Response<RespAddStoreProduct>
            ) {
                if (response.isSuccessful) {
                    val resp = response.body()!!

                    Toast.makeText(this@AddProductsActivity, resp.message, Toast.LENGTH_SHORT)
                        .show()
                    // The screen closes only after a successful response. Errors keep the form so
                    // the user can retry.
                    finish()
                } else {
                    Toast.makeText(this@AddProductsActivity, "Error Adding Product", Toast.LENGTH_SHORT)
                        .show()
                }
            }

            override fun onFailure(call: Call<RespAddStoreProduct>, t: Throwable) {

                Toast.makeText(this@AddProductsActivity, "Error Adding Product", Toast.LENGTH_SHORT)
                    .show()

            }

        })
    }


    private fun roundOffDecimal(number: Double): Double? {
        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.ROOT))
        df.roundingMode = RoundingMode.CEILING
        return df.format(number).toDouble()
    }

    /**
     * Handles two paths: EasyImage picks, reached after a permission grant, and cropper results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        EasyImage.handleActivityResult(
            requestCode,
            resultCode,
            data,
            this,
            object : DefaultCallback() {


                override fun onImagesPicked(
                    imageFiles: List<File>,
                    source: EasyImage.ImageSource?,
                    type: Int
                ) {
                    // Only the first picked file is processed. The subscription is tracked in
                    // compositeDisposable so onDestroy can dispose it.
                    imageFiles[0]?.let {
                        val imageObserver = object : DisposableObserver<File>() {
                            override fun onNext(t: File) {
                            }

                            override fun onError(e: Throwable) {
                                (e as java.lang.Throwable).printStackTrace()
                            }

                            override fun onComplete() {
                            }
                        }
                        imageHelper.saveBitmapToFile(it).subscribe(imageObserver)
                        compositeDisposable.add(imageObserver)
                    }
                }

                override fun onImagePickerError(
                    e: Exception,
                    source: EasyImage.ImageSource,
                    type: Int
                ) {
                    e.printStackTrace()
                }

            })

        // The cropper path downsizes the cropped file and uploads it as a multipart part.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            data?.let {
                val result = CropImage.getActivityResult(data)
                if (resultCode == Activity.RESULT_OK) {
                    val resultUri = result.uri
                    try {
                        MediaStore.Images.Media.getBitmap(contentResolver, resultUri)
                        // Overwrites the cropped file with a downsized JPEG. A null result ends
                        // this branch without uploading.
                        val myFile = saveBitmapToFile(File(resultUri.path!!)) ?: return@let
                        val propertyImage: RequestBody =
                            RequestBody.create(MediaType.parse("image/*"), myFile)

                        // Sent under the form field "file" with a random UUID name, so uploads do
                        // not share a filename.
                        val photo =
                            MultipartBody.Part.createFormData(
                                "file",
                                UUID.randomUUID().toString() + ".jpg",
                                propertyImage
                            )
                        // Marks an upload in progress. The success callback sets it back to false.
                        uploading = true
                        uploadFileToServer(photo)


                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Log.i("imageerror", result.error.toString())
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only the first permission result is checked. It must be WRITE_EXTERNAL_STORAGE and
        // granted before the gallery chooser opens.
        if (requestCode == AlertDialogHelper.STORAGE_REQUEST) {
            if (permissions.isNotEmpty() && grantResults.isNotEmpty()
                && permissions[0] == "android.permission.WRITE_EXTERNAL_STORAGE"
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) EasyImage.openChooserWithGallery(this, "Select Your Image", 0) else utils.showMessage(
                "Not granted"
            )
        }
    }

    /**
     * Decodes the image at a reduced size and writes it back over the same file as JPEG. Any
     * exception returns null.
     */
    fun saveBitmapToFile(file: File?): File? {
        return try {
            // BitmapFactory options to downsize the image
            val o = BitmapFactory.Options()
            // With bounds-only decoding, no pixels are loaded, and outWidth and outHeight report
            // the source dimensions.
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
            // Doubles the scale while both halved dimensions stay at least 75. For example,
            // 1200x900 gives scale 8, and decodes near 150x112.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2
            }
            val o2 = BitmapFactory.Options()
            o2.inSampleSize = scale
            inputStream = FileInputStream(file)
            val selectedBitmap =
                BitmapFactory.decodeStream(inputStream, null, o2)
            inputStream.close()

            // here i override the original image file
            file!!.createNewFile()
            val outputStream = FileOutputStream(file)
            // Quality 100 keeps compression loss low, and the file size falls mainly from the
            // smaller dimensions.
            selectedBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.close()
            file
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Uploads on the IO scheduler and delivers the result on the main thread, where success adds
     * the returned URL to the gallery.
     */
    fun uploadFileToServer(photo: MultipartBody.Part?) {

        uploadFileDisposable = object : DisposableSingleObserver<UploadResponse>() {


            override fun onSuccess(t: UploadResponse) {
                Log.i("jcsn", t.message ?: "")
                // A response without a URL adds nothing to the gallery.
                t.url?.let { setGalleryAdapter(it) }
                uploading = false
                Toast.makeText(this@AddProductsActivity, "Image uploaded successfully", Toast.LENGTH_SHORT).show()

            }

            override fun onError(e: Throwable) {
                Log.i("fayugd", "")
                Toast.makeText(this@AddProductsActivity, "Image upload failed", Toast.LENGTH_SHORT).show()
            }

        }

        doubtsRepository.uploadImage(photo).subscribeOn(
            io.reactivex.schedulers.Schedulers.io()
        ).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(uploadFileDisposable as DisposableSingleObserver<UploadResponse>)
    }

    /**
     * Appends the URL and rebuilds the horizontal gallery adapter each time. Removing an image by
     * position also drops its URL from the next submission.
     */
    fun setGalleryAdapter(url: String) {
        galleryList.add(url)
        rvGallery.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        galleryAdapter = GalleryAdapter(this, galleryList, object : EventListeners {
            override fun click(pos: Int) {
                galleryList.removeAt(pos)
                galleryAdapter!!.notifyDataSetChanged()
            }

        })
        rvGallery.adapter = galleryAdapter
    }

    /**
     * Re-checks the bank account each time the screen resumes, so the payment sheet can reappear
     * after returning.
     */
    override fun onResume() {
        super.onResume()
        adminFeesViewModel.bankAccountValidity()
    }


    /**
     * Disposes the view model's work, the EasyImage save subscriptions and the latest upload
     * observer.
     */
    override fun onDestroy() {
        super.onDestroy()
        adminFeesViewModel.disposeElements()
        compositeDisposable.dispose()
        uploadFileDisposable?.dispose()
    }
}
