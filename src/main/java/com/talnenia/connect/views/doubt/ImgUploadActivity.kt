/*
 * Lets the user pick an image through an ACTION_GET_CONTENT chooser and copies it into a cache
 * file. The file is then posted as a multipart "file" part through AskDoubtViewModel. Two
 * observers registered in onCreate handle the outcome: a non-blank url is stored, previewed and
 * ends the activity, while an error message is toasted. The progress bar is shown when an upload
 * starts and hidden by either observer.
 */
package com.talnenia.connect.views.doubt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.squareup.picasso.Picasso
import com.talnenia.connect.ui.parent.doubts.askdoubts.AskDoubtViewModel
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.koin.android.ext.android.inject
import java.io.File
import java.util.UUID

/**
 * Picks an image for a doubt and uploads it; the uploaded file's url is left in Prefs "uploaded_image_url", which
 * NewAskDoubtFragment shows and sends with the doubt when the student comes back.
 */
class ImgUploadActivity : AppCompatActivity() {
    /**
     * Injected through Koin; this one view model carries the upload call and both of its result
     * streams.
     */
    private val askDoubtViewModel: AskDoubtViewModel by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_img_upload)
        askDoubtViewModel.uploadedFile().observe(this) {
            findViewById<ProgressBar>(R.id.pbImgUpload).visibility = View.GONE
            // A null result or a blank url only hides the progress bar, leaving the activity open
            // for another pick.
            if (!it?.url.isNullOrBlank()) {
                // The url goes to Prefs before finish(), so it is already stored when the activity
                // goes away.
                Prefs.putString("uploaded_image_url", it!!.url)
                Picasso.get().load(it.url).into(findViewById<ImageView>(R.id.imgUploadPreview))
                Toast.makeText(this, "Image uploaded successfully", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
        askDoubtViewModel.doubtsError().observe(this) {
            findViewById<ProgressBar>(R.id.pbImgUpload).visibility = View.GONE
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
        findViewById<Button>(R.id.btPickImage).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Results of other request codes, a cancelled pick, or an Intent without a uri are
        // ignored.
        if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || uri == null) return
        // A random UUID name gives each pick its own cache file, so a new pick does not overwrite
        // an earlier one.
        val file = File(cacheDir, UUID.randomUUID().toString() + ".jpg")
        // use closes both the input and the file stream after the copy, also when copying throws.
        contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        val body = RequestBody.create(MediaType.parse("image/*"), file)
        findViewById<ProgressBar>(R.id.pbImgUpload).visibility = View.VISIBLE
        askDoubtViewModel.uploadFileToServer(MultipartBody.Part.createFormData("file", file.name, body))
    }

    companion object {
        /**
         * Request code passed with the chooser and matched in onActivityResult to recognise this
         * pick's result.
         */
        private const val PICK_IMAGE = 21
    }
}
