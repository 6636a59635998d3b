/*
 * Collects payout bank details on a full screen. The account type comes from a two-item spinner,
 * and three text fields must be non-blank before Save calls storeBankAccount. When
 * storeBankAccountSuccess emits, a success message is shown and the screen closes. Errors from
 * feesError are shown through Utils, and onDestroy clears the view model's pending requests.
 */
package com.talnenia.connect.admin.views.fees.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.views.fees.viewmodel.AdminFeesViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

/**
 * The payout account as a full screen, reached when the account sheet is closed without saving:
 * account number, type, IFSC and beneficiary, all required.
 */
class AddConnectPaymentActivity : AppCompatActivity() {
    private val adminFeesViewModel: AdminFeesViewModel by inject()
    private val utils: Utils by inject()
    /**
     * Spinner positions index this list: position 0 sends "Saving Account" and position 1 sends
     * "Current Account" as the account type.
     */
    private val accountTypes = listOf("Saving Account", "Current Account")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.payment_bottom_sheet_layout)
        val spinner = findViewById<Spinner>(ViewIds.spAccountType)
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, accountTypes)
        findViewById<ImageView>(ViewIds.imgClose).setOnClickListener { finish() }
        findViewById<TextView>(ViewIds.tvSave).setOnClickListener {
            // Order matters here: fields[0] is the account number, fields[1] the IFSC and
            // fields[2] the beneficiary. This matches storeBankAccount's parameter order, with the
            // account type inserted second.
            val fields = listOf(ViewIds.etAccountNumber, ViewIds.etIfsc, ViewIds.etBeneficiary).map { findViewById<EditText>(it) }
            // Only the first blank field gets the error mark. Whitespace counts as blank, so a
            // field holding only spaces also stops the save.
            val empty = fields.firstOrNull { it.text.isBlank() }
            if (empty != null) {
                empty.error = "Mandatory"
            } else {
                adminFeesViewModel.storeBankAccount(fields[0].text.toString(), accountTypes[spinner.selectedItemPosition],
                    fields[1].text.toString(), fields[2].text.toString())
            }
        }
        adminFeesViewModel.storeBankAccountSuccess().observe(this) {
            utils.showMessage("Bank Details Added Successfully")
            finish()
        }
        adminFeesViewModel.feesError().observe(this) { utils.showError(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        adminFeesViewModel.disposeElements()
    }
}
