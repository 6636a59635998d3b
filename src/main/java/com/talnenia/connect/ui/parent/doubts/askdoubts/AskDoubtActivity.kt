/*
 * Lets the user write a doubt with a title, a description, a subject and chapter picked from
 * dialogs, and an optional image, then posts it through AskDoubtViewModel. Choosing a subject asks
 * the view model for its chapters, and the chapterList observer rebinds the chapter picker to each
 * new list. The image goes through permission check, crop activity, onActivityResult, downscaling
 * and a multipart upload, and the returned URL lands in imageUrl. Submit copies the fields into
 * map, and a successful post result finishes the screen.
 */
package com.talnenia.connect.ui.parent.doubts.askdoubts

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.chirm.connect.R
import com.orhanobut.hawk.Hawk
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.talnenia.connect.data.model.courses.Subjects
import com.talnenia.connect.utils.AlertDialogHelper
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

import kotlinx.android.synthetic.main.activity_ask_doubt.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.koin.android.ext.android.inject

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

class AskDoubtActivity : AppCompatActivity() {
    private val toolbarHelper by inject<ToolbarHelper>()
    private val utils by inject<Utils>()
    private val alertDialogHelper by inject<AlertDialogHelper>()
    private val askDoubtViewModel by inject<AskDoubtViewModel>()
    private val imageHelper by inject<ImageHelper>()
    /**
     * Kept as a field, so keys written on an earlier failed submit stay in it; each tap overwrites
     * the same keys with current values.
     */
    private val map = HashMap<String, String>()
    private val compositeDisposable = CompositeDisposable()
    /**
     * Index of the subject last tapped in any opening of the subject dialog; it starts at 0, and
     * the OK button labels select_subject from it.
     */
    private var position = 0

    /**
     * Both ids stay empty until picked from the dialogs, and submit refuses to post while either
     * is blank.
     */
    private var subjectsId = ""
    private var chapterId = ""

    /**
     * Null means no image has finished uploading, so no "image" key is added to the request.
     */
    private var imageUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ask_doubt)
        toolbarHelper.setToolbarBackButton(this, "Ask Your Doubt", true)

        add_image.typeface = utils.getRegularFont()
        submit_doubt.typeface = utils.getRegularFont()
        title_editText.typeface = utils.getRegularFont()
        desc_edit_text.typeface = utils.getRegularFont()

        // Until this LiveData first emits, select_chapter has no click listener; each emission
        // replaces the listener so the dialog always lists the most recently loaded chapters.
        val listChapters = askDoubtViewModel.chapterList()
        listChapters.observe(this, Observer {
            if (it != null) {
                val list = it
                val ss = list.map {
                    it.name
                }.toTypedArray()

                select_chapter.setOnClickListener {
                    // Local to one opening of the dialog; -1 means nothing was tapped, so OK then
                    // leaves the label unchanged.
                    var chapterPosition = -1
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Select a chapter")
                    builder.setSingleChoiceItems(ss, -1, DialogInterface.OnClickListener { dialog, i ->
                        chapterPosition = i
                        // chapterId is set as soon as an item is tapped, before OK, so tapping an
                        // item and then CANCEL still leaves that chapter chosen.
                        chapterId = list[i].id
                    })
                    // Set the positive/yes button click listener
                    builder.setPositiveButton("OK") { dialog, which ->
                        if (chapterPosition >= 0)
                            select_chapter.text = ss[chapterPosition]!!
                        dialog.dismiss()
                    }
                    // Set the negative/cancel button click listener
                    builder.setNegativeButton("CANCEL") { dialog, which ->
                        dialog.dismiss()
                    }

                    val dialog: AlertDialog = builder.create()
                    dialog.show()
                }
            }
        })

        select_subject.setOnClickListener {
            // The subject list is read from Hawk storage under "subject_list" on every click, not
            // fetched here.
            val list = Hawk.get<List<Subjects>>("subject_list")
            val ss = list.map {
                it.name
            }.toTypedArray()
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Select a subject")
            builder.setSingleChoiceItems(ss, -1, DialogInterface.OnClickListener { dialog, i ->
                subjectsId = list[i].id
                // A new subject clears the chapter, because the old chapter id belonged to another
                // subject; the request below makes chapterList emit that subject's chapters.
                chapterId = ""
                position = i
                askDoubtViewModel.getChaptersInASubject(list[i].id)
            })
            // Set the positive/yes button click listener
            builder.setPositiveButton("OK") { dialog, which ->
                select_subject.text = ss[position]!!
                dialog.dismiss()
            }
            // Set the negative/cancel button click listener
            builder.setNegativeButton("CANCEL") { dialog, which ->
                dialog.dismiss()
            }

            val dialog: AlertDialog = builder.create()
            dialog.show()
        }
        submit_doubt_ripple.setOnClickListener {
            // The map is filled before validation, so even a rejected submit updates it.
            map.apply {
                put("title", title_editText.text.toString())
                put("description", desc_edit_text.text.toString())
                put("subject", subjectsId)
                put("chapter", chapterId)
                put("orgId", utils.getOrgId())
                if (imageUrl != null)
                    put("image", imageUrl!!)
            }

            if (!title_editText.text.toString().isNullOrBlank() &&
                !desc_edit_text.text.toString().isNullOrBlank() &&
                !subjectsId.isNullOrBlank() && !chapterId.isNullOrBlank()
            ) {
                askDoubtViewModel.postDoubt(map)
            } else {
                if (title_editText.text.toString().isNullOrBlank())
                    title_editText.error = "Title cannot be empty"
                if (desc_edit_text.text.toString().isNullOrBlank())
                    desc_edit_text.error = "Description cannot be empty"
                // Both branches show the same toast: one covers a subject chosen without a
                // chapter, the other a missing subject; with both ids set, no toast appears.
                if (!subjectsId.isNullOrBlank() && chapterId.isNullOrBlank())
                    Toast.makeText(
                        this,
                        "Please select subject and its chapter",
                        Toast.LENGTH_SHORT
                    ).show()
                else if (subjectsId.isNullOrBlank())
                    Toast.makeText(
                        this,
                        "Please select subject and its chapter",
                        Toast.LENGTH_SHORT
                    ).show()
            }
        }

        // A non-null result sets the shared RELOAD_DOUBTS flag, shows the server message and
        // closes the screen.
        askDoubtViewModel.doubtsResult().observe(this, Observer {
            if (it != null) {
                Constants.RELOAD_DOUBTS = true
                utils.showMessage(it.message)
                finish()
            }
        })

        // Any non-null loader value hides the progress bar, whatever the value is.
        askDoubtViewModel.uploadLoader().observe(this, Observer {
            if (it != null) {
                progress.visibility = View.INVISIBLE
            }
        })

        askDoubtViewModel.doubtsError().observe(this, Observer {
            if (it != null) {
                utils.showError(it)
            }
        })

        // With permission the crop activity opens directly; otherwise the helper's dialog is shown
        // instead.
        add_image.setOnClickListener {
            if (utils.checkPermission()) {
                startCroping()
            } else {
                alertDialogHelper.showDialog(this)
            }
        }
    }

    /**
     * Shows progress, starts the upload, then observes uploadedFile so the URL it delivers is
     * stored in imageUrl for the next submit.
     */
    private fun uploadFileToServer(body: MultipartBody.Part) {
        progress.visibility = View.VISIBLE
        askDoubtViewModel.uploadFileToServer(body)
        askDoubtViewModel.uploadedFile().observe(this, Observer { it ->
            if (it != null) {
                imageUrl = it.url
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both handlers run on every result: EasyImage handles the gallery chooser opened from
        // onRequestPermissionsResult, and the check below handles the crop activity.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, object : DefaultCallback() {
            override fun onImagesPicked(imageFiles: List<File>, source: EasyImage.ImageSource?, type: Int) {
                // Only the first picked file is used; the rest are ignored.
                val file = imageFiles[0]
                if (file != null) {
                    val disposable = object : DisposableObserver<File>() {
                        override fun onNext(t: File) {
                            added_image.setImageBitmap(BitmapFactory.decodeFile(t.path))
                            // Each upload goes in a form field named "file" with a random UUID
                            // name ending in .jpg.
                            val requestFile = RequestBody.create(MediaType.parse("image/*"), t)
                            val body = MultipartBody.Part.createFormData(
                                "file", UUID.randomUUID().toString() + ".jpg", requestFile
                            )
                            uploadFileToServer(body)
                        }

                        override fun onError(e: Throwable) {
                            (e as java.lang.Throwable).printStackTrace()
                            utils.showMessage("Could not process the image")
                        }

                        override fun onComplete() {
                        }
                    }
                    // The picked file is shown in the preview and uploaded once saved.
                    imageHelper.saveBitmapToFile(file).subscribe(disposable)
                    // Held in the composite so onDestroy disposes it and no callback touches views
                    // after the screen is gone.
                    compositeDisposable.add(disposable)
                }
            }

            override fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {
                e.printStackTrace()
            }
        })

        // data is required because CropImage.getActivityResult reads the crop result from it.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && data != null) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                try {
                    val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, resultUri)
                    // The cropped URI's path is opened as a plain file, so this path expects a
                    // file URI from the cropper.
                    val file = File(resultUri.path!!)
                    added_image.setImageBitmap(bitmap)
                    // Rewrites the cropped file in place as a downsampled JPEG; null means any
                    // step failed.
                    val fileupload = saveBitmapToFile(file)
                    if (fileupload != null) {
                        val requestFile = RequestBody.create(MediaType.parse("image/*"), fileupload)
                        val body = MultipartBody.Part.createFormData(
                            "file", UUID.randomUUID().toString() + ".jpg", requestFile
                        )
                        uploadFileToServer(body)
                    } else {
                        utils.showMessage("Could not process the image")
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Log.i("imageerror", result.getError().toString())
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Only request code 1 is handled, and only the first permission/result pair is
            // checked; a grant opens the EasyImage chooser, whose picks arrive in onImagesPicked
            // without cropping.
            1 -> if (permissions.isNotEmpty() && grantResults.isNotEmpty() && permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EasyImage.openChooserWithGallery(
                    this,
                    "Select Your Image", 0
                )
            } else {
                utils.showMessage("Not granted")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels the image-saving subscriptions that are still running when the
        // activity ends.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
    }

    fun startCroping() {
        // Starts the cropper with guidelines shown; it returns through onActivityResult with
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(this)
    }

    fun saveBitmapToFile(file: File?): File? {
        try {
            // BitmapFactory options to downsize the image
            val o = BitmapFactory.Options()
            // With inJustDecodeBounds, decodeStream loads no pixels and only fills outWidth and
            // outHeight for the scale search below.
            o.inJustDecodeBounds = true
            o.inSampleSize = 6
            // factor of downsizing the image

            var inputStream = FileInputStream(file)
            // The stream is closed and reopened because the bounds pass has consumed it.
            BitmapFactory.decodeStream(inputStream, null, o)
            inputStream.close()

            // The new size we want to scale to
            val REQUIRED_SIZE = 75

            // Find the correct scale value. It should be the power of 2.
            var scale = 1
            // Doubles scale while both halved sides stay at least 75 px, using integer division;
            // for 1000x800, scale goes 1, 2, 4, 8 and stops because 1000/8/2 is 62, giving about
            // 125x100.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE
                && o.outHeight / scale / 2 >= REQUIRED_SIZE
            ) {
                scale *= 2
            }

            val o2 = BitmapFactory.Options()
            // Decodes at 1/scale of each side; scale is always a power of two here, as the decoder
            // expects.
            o2.inSampleSize = scale
            inputStream = FileInputStream(file)

            val selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2)
            inputStream.close()

            // here i override the original image file
            file!!.createNewFile()
            val outputStream = FileOutputStream(file)

            // JPEG at quality 100; if decoding gave null, the !! throws and the catch below
            // returns null.
            selectedBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.close()

            return file
        } catch (e: Exception) {
            // Any exception, including a missing or undecodable file, becomes null, and the caller
            // then shows "Could not process the image".
            return null
        }
    }
}
