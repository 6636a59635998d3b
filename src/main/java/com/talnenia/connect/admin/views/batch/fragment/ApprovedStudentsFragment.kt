/*
 * Shows a batch's pending students and lets the admin approve, restore or reject them, then
 * reloads the list after each action. The view model's pending-students LiveData drives the
 * screen: each emission hides the progress bar and then shows either the empty-state layout or a
 * new adapter with the approve-all button. Row actions go through pendingStudentsInterface to one
 * of three request helpers. Each helper sends the user ids with the stored organization value and
 * observes the shared response and error LiveData again. A response shows its message and fetches
 * the list again, which emits and redraws the screen.
 */
package com.talnenia.connect.admin.views.batch.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.ReqApprovePendingStudents
import com.talnenia.connect.admin.model.batch.RespStudentsInBatch
import com.talnenia.connect.admin.views.batch.activity.PendingStudentsActivity
import com.talnenia.connect.admin.views.batch.adapter.PendingStudentAdapter
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

/**
 * The no-argument constructor is what the framework calls when it recreates the fragment; the
 * batch id survives because it is kept in the arguments bundle, not in a field.
 */
class ApprovedStudentsFragment():Fragment() {
    /**
     * Read from the arguments on every access; throws if the fragment was created without a
     * batchId argument.
     */
    val batchId:String get() = requireArguments().getString("batchId")!!

    constructor(batchId:String):this() {
        arguments = bundleOf("batchId" to batchId)
    }

    private val batchViewModel:BatchViewModel by inject()
    private val utils:Utils by inject()
    /**
     * Assigned in onViewCreated, so reading it before the view is created throws.
     */
    lateinit var pendingStudentsInterface: PendingStudentsActivity.PendingStudentsInterface

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_students_approved, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Prefs.getString("my_organization", "")
        var pendingStudents:ArrayList<RespStudentsInBatch.User> = ArrayList()

        // This one object is given to every adapter built below, so every row action comes back to
        // the request helpers in this class.
        pendingStudentsInterface=object : PendingStudentsActivity.PendingStudentsInterface {
            override fun onApprove(userId: String) {
                // call api to approve request
                callApproveRequestAPI(listOf(userId))
            }

            override fun onApproveAll(list: List<String>) {
                // call api to approve all requests
                callApproveRequestAPI(list)
            }

            override fun onRestore(userId: String) {
                // call api to restore request
                callRestoreRequestAPI(listOf(userId))
            }
            override fun onRestoreAll(list: List<String>) {
                // call api to restore all requests
                callRestoreRequestAPI(list)
            }

            // Reject reports through approvePendingStudentsResponse, the same as approve, so it
            // also shows the message and reloads the list.
            override fun onReject(userId: String) {
                callRejectRequestAPI(listOf(userId))
            }
        }

        // Every fetch in this class passes true; the view model decides what that flag means.
        batchViewModel.fetchPendingStudents(true, batchId)
        // Observed with viewLifecycleOwner, so the observer is removed when the view is destroyed.
        batchViewModel.pendingStudentsList().observe(viewLifecycleOwner){
            // Each response replaces the list, so approving the last student empties it; a null
            // users field throws here.
            pendingStudents=ArrayList(it.users!!.filterNotNull())
            requireView().findViewById<ProgressBar>(ViewIds.pbPending).visibility=View.GONE
            if (pendingStudents.isEmpty()){
                requireView().findViewById<RecyclerView>(ViewIds.rvApprovedStudents).visibility=View.GONE
                requireView().findViewById<LinearLayout>(ViewIds.llNoItemError).visibility=View.VISIBLE
            }else{
                // A new adapter is built for each emission; if the fragment has no context, the
                // adapter is null and the list shows nothing.
                val adapter= context?.let { it1 -> PendingStudentAdapter(pendingStudents,it1,0,pendingStudentsInterface) }
                requireView().findViewById<RecyclerView>(ViewIds.rvApprovedStudents).adapter=adapter
                requireView().findViewById<RecyclerView>(ViewIds.rvApprovedStudents).visibility=View.VISIBLE
                requireView().findViewById<LinearLayout>(ViewIds.llNoItemError).visibility=View.GONE
                // The listener is set again on each emission, and the lambda reads the reassigned
                // pendingStudents variable, so a tap sends the ids from the latest response.
                requireView().findViewById<MaterialButton>(ViewIds.btnApproveAll).setOnClickListener{
                    pendingStudentsInterface.onApproveAll(extractIDs(pendingStudents))
                }
            }

        }
    }

    private fun callApproveRequestAPI(list: List<String>) {
        val requestStudent= ReqApprovePendingStudents(list,Prefs.getString("my_organization",""))
        batchViewModel.approvePendingRequest(requestStudent)
        // Removing the old observers first keeps only one observer per LiveData. Without this
        // step, three approvals would leave three observers, and one response would show three
        // messages and start three fetches.
        batchViewModel.approvePendingStudentsResponse().removeObservers(this)
        batchViewModel.approvePendingStudentsResponse().observe(this){
            Toast.makeText(context,it.message,Toast.LENGTH_SHORT).show()
            batchViewModel.fetchPendingStudents(true,batchId)
        }
        batchViewModel.batchError().removeObservers(this)
        batchViewModel.batchError().observe(this){
            // The message is always the same; the emitted error value is not used.
            utils.showError("Some error occurred")
        }
    }

    private fun callRejectRequestAPI(list: List<String>) {
        val requestStudent= ReqApprovePendingStudents(list,Prefs.getString("my_organization",""))
        // A reject request has the same shape as an approve request: the user ids plus the
        // organization value.
        batchViewModel.rejectPendingRequest(requestStudent)
        batchViewModel.approvePendingStudentsResponse().removeObservers(this)
        batchViewModel.approvePendingStudentsResponse().observe(this){
            Toast.makeText(context,it.message,Toast.LENGTH_SHORT).show()
            batchViewModel.fetchPendingStudents(true,batchId)
        }
        batchViewModel.batchError().removeObservers(this)
        batchViewModel.batchError().observe(this){
            utils.showError("Some error occurred")
        }
    }

    private fun callRestoreRequestAPI(list: List<String>) {
        val requestStudent= ReqApprovePendingStudents(list,Prefs.getString("my_organization",""))
        batchViewModel.restorePendingRequest(requestStudent)
        batchViewModel.approvePendingStudentsResponse().removeObservers(this)
        batchViewModel.approvePendingStudentsResponse().observe(this){
            Toast.makeText(context,it.message,Toast.LENGTH_SHORT).show()
            batchViewModel.fetchPendingStudents(true,batchId)
        }
        batchViewModel.batchError().removeObservers(this)
        batchViewModel.batchError().observe(this){
            utils.showError("Some error occurred")
        }
    }

    /**
     * Collects the nested user ids in list order, so rows with ids a and b give [a, b]; throws if
     * any row's nested users or id is null.
     */
    private fun extractIDs(list: List<RespStudentsInBatch.User>): ArrayList<String> {
        val pendingStudentsId=java.util.ArrayList<String>()
        for (user in list){
            pendingStudentsId.add(user.users?._id!!)
        }
        return pendingStudentsId
    }
}
