/*
 * Lets an admin copy a batch under a new name. The batch id comes from the launching intent, a
 * switch toggles the public or private display text, and the create button sends a ReqCloneBatch
 * through the injected BatchViewModel. As in the announcement screen, the response, loader and
 * error observers are attached once, on the first submit with a non-blank name. A non-null
 * response shows a toast and closes the screen.
 */
package com.talnenia.connect.admin.views.batch.activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.ReqCloneBatch
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class BatchDuplicateActivity : AppCompatActivity() {


    private val batchViewModel by inject<BatchViewModel>()
    private val utils by inject<Utils>()
    /**
     * Read from the "batchID" extra, empty when missing, and sent as batch_id in the clone
     * request.
     */
    private var batchId: String = ""
    private var observersAdded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_duplicate)

        batchId = intent.getStringExtra("batchID").orEmpty()

        setupUI()
    }

    private fun setupUI() {
        val childView = findViewById<View>(ViewIds.admin_toolbar)
        val textView = childView.findViewById<TextView>(ViewIds.tvAdminToolbarHeading)
        textView.text = getString(R.string.duplicate_batch)
        childView.setOnClickListener { onBackPressed() }

        // Turning private on disables and unchecks instant approve and greys its text. Switching
        // back re-enables it in blue but leaves it unchecked, so the user must tick it again.
        findViewById<SwitchMaterial>(ViewIds.switchPrivateBatch).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<MaterialCheckBox>(ViewIds.cbInstantApprove).isEnabled = false
                findViewById<MaterialCheckBox>(ViewIds.cbInstantApprove).isChecked = false
                findViewById<MaterialCheckBox>(ViewIds.cbInstantApprove).setTextColor(getResources().getColor(R.color.admin_checkbox_deselected_color))
                findViewById<TextView>(ViewIds.tvVisibilityMessage).text =
                    getString(R.string.your_batch_is_currently_only_visible_to_you)
                // The switch label follows its own checked state.
                findViewById<SwitchMaterial>(ViewIds.switchPrivateBatch).text = getString(R.string.private_batch)
            } else {
                findViewById<MaterialCheckBox>(ViewIds.cbInstantApprove).setTextColor(getResources().getColor(R.color.mainblue))
                findViewById<MaterialCheckBox>(ViewIds.cbInstantApprove).isEnabled = true
                findViewById<TextView>(ViewIds.tvVisibilityMessage).text = getString(R.string.your_batch_is_visible_to_everyone)
                findViewById<SwitchMaterial>(ViewIds.switchPrivateBatch).text = getString(R.string.public_batch)
            }
        }


        findViewById<MaterialButton>(ViewIds.btnCreateBatch).setOnClickListener{callDuplicateBatchAPI()}
    }

    private fun callDuplicateBatchAPI(){
        val batchName = findViewById<TextInputEditText>(ViewIds.etBatchName).text.toString()
        // Only the name is checked; a blank or whitespace-only name sets a field error and sends
        // nothing.
        if(batchName.isNotBlank()){
            // The organization id is read from the "my_organization" preference and is empty if
            // unset.
            val cloneBatch = ReqCloneBatch(batch_id = batchId, title = batchName, organizationId = Prefs.getString("my_organization", ""),)
            batchViewModel.cloneBatch(cloneBatch)
            // Observers are registered after the clone call, and the flag keeps repeat taps from
            // adding duplicates.
            if (!observersAdded) {
            observersAdded = true
            batchViewModel.cloneBatchResponse.observe(this){
                it?.let {
                    Toast.makeText(this, "Batch cloned successfully", Toast.LENGTH_SHORT).show()
                    onBackPressed()
                }
            }
            // The button is not hidden before the call, so its visibility here is driven only by
            // this loader stream.
            batchViewModel.batchLoader().observe(this){
                findViewById<ProgressBar>(ViewIds.pbBatchLoader).visibility = if (it) View.VISIBLE else View.GONE
                findViewById<MaterialButton>(ViewIds.btnCreateBatch).visibility = if (it) View.GONE else View.VISIBLE
            }
            batchViewModel.batchError().observe(this){
                utils.showError(it)
            }
            }
        } else{
            findViewById<TextInputEditText>(ViewIds.etBatchName).error = "Enter Batch Name"
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Called on every destroy of this screen, after the superclass handling.
        batchViewModel.disposeElements()
    }
}
