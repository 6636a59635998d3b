/*
 * Shows one doubt with its replies and lets the user post a reply made of text, an image, or both.
 * onCreate reads the doubt id from the intent, asks DoubtsViewModel for the doubt's details, and
 * binds the asker, the question, an optional image and the reply list. After a successful post the
 * details are fetched again, so the list refreshes. An image reaches the reply through the crop
 * screen, or through the EasyImage chooser after storage permission is granted; saveBitmapToFile
 * shrinks it, a FileUploadHelper dialog uploads it, and the returned url is stored in imageUrl,
 * which the post button reads.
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
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.talnenia.connect.data.model.doubts.Solution
import com.talnenia.connect.ui.parent.doubts.DoubtsViewModel
import com.talnenia.connect.ui.parent.doubts.askdoubts.AskDoubtViewModel
import com.talnenia.connect.ui.parent.doubts.answerdoubt.BigImageActivity
import com.talnenia.connect.utils.AlertDialogHelper
import com.talnenia.connect.utils.FileUploadHelper
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.UploadBody
import com.talnenia.connect.utils.Utils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

import kotlinx.android.synthetic.main.activity_doubts_reply.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.koin.android.ext.android.inject

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

class DoubtsReplyActivity : AppCompatActivity(){

    private val toolbarHelper: ToolbarHelper by inject()
    /**
     * Filled once in onCreate from the intent extra and sent with every details fetch and every
     * posted reply.
     */
    var doubtId: String = ""
    private val doubtsViewModel: DoubtsViewModel by inject()
    private val utils: Utils by inject()
    private val askDoubtViewModel: AskDoubtViewModel by inject()
    private val alertDialogHelper : AlertDialogHelper by inject()
    private val imageHelper : ImageHelper by inject()
    /**
     * Stays empty until an upload dialog reports success; the post button sends it as the "image"
     * field even when empty.
     */
    internal var imageUrl: String = ""
    private val map: HashMap<String, String> = HashMap()
    /**
     * Holds the observers created in the EasyImage branch of onActivityResult so onDestroy can
     * dispose them.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Set only when the loaded doubt has an image; the imgDoubt click handler reads it to open the
     * full-size view.
     */
    var doubtImage: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.chirm.connect.R.layout.activity_doubts_reply)
        tvToolbarHeading.text = "Doubt Reply"
        btToolbarBack.setOnClickListener { super.onBackPressed() }

        // Both non-null assertions mean the activity throws during creation if the extra is
        // missing.
        doubtId = intent.extras!!.getString("VENUE_NAME")!!

        imgUpload.setOnClickListener {
            if (utils.checkPermission())
                startCroping()
            else
                alertDialogHelper.showDialog(this)
        }

        btUpload.setOnClickListener {
            val map = HashMap<String, String>()
            map["solution"] = et_enter_message.text.toString()
            map["image"] = imageUrl
            map["doubtId"] = doubtId

            // Neither a message nor an image was given
            if(et_enter_message.text.toString().isEmpty() && imageUrl.isBlank())  {
                utils.showMessage("Please give valid input")
                return@setOnClickListener
            }


            // Only the first character is checked, so " hi" is rejected while "hi " is accepted.
            if(et_enter_message.text.toString().isNotEmpty() && et_enter_message.text.toString()[0] == ' ') {
                utils.showMessage("Please give valid input")
                return@setOnClickListener
            }

            // The toast, the clearing and the list refresh run in the postAnswerResponse observer.
            askDoubtViewModel.postAnswerToDoubt(map)

        }


        // Opens the full-size viewer only when the doubt carried an image; otherwise the click
        // does nothing.
        imgDoubt.setOnClickListener{
            if(imgDoubt.visibility == View.VISIBLE) {
                var imageModelArrayList: ArrayList<String> = arrayListOf()
                if(doubtImage.isNotBlank()) {
                    imageModelArrayList.add(doubtImage)
                    val intent = Intent(this, BigImageActivity::class.java)
                    intent.putExtra("imgurl", doubtImage)
                    startActivity(intent)
                }
            }
        }


        // Registered once here, so every successful post shows the toast, clears the text box and
        // triggers a fresh details fetch; imageUrl is left as it was.
        askDoubtViewModel.postAnswerResponse().observe(this, Observer<String> {
            // After posting a reply calling this api for updating the list of replies.
            Toast.makeText(this, "Reply posted successfully",Toast.LENGTH_SHORT).show()
            et_enter_message.text.clear()
            doubtsViewModel.getAllDoubtDetails(doubtId)
        })

        // The particularDoubtData observer below binds whatever this fetch returns, and it binds
        // every later fetch the same way.
        doubtsViewModel.getAllDoubtDetails(doubtId)

        // Each emission rebuilds the reply list; the question and image views are only ever
        // switched to visible here, never hidden again.
        doubtsViewModel.particularDoubtData().observe(this, Observer {
            setRv(it.data.solutions)

            if(!it.data.askedBy.avatar.isNullOrBlank()){
                Picasso.get().load(it.data.askedBy.avatar).into(imgUser)
            }else{
                // Falls back to a fixed placeholder picture when the asker has no avatar.
                Picasso.get().load("https://files.example/1553536502721.png").into(imgUser)
            }

            tvUserName.text = it.data.askedBy.name
            if(!it.data.description.isNullOrBlank()){
                tvQueDoubt.visibility = View.VISIBLE
                tvQueDoubt.text = it.data.description
            }
            if(!it.data.image.isNullOrBlank()) {
                imgDoubt.visibility = View.VISIBLE
                doubtImage = it.data.image
                Picasso.get().load(it.data.image).into(imgDoubt)

            }
        })


    }

    /**
     * Builds a new layout manager and adapter on every call, replacing the previous list instead
     * of updating it.
     */
    fun setRv(list:List<Solution>){
        rvReplyDoubts.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        val adapter = DoubtsReplyAdapter(this,list)
        rvReplyDoubts.adapter = adapter
    }

    /**
     * The cropped result comes back to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    fun startCroping(){
        CropImage.activity()
            .setGuidelines(CropImageView.Guidelines.ON)
            .start(this)
    }

    /**
     * Each call starts an upload and registers one more observer on the same uploadedFile
     * LiveData, so repeated calls leave several observers updating imgUpload.
     */
    private fun uploadFileToServer(filePart: MultipartBody.Part) {
        askDoubtViewModel.uploadFileToServer(filePart)
        askDoubtViewModel.uploadedFile().observe(this, Observer {
            if (it != null) {
                imageUrl = it.url ?: ""
                Picasso.get().load(it.url).into(imgUpload)
                Toast.makeText(this, "Image uploaded successfully", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Handles two sources: EasyImage results go to handleActivityResult first, then crop results
     * are checked by request code below.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, object : DefaultCallback() {
            override fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {
                e.printStackTrace()
            }

            override fun onImagesPicked(imageFiles: MutableList<File>, source: EasyImage.ImageSource?, type: Int) {
                // Only the first picked file is used; any others are ignored.
                val capturedFile = imageFiles[0]
                capturedFile?.let {
                    val disposable = object: DisposableObserver<File>() {
                        override fun onComplete() {

                        }

                        override fun onNext(file: File) {
                            // The preview is decoded from the file at full size before
                            // saveBitmapToFile shrinks and overwrites it.
                            val myBitmap = BitmapFactory.decodeFile(file.absolutePath);
                            doubtUploadImage.setImageBitmap(myBitmap)
                            doubtUploadImage.visibility = View.VISIBLE
                            // Returns the same File after rewriting it in place, or null if
                            // reading, decoding or writing failed.
                            val filePart = saveBitmapToFile(file)
                            if (filePart == null) {
                                Toast.makeText(this@DoubtsReplyActivity, "Image could not be processed", Toast.LENGTH_SHORT).show()
                                return
                            }
                            val requestFile: RequestBody = RequestBody.create(MediaType.parse("image/*"), filePart)
                            // Sent under the part name "file" with a random UUID name ending in
                            // ".jpg", whatever the source file was called.
                            val body: MultipartBody.Part = MultipartBody.Part.createFormData("file", UUID.randomUUID().toString() + ".jpg", requestFile)

                            val uploadBody: UploadBody = UploadBody(filePart = body, categoryId = 1, fileName = filePart.name, filePath = filePart.absolutePath)

                            val fileObject :FileUploadHelper = FileUploadHelper.newInstance(uploadBody, FileUploadHelper.DIALOG_TYPE_FILE_UPLOADED)
                            fileObject.uploadListener = object: FileUploadHelper.FileUploadListener{
                                override fun onFileUploadSuccess(url: String, message: String) {
                                    // Only the url is kept; the post button picks it up on the
                                    // next tap.
                                    imageUrl = url
                                }
                                override fun onFIleUploadFailure(message: String) {
                                    Toast.makeText(this@DoubtsReplyActivity, message, Toast.LENGTH_SHORT).show()
                                }

                            }
                            fileObject.show(supportFragmentManager,"")
                        }

                        override fun onError(e: Throwable) {
                            (e as java.lang.Throwable).printStackTrace()
                        }
                    }
                    // The resulting file reaches onNext above, which builds the upload; the
                    // observer is added to compositeDisposable so onDestroy can dispose it.
                    imageHelper.saveBitmapToFile(it).subscribe(disposable)
                    compositeDisposable.add(disposable)
                }
            }
        })


        // A null intent, for example from a cancelled crop, skips this branch entirely.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && data != null) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                var bitmap: Bitmap? = null
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, resultUri)
                    // The cropped image's URI path is used as a file path, so that file itself is
                    // the one shrunk and overwritten below.
                    val resizedFile = resultUri.path
                    val filePart = saveBitmapToFile(File(resizedFile!!))
                    if (filePart == null) {
                        Toast.makeText(this, "Image could not be processed", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val requestFile: RequestBody = RequestBody.create(MediaType.parse("image/*"), filePart)
                    val body: MultipartBody.Part = MultipartBody.Part.createFormData("file", UUID.randomUUID().toString() + ".jpg", requestFile)

                    // Same upload setup as the EasyImage branch, with the dialog shown under the
                    // tag "Upload".
                    val uploadBody: UploadBody = UploadBody(filePart = body, categoryId = 1, fileName = filePart!!.name, filePath = filePart.absolutePath)
                    val fileObject :FileUploadHelper = FileUploadHelper.newInstance(uploadBody, FileUploadHelper.DIALOG_TYPE_FILE_UPLOADED)
                    fileObject.uploadListener = object: FileUploadHelper.FileUploadListener{
                        override fun onFileUploadSuccess(url: String, message: String) {
                            imageUrl = url
                        }
                        override fun onFIleUploadFailure(message: String) {
                            Toast.makeText(this@DoubtsReplyActivity, message, Toast.LENGTH_SHORT).show()
                        }

                    }
                    fileObject.show(supportFragmentManager,"Upload")
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error is only logged; the user gets no message.
                Log.i("imageerror", result.error.toString())
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == AlertDialogHelper.STORAGE_REQUEST) {

            // Only the first permission and grant result are checked.
            if (permissions.isNotEmpty() && grantResults.isNotEmpty() &&
                permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The pick result comes back through the EasyImage branch of onActivityResult.
                EasyImage.openChooserWithGallery(this,"Select Your Image",0);
            } else {
                utils.showMessage("Not granted")
            }
        }
    }

    /**
     * Works in two decoding passes: the first reads only the image bounds, and the second decodes
     * a sampled bitmap that is written back as JPEG over the same file.
     */
    fun saveBitmapToFile(file: File?): File? {
        return try {

            // BitmapFactory options to downsize the image
            val o = BitmapFactory.Options()
            o.inJustDecodeBounds = true
            o.inSampleSize = 6
            // factor of downsizing the image

            var inputStream = FileInputStream(file)
            // With inJustDecodeBounds set, no pixels are loaded; only outWidth and outHeight are
            // filled.
            inputStream.use { BitmapFactory.decodeStream(it, null, o) }

            // The new size we want to scale to
            val REQUIRED_SIZE = 75

            // Find the correct scale value. It should be the power of 2.
            var scale = 1
            // Keeps doubling scale while both halved sides stay at least 75. For bounds of
            // 1200x800, scale goes 2, 4, then 8, and stops because 800/8/2 = 50 is under 75, so
            // the decoded image is about 150x100.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE &&
                o.outHeight / scale / 2 >= REQUIRED_SIZE
            ) {
                scale *= 2
            }

            val o2 = BitmapFactory.Options()
            o2.inSampleSize = scale
            // A new stream is needed because the first one was read and closed by use.
            inputStream = FileInputStream(file)

            val selectedBitmap = inputStream.use { BitmapFactory.decodeStream(it, null, o2) }

            // here i override the original image file
            file!!.createNewFile()
            // The file is overwritten at JPEG quality 100, so the caller gets back the same File
            // holding the smaller image.
            FileOutputStream(file).use { outputStream ->
                selectedBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            }

            file
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }

    override fun onDestroy() {
        // Disposing the pending observers stops onNext from touching views after the activity is
        // gone.
        compositeDisposable.clear()
        super.onDestroy()
    }
}
