/*
 * Shows one student's fee installments in a batch and lets an admin create, edit or delete them.
 * The student and batch ids come from the launching Intent, and onResume fetches the installments
 * and checks the bank account each time the screen returns to the foreground. Each LiveData
 * observer set up in onCreate reacts to one view-model result. For example, a successful delete
 * triggers a refetch, and the refetch result flows through installmentSuccess into setRv, which
 * rebuilds the list. Creating an installment first asks for account approval, and only an approval
 * success opens the create screen with the same ids.
 */
package com.talnenia.connect.admin.views.fees.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.card.MaterialCardView
import com.talnenia.connect.admin.model.fees.RespIndividualFees
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.fees.adapter.InstallmentsAdapter
import com.talnenia.connect.admin.views.fees.fragment.PaymentInfoBottomSheet
import com.talnenia.connect.admin.views.fees.viewmodel.AdminFeesViewModel
import com.talnenia.connect.data.route.RouteManager

import org.koin.android.ext.android.inject

class InstallmentActivity : AppCompatActivity() {

    private val routeManager: RouteManager by inject()

    private val adminFeesViewModel: AdminFeesViewModel by inject()
    var studentId = ""
    var batchId = ""
    /**
     * Set to true once the payment bottom sheet is shown and never reset here, so the sheet
     * appears at most once per activity instance even though onResume repeats the validity check.
     */
    var isShowing = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_installment)
        findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text = "Installment"
        findViewById<LinearLayout>(ViewIds.btAdminToolbarBack).setOnClickListener {
            super.onBackPressed()
        }
        // Both extras are required, because the !! throws if the launching Intent lacks either
        // one.
        studentId = intent.getStringExtra("student_id")!!
        batchId = intent.getStringExtra("batchID")!!
        // The progress bar is only turned on here, so later refetches after a delete or resume run
        // without a visible spinner.
        findViewById<ProgressBar>(ViewIds.pbInstallment).visibility = View.VISIBLE
        adminFeesViewModel.accountApprovalSuccess().observe(this, Observer {
            val intent = Intent(this, CreateInstallmentActivity::class.java)
            intent.putExtra("batchID", batchId)
            intent.putExtra("student_id", studentId)
            startActivity(intent)
        })

        adminFeesViewModel.accountApprovalError().observe(this, Observer {
            Toast.makeText(this, "Account Approval Pending !!", Toast.LENGTH_SHORT).show()
        })

        // This can fire on every resume because onResume calls bankAccountValidity each time, and
        // the isShowing flag keeps repeats from stacking sheets.
        adminFeesViewModel.bankAccountValidityError().observe(this, Observer {
            if (!isShowing) {
                val bottomSheetDialogFragment = PaymentInfoBottomSheet(object : EventListeners {
                    override fun click(pos: Int) {
                        Intent(this@InstallmentActivity,
                                AddConnectPaymentActivity::class.java)
                            .apply {
                                startActivity(this)
                            }
                    }

                })
                bottomSheetDialogFragment.show(supportFragmentManager, "Payment fragment")
                // Making the sheet non-cancellable means back presses and outside taps do not
                // dismiss it, so the user must go through its click to continue.
                bottomSheetDialogFragment.isCancelable = false
                isShowing = true
            }
        })



        adminFeesViewModel.installmentDeleteSuccess().observe(this, Observer {
            Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
            // The refetch uses the same studentId, and its result reaches setRv through the
            // installmentSuccess observer rather than being handled here.
            adminFeesViewModel.getInstallments(studentId)
        })

        findViewById<MaterialCardView>(ViewIds.cdCreateInstallment).setOnClickListener {
            adminFeesViewModel.accountApproval()
        }
        adminFeesViewModel.installmentSuccess().observe(this, Observer {
            findViewById<ProgressBar>(ViewIds.pbInstallment).visibility = View.GONE
            setRv(it)
        })

        adminFeesViewModel.feesUpdateSuccessful().observe(this, Observer {
            Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
            // A successful fee update closes this screen after the toast.
            super.onBackPressed()
        })
    }

    override fun onResume() {
        super.onResume()
        // onResume runs after onCreate has registered the observers, and it runs again on return
        // from the create, edit or payment screens, which keeps the list current.
        adminFeesViewModel.bankAccountValidity()
        adminFeesViewModel.getInstallments(studentId)
    }


    /**
     * Each call builds a new layout manager and adapter instead of updating the old ones. An empty
     * list still gets an adapter, and the placeholder is shown alongside it.
     */
    fun setRv(list: List<RespIndividualFees>) {
        if (list.isEmpty()) {
            findViewById<LinearLayout>(ViewIds.llNoInstallment).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(ViewIds.llNoInstallment).visibility = View.GONE
        }
        findViewById<RecyclerView>(ViewIds.rvCreatedInstallments).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rvCreatedInstallments).adapter =
            InstallmentsAdapter(this, list, object : DualEventListeners {
                // flag 1 deletes the installment, flag 2 opens it for editing
                override fun click(pos: Int, flag: Int) {
                    when (flag) {
                        1 -> {
                            // This reads the list captured when the adapter was built, and the !!
                            // throws if that record has no id.
                            adminFeesViewModel.deleteStudentFees(list[pos].id!!)

                        }
                        2 -> {
                            val bundle = Bundle()
                            // The whole fee record is passed as a Serializable under "feesdetails"
                            // so the edit screen gets it without another fetch.
                            bundle.putSerializable("feesdetails", list[pos])
                            routeManager.startRoute(
                                this@InstallmentActivity,
                                bundle,
                                EditInstallmentActivity::class.java
                            )
                        }

                    }
                }

            })
    }
}
