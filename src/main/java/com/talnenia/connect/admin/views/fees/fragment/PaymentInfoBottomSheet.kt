/*
 * A bottom sheet that collects bank details (account number, IFSC, beneficiary and an account type
 * from a two-item spinner) and hands them to the injected AdminFeesViewModel. The Save click
 * checks the three text fields and, when all hold text, calls storeBankAccount. The sheet then
 * reacts through LiveData observers. Success shows a toast and closes the sheet, while feesError
 * and accountApprovalError only show toasts. The listener must be supplied through the secondary
 * constructor before the sheet is shown, because the close icon calls it.
 */
package com.talnenia.connect.admin.views.fees.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.fees.viewmodel.AdminFeesViewModel
import org.koin.android.ext.android.inject

class PaymentInfoBottomSheet() : RoundedBottomSheetDialogFragment() {

    /**
     * Set only by the secondary constructor; the close button calls click(1) on it.
     */
    lateinit var mListener: EventListeners

    constructor(
        mListener: EventListeners,
    ) : this() {
        this.mListener = mListener
    }

    /**
     * Resolved lazily by Koin on first access, which here is inside onViewCreated.
     */
    private val adminFeesViewModel: AdminFeesViewModel by inject()
    var accountTypeAdapter: ArrayAdapter<String>? = null
    /**
     * Holds the label last picked in the spinner and is passed unchanged as the account type to
     * storeBankAccount.
     */
    var accountType: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet created through the no-argument constructor, as the framework does when it
        // recreates fragments, has no listener. It closes itself instead of staying open with an
        // uninitialized mListener.
        if (!::mListener.isInitialized) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.payment_bottom_sheet_layout, container, false)

        //handling the keyboard
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)


        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order here sets the spinner positions, and onItemSelected reads this same list by
        // position.
        val accountTypeList = ArrayList<String>()
        accountTypeList.add("Saving Account")
        accountTypeList.add("Current Account")

        accountTypeAdapter =
            context?.let { ArrayAdapter(it, android.R.layout.simple_spinner_item, accountTypeList) }
        accountTypeAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        //setting up adapter for account type
        requireView().findViewById<Spinner>(ViewIds.spAccountType).adapter =
            accountTypeAdapter

        requireView().findViewById<Spinner>(ViewIds.spAccountType).onItemSelectedListener =
            object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Position maps straight onto the list, e.g. position 1 gives "Current
                    // Account".
                    accountType = accountTypeList[position]
                    // Child 0 of the spinner is the view showing the current choice; its text is
                    // set to 12sp each time the selection changes.
                    val selectedView = parent?.getChildAt(0)
                    val textView = selectedView as? TextView
                    textView?.textSize = 12f
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }


        //account approval state
        adminFeesViewModel.accountApprovalSuccess().observe(this) {}
        // Shows the same toast whatever value the error stream carries.
        adminFeesViewModel.accountApprovalError().observe(this) { success ->
            Toast.makeText(context, "Account Approval Pending !!", Toast.LENGTH_SHORT).show()
        }

        //add bank account listener
        requireView().findViewById<TextView>(ViewIds.tvSave).setOnClickListener {

            // Checks run in order: account number, then IFSC, then beneficiary. Only the first
            // blank field gets an error, and isBlank treats whitespace-only input as empty. Values
            // are sent untrimmed.
            if (!requireView().findViewById<EditText>(ViewIds.etAccountNumber).text.isBlank()) {
                if (!requireView().findViewById<EditText>(ViewIds.etIfsc).text.isBlank()) {
                    if (!requireView().findViewById<EditText>(ViewIds.etBeneficiary).text.isBlank()) {
                        adminFeesViewModel.storeBankAccount(
                            requireView().findViewById<EditText>(ViewIds.etAccountNumber).text.toString(),
                            accountType,
                            requireView().findViewById<EditText>(ViewIds.etIfsc).text.toString(),
                            requireView().findViewById<EditText>(ViewIds.etBeneficiary).text.toString()
                        )
                    } else {
                        requireView().findViewById<EditText>(ViewIds.etBeneficiary).error =
                            "Mandatory"
                    }

                } else {
                    requireView().findViewById<EditText>(ViewIds.etIfsc).error = "Mandatory"
                }
            } else {
                requireView().findViewById<EditText>(ViewIds.etAccountNumber).error = "Madatory"
            }
        }

        // The only path that closes the sheet after saving; a failed save leaves it open for
        // correction.
        adminFeesViewModel.storeBankAccountSuccess().observe(this) { success ->
            Toast.makeText(context, "Bank Details Added Successfully", Toast.LENGTH_SHORT).show()
            dismiss()
        }

        adminFeesViewModel.feesError().observe(this) { success ->
            Toast.makeText(context, "Error Adding Bank Details", Toast.LENGTH_SHORT).show()
        }


        requireView().findViewById<ImageView>(ViewIds.imgClose).setOnClickListener {
            // Tells the caller the sheet was closed by the user, passing 1, before dismissing.
            mListener.click(1)
            dismiss()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Runs when the fragment is destroyed, including after a successful save dismisses it.
        adminFeesViewModel.disposeElements()
    }


}
