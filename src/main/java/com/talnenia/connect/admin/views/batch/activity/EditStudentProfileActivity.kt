/*
 * Lets an admin edit a student's or faculty member's profile. The form is prefilled from a
 * parcelled profile, and submitting validates it, builds an update request holding only changed
 * fields and hands it to BatchViewModel. Results come back through the view model's LiveData,
 * observed in onCreate: errors go to utils.showError, and a success shows its message and closes
 * the screen. The profile and role extras must be read before setupUI, which uses both.
 */
package com.talnenia.connect.admin.views.batch.activity

import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.ReqUpdateProfile
import com.talnenia.connect.admin.model.batch.RespUserProfileDetail
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.ViewUtils
import org.koin.android.ext.android.inject

class EditStudentProfileActivity : AppCompatActivity() {
    private var studentObj:RespUserProfileDetail? = null
    private val batchViewModel : BatchViewModel by inject()
    /**
     * Role from the "user_role" extra, defaulting to 1; only the value 3 changes the form,
     * switching it to faculty mode.
     */
    private var userType = 1
    private val utils : Utils by inject()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_student_profile)
        findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = getString(R.string.edit_profile)
        findViewById<LinearLayout>(ViewIds.btAdminToolbarBack).setOnClickListener {
            super.onBackPressed()
        }
        // Without this extra studentObj stays null: setupUI fills nothing and a submit sends no
        // request.
        intent.getParcelableExtra<RespUserProfileDetail>("STUDENT")?.let { studentObj=it }
        userType = intent.getIntExtra("user_role",1)
        setupUI()
        batchViewModel.batchError().observe(this){
            utils.showError(it)
        }

        // Null emissions are skipped; a success message falls back to a fixed text when the
        // response carries none, then the screen closes.
        batchViewModel.updateStudentProfileSuccess().observe(this){
            it?.let {
                utils.showMessage(it.message ?: "Profile Updated Successfully")
                super.onBackPressed()
            }
        }
    }

    private fun setupUI(){
        // Null fields in the profile set empty text, so those inputs start blank.
        studentObj?.let { student->
            findViewById<EditText>(ViewIds.etStudentName).setText(student.name)
            findViewById<EditText>(ViewIds.etStudMno).setText(student.phone)
            findViewById<EditText>(ViewIds.etStudEmail).setText(student.extras?.email)
            findViewById<EditText>(ViewIds.etStudCity).setText(student.extras?.city)
            findViewById<EditText>(ViewIds.etStudState).setText(student.extras?.state)
            findViewById<EditText>(ViewIds.etStudAddress).setText(student.extras?.address)
            findViewById<EditText>(ViewIds.etParentName).setText(student.extras?.fathersName)
            findViewById<EditText>(ViewIds.etParentPhone).setText(student.extras?.parentPhone)
            findViewById<EditText>(ViewIds.etIntituteName).setText(student.extras?.instituteName)
            findViewById<EditText>(ViewIds.etStudSchool).setText(student.extras?.school)
            // Hidden fields keep their prefilled text, so on submit they match the stored values
            // and are left out of the request.
            if (userType == 3){
                //hide student specific fields
                ViewUtils.hide(findViewById<EditText>(ViewIds.etStudRollNum))
                ViewUtils.hide(findViewById<EditText>(ViewIds.etParentName))
                ViewUtils.hide(findViewById<EditText>(ViewIds.etParentPhone))
                ViewUtils.hide(findViewById<EditText>(ViewIds.etIntituteName))
                ViewUtils.hide(findViewById<EditText>(ViewIds.etStudSchool))
                ViewUtils.hide(findViewById<TextView>(ViewIds.tvAccadamicDetailsHead))
                ViewUtils.hide(findViewById<TextView>(ViewIds.tvParentDetailsHead))

                // Faculty mode relabels the shared name, email and address inputs rather than
                // using separate ones.
                findViewById<EditText>(ViewIds.etStudAddress).hint="Faculty Address"
                findViewById<EditText>(ViewIds.etStudEmail).hint="Faculty Email"
                findViewById<EditText>(ViewIds.etStudentName).hint="Faculty Name"
            }

        }


        // The listener is set even when no profile was passed, so callUpdateDetailsAPI has to cope
        // with a null studentObj.
        findViewById<TextView>(ViewIds.tvUpdateDetail).setOnClickListener {
            //call update details API
            callUpdateDetailsAPI()
        }


    }

    private fun callUpdateDetailsAPI(){
        val name = findViewById<EditText>(ViewIds.etStudentName).text.toString()
        val phone = findViewById<EditText>(ViewIds.etStudMno).text.toString()
        val rollNum = findViewById<EditText>(ViewIds.etStudRollNum).text.toString()
        val email = findViewById<EditText>(ViewIds.etStudEmail).text.toString()
        val city = findViewById<EditText>(ViewIds.etStudCity).text.toString()
        val state = findViewById<EditText>(ViewIds.etStudState).text.toString()
        val address = findViewById<EditText>(ViewIds.etStudAddress).text.toString()
        val parentName = findViewById<EditText>(ViewIds.etParentName).text.toString()
        val parentPhone = findViewById<EditText>(ViewIds.etParentPhone).text.toString()
        val instituteName = findViewById<EditText>(ViewIds.etIntituteName).text.toString()
        val schoolName = findViewById<EditText>(ViewIds.etStudSchool).text.toString()
        if (!findViewById<EditText>(ViewIds.etStudentName).text.isBlank() && (!findViewById<EditText>(ViewIds.etStudMno).text.isBlank() || !findViewById<EditText>(ViewIds.etStudEmail).text.isBlank())){

        val reqObj = ReqUpdateProfile()
        // Without the STUDENT extra there is no target user, so submitting stops here.
        reqObj.targetUserId = (studentObj ?: return).id
        // The organisation id is read from the stored "my_organization" preference.
        reqObj.orgId = Prefs.getString("my_organization","")
        studentObj!!.let {student->
            if (name!= student.name && name.isNotBlank()){
                reqObj.name = name
            }
            if (phone!= student.phone && phone.isNotBlank()){
                reqObj.phone = phone
            }
            // The loaded profile is expected to have extras; each changed extra goes into the
            // request's own extras object.
            student.extras!!.let {extras->
                if (email!=extras.email && email.isNotBlank()){
                    reqObj.extras!!.email = email
                }

                if (city!=extras.city && city.isNotBlank()){
                    reqObj.extras!!.city = city
                }
                if (state!=extras.state && state.isNotBlank()){
                    reqObj.extras!!.state = state
                }
                if (address!=extras.address && address.isNotBlank()){
                    reqObj.extras!!.address = address
                }
                if (parentName!=extras.fathersName&& parentName.isNotBlank()){
                    reqObj.extras!!.fathersName = parentName
                }

                if (parentPhone!=extras.parentPhone&& parentPhone.isNotBlank()){
                    reqObj.extras!!.parentPhone = parentPhone
                }
                if (instituteName!=extras.instituteName && instituteName.isNotBlank()){
                    reqObj.extras!!.instituteName = instituteName
                }
                if (schoolName!=extras.school && schoolName.isNotBlank()){
                    reqObj.extras!!.school = schoolName
                }
            }
        }
            // The request is sent even when no field changed.
            batchViewModel.updateStudentProfile(reqObj)
        }
        else{
            // Both checks run independently, so a blank name and missing contact details show the
            // field error and the toast together.
            if (findViewById<EditText>(ViewIds.etStudentName).text.isBlank()){
                findViewById<EditText>(ViewIds.etStudentName).error="Enter Name"
            }
            if (findViewById<EditText>(ViewIds.etStudMno).text.isBlank() && findViewById<EditText>(ViewIds.etStudEmail).text.isBlank()){
                Toast.makeText(this, "Please enter either email or phone no", Toast.LENGTH_SHORT).show()
            }
        }


    }
}
