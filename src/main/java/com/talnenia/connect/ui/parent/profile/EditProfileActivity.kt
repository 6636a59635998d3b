/*
 * Lets a user view and edit their profile. The form is first filled from values kept in Prefs,
 * then overwritten when the ProfileViewModel delivers the server copy. Saving builds a
 * ReqUpdateProfile from the form and sends it through UserService, and a 200 reply writes the
 * edited values back to Prefs so the next opening starts from them. A gallery pick is uploaded
 * through the view model, and its returned URL becomes the avatar through a second update call. A
 * DismissEvent, received only while the screen is started, reloads the profile from the server.
 */
package com.talnenia.connect.ui.parent.profile

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.lifecycle.Observer

import com.chirm.connect.R
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.squareup.picasso.Picasso
import com.talnenia.connect.data.model.user.Extras
import com.talnenia.connect.data.model.user.Profile
import com.talnenia.connect.model.profile.ReqUpdateProfile
import com.talnenia.connect.model.profile.RespUpdateProfile
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.AlertDialogHelper
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.Validator
import com.talnenia.connect.utils.events.DismissEvent
import com.talnenia.connect.views.doubt.ImgUploadActivity
import com.talnenia.connect.views.profile.ModifyEmailPhoneBottomSheet

import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import kotlinx.android.synthetic.main.activity_edit_profile.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@SuppressLint("SetTextI18n")
class EditProfileActivity : AppCompatActivity() {

    /**
     * Holds the real state choice; stateEditText only mirrors it and opens it on tap.
     */
    lateinit var states: AppCompatSpinner
    private lateinit var stringArray: Array<String>

    private val toolbarHelper: ToolbarHelper by inject()
    private val imageHelper: ImageHelper by inject()
    private val utils: Utils by inject()
    private val alertDialogHelper: AlertDialogHelper by inject()
    private val compositeDisposable = CompositeDisposable()
    private val profileViewModel : ProfileViewModel by inject()
    /**
     * Avatar URL sent with every update request; it is set from Prefs in onCreate, from an upload
     * result, or from the stored uploaded URL in onResume.
     */
    private var imageUrl = ""

    /**
     * Copy of the server extras, filled by preFillData and given the new avatar after an upload;
     * both update calls build their own request extras instead of sending this object.
     */
    private val extras = Extras()

    val userService: UserService = ApiUtils.getUserService()
    /**
     * Server values handed to ModifyEmailPhoneBottomSheet; they stay empty until the first profile
     * arrives.
     */
    var originalEmail = ""
    var originalPhno = ""
    /**
     * Written by the spinner listener; an empty value or the "Select State" entry makes
     * callUpdateprofileApi fall back to the state stored in Prefs.
     */
    private var selectedState = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)

        // The reply reaches the profileData observer registered further down, which then
        // overwrites the Prefs-based values filled in below.
        profileViewModel.getUserProfile()

        stringArray = resources.getStringArray(R.array.state_array)

        states = findViewById(R.id.stateSelection)
        states.minimumHeight = stateEditText.height
        // With no key listener the field cannot be typed into, so the state can only come from the
        // spinner opened by the tap.
        stateEditText.keyListener = null
        stateEditText.setOnClickListener {
            states.performClick()
        }

        //adapter for states spinner
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            resources.getStringArray(R.array.state_array)
        )

        states.adapter = adapter

        // setting on item selected listener for the state array
        states.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parentView: AdapterView<*>?) {}

            // Also runs for selections made in code through setSelection, so stateEditText and
            // selectedState follow the spinner's current item.
            override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                states.setSelection(position)
                stateEditText.setText(states.selectedItem.toString())
                selectedState = states.selectedItem.toString()
            }
        }
        tvToolbarHeading.text = "Edit Profile"
        btToolbarBack.setOnClickListener { super.onBackPressed() }
        fullNameEditText.setText(Prefs.getString("userName",""))
        cityEditText.setText(Prefs.getString("usercity",""))
        // Linear search for the stored state's index; it stays 0 when the stored value is empty or
        // not in the array, e.g. a stored value equal to stringArray[3] gives 3.
        var spinner = 0
        val stateList = listOf(*stringArray)
        for (index in stateList.indices) {
            if (Prefs.getString("userstate","") == stateList[index]) {
                spinner = index
                break
            }
        }
        states.setSelection(spinner)
        stateEditText.setText(Prefs.getString("userstate",""))
        addressEditText.setText(Prefs.getString("address",""))
        fathersnameEditText.setText(Prefs.getString("fathresname",""))
        emailEditText.setText(Prefs.getString("email",""))

        // The default applies only when the key is missing; a stored empty string falls through to
        // the else branch below.
        var userImage = Prefs.getString("userImage", "https://files.example/1553536502721.png")
        imageUrl = userImage
        if (userImage.isNotBlank()) {
            Picasso.get().load(imageUrl).into(profileImage)
        } else {
            Picasso.get().load("https://files.example/1553536502721.png").into(profileImage)
        }

        // Both sheets receive the server value, and their changes are picked up through
        // onDismissEvent reloading the profile.
        tvModifyEmail.setOnClickListener {
            ModifyEmailPhoneBottomSheet("email",originalEmail).show(supportFragmentManager,"Password")
        }

        tvModifyPhone.setOnClickListener {
            ModifyEmailPhoneBottomSheet("phone",originalPhno).show(supportFragmentManager,"Password")
        }

        btSaveChanges.setOnClickListener {
            // Rejects an empty name or one starting with a space, e.g. " Ann". A blank email skips
            // the format check and the progress swap; a non-blank one must pass Validator before
            // anything is sent.
            if(fullNameEditText.text.toString().isEmpty() || fullNameEditText.text!![0].toString() == " "){
                utils.showSnack("Username should not be blank ",outer)
            }else{
                if(emailEditText.text.toString().isNullOrBlank()){
                    callUpdateprofileApi()
                }else{
                    if(checkEmailType(emailEditText.text.toString())){
                        profileScroll.visibility = View.GONE
                        pbProfile.visibility = View.VISIBLE
                        callUpdateprofileApi()
                    }else{
                        utils.showSnack("Email format Invalid",outer)
                    }
                }
            }
        }

        // utils.checkPermission decides the path: when it passes, the picker screen is opened,
        // otherwise a dialog is shown.
        editPic.setOnClickListener {
            if(utils.checkPermission()){
                startActivity(Intent(this, ImgUploadActivity::class.java))
            } else {
                alertDialogHelper.showDialog(this)
            }
        }

        profileViewModel.profileLoader().observe(this, Observer {
            progress.visibility = View.INVISIBLE
        })

        profileViewModel.profileData().observe(this, Observer {
            if(it != null){
                // Caches the latest server profile in Hawk under "profile" before the form is
                // refilled.
                Hawk.put("profile",it)
                progress.visibility = View.GONE
                Log.i("profile",it.toString())
                preFillData(it)
            }
        })

        profileViewModel.profileError().observe(this, Observer {
            // The non-null assertion throws if the view model emits a null error.
            utils.showError(it!!)
        })

        // After updating profile
        profileViewModel.updatedProfile().observe(this, Observer {
            // Shows the view model's update message, then reloads so the form matches the server.
            utils.showSnack(it!!.message,outer)
            profileViewModel.getUserProfile()
        })
    }

    /**
     * Overwrites every form field with server values. The state index search repeats the one in
     * onCreate, and the email shown is the top-level email when it is non-blank, otherwise the one
     * in extras.
     */
    private fun preFillData(it: Profile) {

        imageHelper.loadProfileImage(profileImage, it.extras.avatar)

        fullNameEditText.setText(it.name, TextView.BufferType.EDITABLE)
        mob_number.setText(it.phone,TextView.BufferType.EDITABLE)
        // Null server values become empty strings so the bottom sheets always get a String.
        originalPhno = it.phone ?: ""
        originalEmail = it.extras.email ?: ""
        cityEditText.setText(it.extras.city,TextView.BufferType.EDITABLE)
        var spinner = 0
        val stateList = listOf(*stringArray)
        for (index in stateList.indices) {
            if (it.extras.state == stateList[index]) {
                spinner = index
                break
            }
        }
        states.setSelection(spinner)
        stateEditText.setText(it.extras.state,TextView.BufferType.EDITABLE)
        it.email?.let { email ->
            if(email.isNotBlank()){
                emailEditText.setText(email,TextView.BufferType.EDITABLE)
            }else{
                emailEditText.setText(it.extras.email,TextView.BufferType.EDITABLE)
            }
        } ?: run {
            emailEditText.setText(it.extras.email,TextView.BufferType.EDITABLE)
        }
        addressEditText.setText(it.extras.address,TextView.BufferType.EDITABLE)
        fathersnameEditText.setText(it.extras.fathersName,TextView.BufferType.EDITABLE)

        //Updating current profile extras
        extras.avatar = it.extras.avatar ?: "https://files.example/app-defaults/default-blue.png"
        // Null extras become empty strings; the avatar gets a fixed default URL instead.
        extras.parentPhone = it.extras.parentPhone ?: ""
        extras.city = it.extras.city ?: ""
        extras.state = it.extras.state ?: ""
    }

    //For choosing image from the gallery

    @Override
    @SuppressLint("MissingSuperCall")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only request code 1 is handled, and the gallery opens only if the first permission is
        // WRITE_EXTERNAL_STORAGE and it was granted.
        when (requestCode) {
            1 -> {

                if (permissions.isNotEmpty() && grantResults.isNotEmpty() &&
                    permissions[0] == "android.permission.WRITE_EXTERNAL_STORAGE" && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startGallery()
                } else {
                    utils.showMessage("Not granted")
                }
            }
        }
    }


    private fun startGallery() {
        // The picked file comes back through onActivityResult, where EasyImage routes it to
        // onImagesPicked.
        EasyImage.openGallery(this, 0)
    }

    // for sending image to server
    private fun uploadFileToServer(File: MultipartBody.Part) {
        //showing progress bar
        progress.visibility=View.VISIBLE

        // Starts the upload; its result arrives through the uploadedFile observer attached next.
        profileViewModel.uploadFileToServer(File)

        // Removing earlier observers first keeps repeated uploads from stacking observers, which
        // would each call callImageUpdateApi again.
        profileViewModel.uploadedFile().removeObservers(this)
        profileViewModel.uploadedFile().observe(this, androidx.lifecycle.Observer {
            if(it != null){
                // The new URL is stored in imageUrl, extras and Prefs before callImageUpdateApi,
                // which sends imageUrl as the avatar.
                imageUrl = it.url
                extras.avatar = it.url
                Picasso.get().load(it.url).into(profileImage)
                val uploadImageUrlMap = HashMap<String, Extras?>().put("extras",extras)
                Prefs.putString("userImage",imageUrl)
                callImageUpdateApi()
            }
        })
    }

    // The gallery's pick (startGallery) is uploaded, then saved on the profile
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, object : DefaultCallback() {
            override fun onImagesPicked(imageFiles: List<File>, source: EasyImage.ImageSource, type: Int) {
                val body = RequestBody.create(MediaType.parse("image/*"), imageFiles[0])
                uploadFileToServer(MultipartBody.Part.createFormData("file", imageFiles[0].name, body))
            }

            override fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) = utils.showMessage(e.message)
        })
    }

    override fun onResume() {
        super.onResume()
        // A stored uploaded URL that is neither the "noimage" marker nor blank replaces the shown
        // image and imageUrl. Both outcomes of callUpdateprofileApi write "noimage", so a stored
        // URL keeps being applied until that call finishes.
        if(Prefs.getString("uploaded_image_url","") != "noimage"){
            if(!Prefs.getString("uploaded_image_url","").isNullOrBlank()){
                val url = Prefs.getString("uploaded_image_url","")
                Picasso.get().load(url).into(profileImage)
                imageUrl = url
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases this screen's subscriptions, then asks the view model to release its own.
        if(!compositeDisposable.isDisposed){
            compositeDisposable.dispose()
        }

       profileViewModel.disposeElements()

    }

    fun callUpdateprofileApi(){
        // The token comes from Prefs on each call, so a token stored after onCreate is still used.
        val token = "Bearer ${Prefs.getString("token", " ")}"
        val profile  =ReqUpdateProfile()
        val extras  =com.talnenia.connect.model.profile.Extras()
        extras.avatar = imageUrl
        // Example: a spinner left on "Select State" sends the state already stored under
        // "userstate" instead of that entry.
        if(selectedState == "Select State" || selectedState == ""){
            selectedState = Prefs.getString("userstate","")
        }
        // Also catches a whitespace-only value, which the equality checks above let through.
        if(selectedState.isBlank()){
            selectedState = Prefs.getString("userstate","")
        }
        extras.state = selectedState
        extras.city = cityEditText.text.toString()
        extras.email = emailEditText.text.toString()
        extras.address = addressEditText.text.toString()
        extras.fathersName = fathersnameEditText.text.toString()
        profile.name = fullNameEditText.text.toString()
        profile.extras = extras
        // Retrofit on Android runs these callbacks on the main thread, which lets them touch the
        // views directly.
        userService.updateUserInfo(token,profile).enqueue(object : Callback<RespUpdateProfile> {
            override fun onFailure(call: Call<RespUpdateProfile>, t: Throwable) {
                utils.showSnack("Profile update failed", outer)
                // The failure path also clears the stored uploaded URL, so onResume stops
                // reapplying it.
                Prefs.putString("uploaded_image_url", "noimage")
                profileScroll.visibility = View.VISIBLE
                pbProfile.visibility = View.GONE
            }

            override fun onResponse(call: Call<RespUpdateProfile>, response: Response<RespUpdateProfile>) {
                // Only status 200 writes the edited values to Prefs; any status restores the form.
                if(response.code() ==200){
                    utils.showSnack("Profile Successfully updated", outer)
                    Prefs.putString("uploaded_image_url", "noimage")
                    Prefs.putString("userImage",imageUrl)
                    Prefs.putString("userName",fullNameEditText.text.toString())
                    Prefs.putString("usercity",cityEditText.text.toString())
                    Prefs.putString("userstate",selectedState)
                    Prefs.putString("address",addressEditText.text.toString())
                    Prefs.putString("fathresname",fathersnameEditText.text.toString())
                    Prefs.putString("email",emailEditText.text.toString())
                }
                profileScroll.visibility = View.VISIBLE
                pbProfile.visibility = View.GONE
            }
        })
    }

    /**
     * Shrinks the image in place. The first decode reads only its bounds; the scale then doubles
     * while both halved sides stay at least 75. For example, bounds of 1200x800 give scale 8 (75
     * still passes, 50 stops it), so about 150x100 is decoded. The result is written back as a
     * quality-100 JPEG over the same file, and any exception returns null.
     */
    fun saveBitmapToFile(file: File?): File? {
        return try {
            // BitmapFactory options to downsize the image
            val o = BitmapFactory.Options()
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
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE) {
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
            selectedBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.close()
            return file
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Delegates to Validator; only non-blank emails reach this check from the save button.
     */
    fun  checkEmailType(email: String): Boolean = Validator.checkEmailType(email)

    /**
     * Saves the new avatar together with the current form values. Unlike callUpdateprofileApi, it
     * reads the state straight from the spinner. On a 200 reply it stores only the image, name,
     * city and state in Prefs, and on failure it shows only a message.
     */
    fun callImageUpdateApi(){
        val token = "Bearer ${Prefs.getString("token", " ")}"
        val profile  =ReqUpdateProfile()
        val extras  =com.talnenia.connect.model.profile.Extras()
        extras.avatar = imageUrl
        // Falls back to the stored state when the spinner shows the "Select State" entry.
        val pickedState = states.selectedItem.toString().let { if (it == "Select State" || it.isBlank()) Prefs.getString("userstate", "") else it }
        extras.state = pickedState
        extras.city = cityEditText.text.toString()
        extras.email = emailEditText.text.toString()
        extras.address = addressEditText.text.toString()
        extras.fathersName = fathersnameEditText.text.toString()
        profile.name = fullNameEditText.text.toString()
        profile.extras = extras
        userService.updateUserInfo(token,profile).enqueue(object : Callback<RespUpdateProfile> {
            override fun onFailure(call: Call<RespUpdateProfile>, t: Throwable) {
                utils.showSnack("Image upload failed", outer)
            }

            override fun onResponse(call: Call<RespUpdateProfile>, response: Response<RespUpdateProfile>) {
                if(response.code() ==200){
                    utils.showSnack("Image Successfully uploaded", outer)
                    Prefs.putString("userImage",imageUrl)
                    Prefs.putString("userName",fullNameEditText.text.toString())
                    Prefs.putString("usercity",cityEditText.text.toString())
                    Prefs.putString("userstate",pickedState)
                    // The form is made visible again only after a 200 reply.
                    profileScroll.visibility = View.VISIBLE
                    pbProfile.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Reloads the server profile after a DismissEvent, so values changed elsewhere reach the form
     * and the original email and phone.
     */
    @Subscribe
    fun onDismissEvent(event: DismissEvent){
        profileViewModel.getUserProfile()
    }

    override fun onStart() {
        // Registration here and removal in onStop pair up, so events posted while the screen is
        // stopped are not delivered to it.
        super.onStart()
        // Register as a subscriber
        EventBus.getDefault().register(this);
    }

    override fun onStop() {
        super.onStop()
        // Unregister the subscriber
        EventBus.getDefault().unregister(this);
    }
}
