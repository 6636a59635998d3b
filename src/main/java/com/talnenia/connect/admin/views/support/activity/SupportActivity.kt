/*
 * Runs a support screen where the user picks a concern and an issue type, writes a description,
 * attaches images or videos and submits the issue through AdminSupportViewModel, which also
 * supplies FAQ and top-question lists and a support number. onCreate wires the views, registers
 * LiveData observers and then asks the view model for the support details that fill both spinners
 * and the call and chat buttons. Each picked file is added to attachmentsList, which feeds the
 * attachment adapter, and its upload part goes into attachmentFileList. Send builds parts from the
 * still-listed attachments, and only when both spinners hold a real choice and the description is
 * not blank. A denied storage permission leads to a rationale or settings dialog, and onDestroy
 * starts a cache-cleaning service.
 */
package com.talnenia.connect.admin.views.support.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.talnenia.connect.admin.model.csm.Question
import com.talnenia.connect.admin.model.csm.RespCsmDetails
import com.talnenia.connect.admin.views.support.AttachmentType
import com.talnenia.connect.admin.views.support.SupportAttachment
import com.talnenia.connect.admin.views.support.adapter.SupportAttachmentAdapter
import com.talnenia.connect.admin.views.support.adapter.SupportQuestionAdapter
import com.talnenia.connect.admin.views.support.viewmodel.AdminSupportViewModel
import com.talnenia.connect.utils.AlertDialogHelper
import com.talnenia.connect.utils.AttachmentManager
import com.talnenia.connect.utils.DeleteCacheFilesService
import com.talnenia.connect.utils.Utils

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Reads all view state from AdminSupportViewModel LiveData; selections and the description are
 * pushed back to the view model as they change, so sendIssue receives only the attachment parts
 * from this class.
 */
class SupportActivity : AppCompatActivity() {

    private val supportViewModel: AdminSupportViewModel by viewModel()
    private val utils: Utils by inject()
    private val alertDialogHelper: AlertDialogHelper by inject()
    /**
     * Handed to attachmentAdapter when the adapter is built; Send walks this list to decide which
     * upload parts go out and in what order.
     */
    private val attachmentsList: ArrayList<SupportAttachment> = arrayListOf()
    /**
     * Upload part of each attachment; sendIssue sends those of the attachments still listed, so a
     * removed attachment is not uploaded.
     */
    private val attachmentFileList = HashMap<SupportAttachment, MultipartBody.Part>()
    /**
     * Built during field initialisation, before onCreate, and attached to rvAttachments in
     * setupUI.
     */
    private val attachmentAdapter = SupportAttachmentAdapter(attachmentsList)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)
        // Calls super.onBackPressed directly, so the back arrow closes the screen the same way as
        // the success path in setupObservers.
        findViewById<View>(ViewIds.admin_parent_toolbar).findViewById<ImageButton>(ViewIds.ibBack).setOnClickListener { super.onBackPressed() }
        findViewById<View>(ViewIds.admin_parent_toolbar).findViewById<TextView>(ViewIds.tvHeading).text = this.getString(R.string.support)

        setupUI()
        setupObservers()
        // Runs after setupObservers, so the observers are in place when the details arrive and
        // fill the spinners and buttons.
        supportViewModel.fetchCsmDetails()
    }

    private fun setupUI() {
        findViewById<EditText>(ViewIds.etIssue).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Pushes the description on every keystroke, so the view model's copy tracks the
                // field without waiting for Send.
                supportViewModel.setIssueDesc(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {}

        })
        findViewById<RecyclerView>(ViewIds.rvAttachments).adapter = attachmentAdapter
        findViewById<MaterialButton>(ViewIds.btnViewAllFaq).setOnClickListener { supportViewModel.toggleFaqList() }
        findViewById<MaterialButton>(ViewIds.btnViewAllQuestions).setOnClickListener { supportViewModel.toggleQuestionList() }
        findViewById<MaterialButton>(ViewIds.btnAttach).setOnClickListener { pickAttachment() }
        findViewById<MaterialButton>(ViewIds.btnSend).setOnClickListener {
            // Position 0 is the "Please Select" hint added by the spinner setup, so only a
            // position above 0 is a real choice; before details arrive, or with an empty list, the
            // spinner reports -1, which blocks Send without the matching snack.
            val concernsSelectedPosition: Int = findViewById<Spinner>(ViewIds.spConcern).selectedItemPosition
            val issuesSelectedPosition: Int = findViewById<Spinner>(ViewIds.spIssue).selectedItemPosition
            val desc: String = findViewById<EditText>(ViewIds.etIssue).text.toString()
            if (concernsSelectedPosition > 0 && issuesSelectedPosition > 0 && desc.isNotBlank()) {
                // mapNotNull keeps the order of attachmentsList and skips any listed attachment
                // that has no upload part.
                supportViewModel.sendIssue(attachmentsList.mapNotNull { attachmentFileList[it] })
            } else {
                // Each failed check reports on its own, so several missing fields give several
                // messages in one tap.
                if (concernsSelectedPosition == 0){utils.showSnack("Please select concern", findViewById<LinearLayout>(ViewIds.llRoot))}
                if (issuesSelectedPosition == 0){utils.showSnack("Please select issue type", findViewById<LinearLayout>(ViewIds.llRoot))}
                if (desc.isBlank()){findViewById<EditText>(ViewIds.etIssue).error = "Please enter a description"}
            }
        }
    }

    private fun setupObservers() {
        // Each new details value rebinds both click listeners, so the buttons always use the
        // number from the latest emission.
        supportViewModel.csmDetails.observe(this@SupportActivity) { csmDetails: RespCsmDetails ->
            findViewById<MaterialButton>(ViewIds.btnCall).setOnClickListener {
                // A null number becomes an empty string, so null and blank are both caught by the
                // check below and shown as a snack.
                val number = csmDetails.supportCallNumber ?: ""
                if (number.isBlank()) {
                    utils.showSnack("No phone number found", findViewById<LinearLayout>(ViewIds.llRoot))
                } else {
                    utils.openNumberInDialer(this@SupportActivity, number)
                }
            }
            findViewById<MaterialButton>(ViewIds.btnChat).setOnClickListener {
                // Chat reuses supportCallNumber and opens it in WhatsApp rather than the dialer.
                val number = csmDetails.supportCallNumber ?: ""
                if (number.isBlank()) {
                    utils.showSnack("No phone number found", findViewById<LinearLayout>(ViewIds.llRoot))
                } else {
                    utils.openNumberInWhatsApp(this@SupportActivity, number)
                }
            }
            // toMutableList copies the list, so the hint inserted by the spinner setup does not
            // change the view model's data; a null list gives an empty spinner.
            setupConcernsSpinner(csmDetails.concernTypeList?.toMutableList() ?: mutableListOf())
            setupIssuesSpinner(csmDetails.issueTypeList?.toMutableList() ?: mutableListOf())
        }
        supportViewModel.csmDetailsError.observe(this@SupportActivity) { error: String ->
            utils.showError(error)
        }
        supportViewModel.faqList.observe(this@SupportActivity) { faqList: List<Question> ->
            setupFaqRV(faqList.toMutableList())
        }
        supportViewModel.questionList.observe(this@SupportActivity) { topQuestionsList: List<Question> ->
            setupQuestionsRV(topQuestionsList.toMutableList())
        }

        // Steps 1 and 2 swap the tick icon and tint their dashed connector; step 3 has no
        // connector and swaps only the tick.
        supportViewModel.isStep1Complete().observe(this@SupportActivity) { complete ->
            findViewById<ImageView>(ViewIds.ivTickS1).setImageDrawable(
                    if (complete) ContextCompat.getDrawable(this@SupportActivity, R.drawable.ic_selected_tick)
                    else ContextCompat.getDrawable(this@SupportActivity, R.drawable.ic_deselected_tick)
            )
            // The literal colour parsed depends on complete, and SRC_IN recolours the connector's
            // drawn pixels while keeping its shape.
            findViewById<ImageView>(ViewIds.ivDashed1).setColorFilter(Color.parseColor(if (complete) "#0E710C" else "#8C9196"), PorterDuff.Mode.SRC_IN)
        }
        supportViewModel.isStep2Complete().observe(this) { complete ->
            findViewById<ImageView>(ViewIds.ivTickS2).setImageDrawable(
                    if (complete) ContextCompat.getDrawable(this@SupportActivity, R.drawable.ic_selected_tick)
                    else ContextCompat.getDrawable(this@SupportActivity, R.drawable.ic_deselected_tick)
            )
            findViewById<ImageView>(ViewIds.ivDashed2).setColorFilter(Color.parseColor(if (complete) "#0E710C" else "#8C9196"), PorterDuff.Mode.SRC_IN)
        }
        supportViewModel.isStep3Complete().observe(this) { complete ->
            findViewById<ImageView>(ViewIds.ivTickS3).setImageDrawable(
                    if (complete) ContextCompat.getDrawable(this@SupportActivity, R.drawable.ic_selected_tick)
                    else ContextCompat.getDrawable(this@SupportActivity, R.drawable.ic_deselected_tick)
            )
        }
        supportViewModel.isFaqExpanded().observe(this) { expanded ->
            findViewById<MaterialButton>(ViewIds.btnViewAllFaq).text = if (expanded) "View less FAQ" else "View all FAQ"
        }
        supportViewModel.isQuestionExpanded().observe(this) { expanded ->
            findViewById<MaterialButton>(ViewIds.btnViewAllQuestions).text = if (expanded) "View less questions" else "View all top questions"
        }
        // Success shows a message and closes the screen, so a finished issue cannot be sent twice
        // from here.
        supportViewModel.issueSendSuccess.observe(this) {
            utils.showMessage("Issue raised successfully")
            super.onBackPressed()
        }
        // While a send is loading the button is gone and the progress bar shows, which stops a
        // second tap during the request.
        supportViewModel.issueSendSuccessLoader.observe(this) { isLoading ->
            findViewById<ProgressBar>(ViewIds.pbSend).visibility = if (isLoading) View.VISIBLE else View.GONE
            findViewById<MaterialButton>(ViewIds.btnSend).visibility = if (isLoading) View.GONE else View.VISIBLE
        }
        supportViewModel.issueSendSuccessError.observe(this) {
            utils.showSnack(it, findViewById<LinearLayout>(ViewIds.llRoot))
        }
    }

    private fun setupConcernsSpinner(itemsList: MutableList<String>) {
        if(itemsList.isNotEmpty()) {
            // The hint is inserted only into a non-empty list; for example ["Billing", "Login"]
            // becomes ["Please Select", "Billing", "Login"], while an empty list stays empty and
            // shows no hint.
            itemsList.add(0, "Please Select")
        }
        val spinnerAdapter = object : ArrayAdapter<String>(
            this@SupportActivity, android.R.layout.simple_spinner_item,
                itemsList
        ) {
            // Disable the first item from Spinner
            // First item will be use for hint
            override fun isEnabled(position: Int): Boolean {
                // Disabling position 0 keeps the hint from being chosen in the dropdown, which is
                // why the Send check treats 0 as nothing selected.
                return position != 0
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View? {
                // Lets the base adapter build or reuse the row, then greys the hint row and gives
                // the others the darker text colour and the app font.
                val view: View = super.getDropDownView(position, convertView, parent)
                val tv = view as TextView
                if (position == 0) {
                    // Hint color
                    tv.setTextColor(Color.LTGRAY)
                } else {
                    tv.setTextColor(Color.parseColor("#606060"))
                }
                tv.typeface = ResourcesCompat.getFont(this@SupportActivity, R.font.interregular)
                return view
            }
        }
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(ViewIds.spConcern).adapter = spinnerAdapter
        findViewById<Spinner>(ViewIds.spConcern).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                // The Spinner reports its first selection, position 0, once the adapter is set;
                // this guard ignores that and any hint selection, so the view model gets only real
                // choices.
                if (pos > 0) {
                    // itemsList is the same list given to the adapter, hint included, so pos
                    // indexes it directly: in the example above pos 2 sends "Login".
                    supportViewModel.setSelectedConcern(itemsList[pos])
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Works like setupConcernsSpinner for spIssue, sending picks to setSelectedIssueType and using
     * a darker colour for non-hint rows.
     */
    private fun setupIssuesSpinner(itemsList: MutableList<String>) {
        if(itemsList.isNotEmpty()) {
            itemsList.add(0, "Please Select")
        }
        val spinnerAdapter = object : ArrayAdapter<String>(
            this@SupportActivity, android.R.layout.simple_spinner_item,
                itemsList
        ) {
            override fun isEnabled(position: Int): Boolean {
                // Keeps the hint row unselectable, as in the concern spinner.
                return position != 0
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view: View = super.getDropDownView(position, convertView, parent)
                val tv = view as TextView
                if (position == 0) {
                    // Hint color
                    tv.setTextColor(Color.LTGRAY)
                } else {
                    tv.setTextColor(Color.parseColor("#3D3D3D"))
                }
                tv.typeface = ResourcesCompat.getFont(this@SupportActivity, R.font.interregular)
                return view
            }
        }
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(ViewIds.spIssue).adapter = spinnerAdapter
        findViewById<Spinner>(ViewIds.spIssue).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                if (pos > 0) {
                    // pos matches the adapter's list because itemsList already holds the hint at
                    // index 0.
                    supportViewModel.setSelectedIssueType(itemsList[pos])
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * The card hides when the shown list is empty, but the toggle button depends on the full
     * originalFaqList: it shows only when that list has more than 3 entries, so it stays visible
     * when the list is collapsed.
     */
    private fun setupFaqRV(faqList: List<Question>) {
        findViewById<MaterialCardView>(ViewIds.mcvFaq).visibility = if (faqList.isEmpty()) View.GONE else View.VISIBLE
        findViewById<MaterialButton>(ViewIds.btnViewAllFaq).visibility = if ((supportViewModel.originalFaqList.value
                        ?: listOf()).size > 3) View.VISIBLE else View.GONE
        // A new adapter is made on each emission, so expanding or collapsing swaps in the new
        // list.
        findViewById<RecyclerView>(ViewIds.rvFaq).adapter = SupportQuestionAdapter(faqList)
    }

    private fun setupQuestionsRV(questionsList: List<Question>) {
        findViewById<MaterialCardView>(ViewIds.mcvQuestions).visibility = if (questionsList.isEmpty()) View.GONE else View.VISIBLE
        // Same rule as the FAQ list: the button shows only when originalQuestionList has more than
        // 3 entries, whatever is shown now.
        findViewById<MaterialButton>(ViewIds.btnViewAllQuestions).visibility = if ((supportViewModel.originalQuestionList.value
                        ?: listOf()).size > 3) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(ViewIds.rvQuestions).adapter = SupportQuestionAdapter(questionsList)
    }

    /**
     * Registered as a field initialiser so the launcher exists before the activity starts, which
     * registerForActivityResult requires; cancelled picks and results with no data URI are
     * ignored.
     */
    private val customFilePickerContract = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.data?.let { imageUri ->
                val filePath = AttachmentManager.getFilePath(this, imageUri)
                val file = File(filePath)
                val ext = utils.getFileExtension(file.toString())
                val fileName = AttachmentManager.getFileName(this, imageUri)
                val attachment = SupportAttachment(fileName, filePath)
                // The type is chosen by a substring of the URI text: "image" is checked first,
                // then "video", and a URI with neither keeps the type SupportAttachment starts
                // with.
                if (imageUri.toString().contains("image")) {
                    attachment.type = AttachmentType.IMAGE
                } else if (imageUri.toString().contains("video")) {
                    attachment.type = AttachmentType.VIDEO
                }
                // The attachment is listed before its upload part exists; Send's mapNotNull skips
                // it if no part is ever stored.
                attachmentAdapter.addElement(attachment)
                // The wildcard media type sends the file without naming a specific content type.
                val requestBody = RequestBody.create(MediaType.parse("*/*"), file)
                // Each part uses the form field "attachments", and its file name is fileName, a
                // dot, then ext, so "report" with "jpg" becomes "report.jpg".
                attachmentFileList[attachment] = MultipartBody.Part.createFormData("attachments", "$fileName.$ext", requestBody)
            }
        }
    }

    private fun pickAttachment() {
        // If the check fails the picker is not opened and the helper's dialog is shown instead.
        if (utils.checkPermission()) {
            val mimeTypes = arrayOf("image/*", "video/*")
            val fileIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            fileIntent.addCategory(Intent.CATEGORY_OPENABLE)
            // ACTION_OPEN_DOCUMENT needs a type; EXTRA_MIME_TYPES then widens the choice to both
            // images and videos.
            fileIntent.type = "image/*"
            fileIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            customFilePickerContract.launch(fileIntent)
        } else {
            alertDialogHelper.showDialog(this@SupportActivity)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An interrupted request can return empty arrays, so those results are ignored before the
        // first entry is read.
        if (permissions.isEmpty() || grantResults.isEmpty()) return
        // Only the first permission entry is checked; a grant reopens the picker so the user
        // continues where they left off.
        if (permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //Permission granted
            pickAttachment()
        } else {
            val builder = AlertDialog.Builder(this)
            // Below API 23 runtime permissions do not apply, so no dialog is shown there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // When a rationale should be shown, OK asks again with request code 77; otherwise
                // the system no longer prompts, so OK leads to the app settings page instead.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    builder.setTitle("Permission Required")
                            .setMessage("Storage permission is required to upload attachments")
                            .setPositiveButton("OK") { _, _ ->
                                ActivityCompat.requestPermissions(
                                        this,
                                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                        77
                                )
                            }.setNegativeButton("CANCEL") { _, _ ->
                                utils.showSnack("Storage permission is required to upload attachments", findViewById<LinearLayout>(ViewIds.llRoot))
                            }.show()
                } else {
                    builder.setTitle("Permission Required")
                            .setMessage("Click OK to grant storage permission from settings")
                            .setPositiveButton("OK") { _, _ ->
                                val appSettingsIntent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
                                // The "package" URI with this app's package name opens this app's
                                // details page in system settings.
                                appSettingsIntent.data = Uri.fromParts("package", packageName, null)
                                startActivity(appSettingsIntent)
                            }.setNegativeButton("CANCEL") { _, _ ->
                                utils.showSnack("Storage permission is required to upload attachments", findViewById<LinearLayout>(ViewIds.llRoot))
                            }.show()
                }
            }
        }
    }

    override fun onDestroy() {
        // The cache-cleaning service is started before super.onDestroy, and the view model's
        // disposeElements runs after it.
        startService(Intent(this, DeleteCacheFilesService::class.java))
        super.onDestroy()
        supportViewModel.disposeElements()
    }
}
