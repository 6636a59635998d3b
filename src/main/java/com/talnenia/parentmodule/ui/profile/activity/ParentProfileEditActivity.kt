/*
 * Shows the parent's profile in editable fields, filled from ParentProfileViewModel, and lets the
 * user pick and crop a new avatar. onCreate builds the click handlers, subscribes to the view
 * model's details, loader and error streams, and only then asks for the details. A new picture
 * goes through two result launchers in turn: the gallery returns an image URI, the cropper gets
 * that URI, and a successful crop sets profileImageFile and shows the picture. When the activity
 * is destroyed it calls disposeElements on the view model.
 */
package com.talnenia.parentmodule.ui.profile.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.net.toFile
import androidx.core.widget.NestedScrollView

import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.talnenia.connect.utils.Utils
import com.talnenia.parentmodule.ParentModuleBaseActivity
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.R.id as ViewIds
import com.talnenia.parentmodule.ui.profile.fragment.ChangeParentPasswordFragment
import com.talnenia.parentmodule.ui.profile.viewmodel.ParentProfileViewModel

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ParentProfileEditActivity : ParentModuleBaseActivity() {

    private val profileViewModel by viewModel<ParentProfileViewModel>()
    private val utils by inject<Utils>()
    /**
     * Stays null until a crop succeeds; it then points to the local file of the cropped image.
     */
    private var profileImageFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_profile_edit)
        setupUI()
        setupObservers()
        // The fetch runs after setupObservers, so its details, loader and error updates all reach
        // observers that are already registered.
        profileViewModel.fetchProfileDetails()
    }

    private fun setupUI() {
        findViewById<View>(ViewIds.parent_toolbar).findViewById<ImageButton>(ViewIds.ibBack)
            .setOnClickListener {
                super.onBackPressed()
            }
        findViewById<View>(ViewIds.parent_toolbar).findViewById<TextView>(ViewIds.tvHeading)
            .text = "Edit Profile"

        findViewById<Chip>(ViewIds.chipChangePassword).setOnClickListener {
            val frag = ChangeParentPasswordFragment.newInstance()
            // The dialog is shown with an empty tag, so it cannot be looked up by tag later.
            frag.show(supportFragmentManager, "")
        }

        findViewById<MaterialButton>(ViewIds.btnChangePicture).setOnClickListener {
            pickImage()
        }

        findViewById<MaterialButton>(ViewIds.btnSave).setOnClickListener {
            utils.showMessage("Coming soon")
        }
    }

    private fun setupObservers() {
        profileViewModel.profileDetails.observe(this) { details ->
            findViewById<EditText>(ViewIds.etName).setText(details.name)
            findViewById<EditText>(ViewIds.etPhone).setText(details.phone)
            findViewById<EditText>(ViewIds.etEmail).setText(details.email)
            // The relation is always set to "Guardian", whatever the loaded details hold.
            findViewById<EditText>(ViewIds.etRelation).setText("Guardian")
            Glide.with(this).load(details.extras.avatar).into(findViewById<CircleImageView>(ViewIds.civAvatar))
        }

        // The progress bar and the content are shown in turn: true shows the spinner and hides the
        // scroll view, and false does the reverse.
        profileViewModel.profileDetailsLoader.observe(this) { isVisible ->
            findViewById<ProgressBar>(ViewIds.pbProfile).visibility =
                if (isVisible) View.VISIBLE else View.GONE
            findViewById<NestedScrollView>(ViewIds.nsvContainer).visibility =
                if (isVisible) View.GONE else View.VISIBLE
        }

        profileViewModel.profileDetailsError.observe(this) { error: String ->
            utils.showError(error)
        }
    }

    private fun pickImage() {
        val intent =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
                type = "image/*"
            }
        picSelectContract.launch(intent)
    }

    /**
     * Both launchers are property initializers, so they are registered while the activity is
     * built, which registerForActivityResult requires to happen before the activity starts.
     */
    private val picSelectContract =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The picked image's URI is in the result intent's data; if it is null, the
                // cropper is not started.
                result?.data?.data?.run {
                    startCropperFromCustom(this)
                }
            }
        }

    private val customCropperContract =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val cropResult = CropImage.getActivityResult(result?.data)
            cropResult?.run {
                if (result.resultCode == RESULT_OK) {
                    val resultUri: Uri = cropResult.uri
                    // toFile only accepts a file-scheme URI and throws on any other scheme.
                    profileImageFile = resultUri.toFile()
                    Picasso.get().load(profileImageFile!!)
                        .into(findViewById<CircleImageView>(ViewIds.civAvatar))
                } else if (result.resultCode == 204) {
                    utils.showError("Some error occurred")
                }
            }
        }

    private fun startCropperFromCustom(imageUri: Uri) {
        // The fixed 1:1 ratio makes every crop square, so it fills the round avatar view evenly.
        val intent = CropImage.activity(imageUri)
            .setAspectRatio(1, 1)
            .setFixAspectRatio(true)
            .setCropShape(CropImageView.CropShape.RECTANGLE)
            .getIntent(this)
        customCropperContract.launch(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        profileViewModel.disposeElements()
    }
}
