/*
 * Lists the users that the batch view model returns for this batch when its pending-students fetch
 * is called with false, and lets the admin approve, restore or reject them. onViewCreated builds
 * one PendingStudentsInterface object that sends each adapter action, and the restore-all button,
 * to one of three call methods. Each of those posts a request made from the ids and the
 * organization stored in Prefs. When the shared response LiveData fires, it shows a toast and
 * fetches again, which triggers the list observer and redraws the screen. pendingStudentsInterface
 * must be assigned before the adapter is built, so it is set first in onViewCreated.
 */
package com.talnenia.connect.admin.views.batch.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.android.material.button.MaterialButton
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.model.batch.ReqApprovePendingStudents
import com.talnenia.connect.admin.model.batch.RespStudentsInBatch
import com.talnenia.connect.admin.views.batch.activity.PendingStudentsActivity
import com.talnenia.connect.admin.views.batch.adapter.PendingStudentAdapter
import com.talnenia.connect.admin.views.batch.viewmodel.BatchViewModel
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class RejectedStudentsFragment() : Fragment() {
    /**
     * Read from the arguments on every access. It throws if the arguments or the "batchId" entry
     * are missing.
     */
    val batchId: String get() = requireArguments().getString("batchId")!!

    /**
     * Storing the id in the arguments, not a field, lets it survive when the system recreates the
     * fragment through the no-argument constructor.
     */
    constructor(batchId: String) : this() {
        arguments = bundleOf("batchId" to batchId)
    }

    private val batchViewModel by inject<BatchViewModel>()
    private val utils by inject<Utils>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_students_rejected, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val myOrganization = Prefs.getString("my_organization", "")
        // The list observer and the restore-all click listener both capture this variable, and
        // each emission replaces it.
        var rejectedStudents = ArrayList<RespStudentsInBatch.User>()

        pendingStudentsInterface = object : PendingStudentsActivity.PendingStudentsInterface {
            override fun onApprove(userId: String) {
                callApproveRequestAPI(listOf(userId))
            }

            override fun onApproveAll(list: List<String>) {
                callApproveRequestAPI(list)
            }

            override fun onRestore(userId: String) {
                callRestoreRequestAPI(listOf(userId))
            }

            override fun onRestoreAll(list: List<String>) {
                callRestoreRequestAPI(list)
            }

            override fun onReject(userId: String) {
                callRejectRequestAPI(listOf(userId))
            }
        }

        // The fetch is started before the observer is attached. The observer then gets whatever
        // the LiveData emits, including a value it already holds.
        batchViewModel.fetchPendingStudents(false, batchId)
        batchViewModel.pendingStudentsList().observe(viewLifecycleOwner) { studentList ->

            if (studentList.users!!.isNotEmpty()) {
                rejectedStudents = studentList.users as ArrayList<RespStudentsInBatch.User>
            } else {
                rejectedStudents = ArrayList()
            }
            // The progress bar is hidden on every emission, including an empty one.
            requireView().findViewById<ProgressBar>(com.connect.talnenia.R.id.pbPending).visibility = View.GONE

            // An empty list hides the RecyclerView and shows the no-item layout in its place.
            if (rejectedStudents.isEmpty()) {
                requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvRejectedStudents).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoItemError).visibility =
                    View.VISIBLE
            } else {
                // context is null once the fragment is detached, so the adapter is null, and
                // setting it clears the RecyclerView.
                val adapter = context?.let {
                    PendingStudentAdapter(
                        rejectedStudents,
                        it,
                        1,
                        pendingStudentsInterface
                    )
                }
                requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvRejectedStudents).adapter = adapter
                requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvRejectedStudents).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoItemError).visibility =
                    View.GONE

                // The listener is replaced on every non-empty emission, so it always sends the ids
                // of the latest list. For users with ids a and b it calls onRestoreAll([a, b]),
                // which reaches callRestoreRequestAPI.
                requireView().findViewById<MaterialButton>(com.connect.talnenia.R.id.btnRestoreAll).setOnClickListener {
                    pendingStudentsInterface.onRestoreAll(
                        extractIDs(rejectedStudents)
                    )
                }
            }
        }
    }

    /**
     * removeObservers runs before observe so that repeated approvals do not stack observers and
     * show duplicate toasts. All three call methods share the same response and error LiveData, so
     * whichever method ran last owns the observers. The observers are tied to the fragment's
     * lifecycle, not to its view's.
     */
    private fun callApproveRequestAPI(ids: List<String>) {
        val requestStudent =
            ReqApprovePendingStudents(
                ids,
                Prefs.getString("my_organization", "")
            )

        batchViewModel.approvePendingRequest(requestStudent)
        batchViewModel.approvePendingStudentsResponse().removeObservers(this)
        batchViewModel.approvePendingStudentsResponse().observe(this) {
            Toast.makeText(
                context,
                it.message,
                Toast.LENGTH_SHORT
            ).show()
            // Fetching again makes the list observer from onViewCreated redraw the list without
            // the users just handled.
            batchViewModel.fetchPendingStudents(
                false,
                batchId
            )
        }
        batchViewModel.batchError().removeObservers(this)
        // The toast shows a fixed text, whatever the error holds.
        batchViewModel.batchError().observe(this) {
            utils.showError("Some error occurred")
        }
    }

    /**
     * Rejection builds the same request type as approval and shares the same response observer.
     */
    private fun callRejectRequestAPI(ids: List<String>) {
        val requestStudent =
            ReqApprovePendingStudents(
                ids,
                Prefs.getString("my_organization", "")
            )

        batchViewModel.rejectPendingRequest(requestStudent)
        batchViewModel.approvePendingStudentsResponse().removeObservers(this)
        batchViewModel.approvePendingStudentsResponse().observe(this) {
            Toast.makeText(
                context,
                it.message,
                Toast.LENGTH_SHORT
            ).show()
            batchViewModel.fetchPendingStudents(
                false,
                batchId
            )
        }
        batchViewModel.batchError().removeObservers(this)
        batchViewModel.batchError().observe(this) {
            utils.showError("Some error occurred")
        }
    }

    /**
     * Restore follows the same request and observer steps as approve and reject, but calls
     * restorePendingRequest.
     */
    private fun callRestoreRequestAPI(ids: List<String>) {
        val requestStudent =
            ReqApprovePendingStudents(
                ids,
                Prefs.getString("my_organization", "")
            )

        batchViewModel.restorePendingRequest(requestStudent)
        batchViewModel.approvePendingStudentsResponse().removeObservers(this)
        batchViewModel.approvePendingStudentsResponse().observe(this) {
            Toast.makeText(
                context,
                it.message,
                Toast.LENGTH_SHORT
            ).show()
            batchViewModel.fetchPendingStudents(
                false,
                batchId
            )
        }
        batchViewModel.batchError().removeObservers(this)
        batchViewModel.batchError().observe(this) {
            utils.showError("Some error occurred")
        }
    }


    /**
     * Assigned in onViewCreated. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var pendingStudentsInterface: PendingStudentsActivity.PendingStudentsInterface

    /**
     * Keeps the list's order. It throws if any user's nested users or _id is null.
     */
    private fun extractIDs(list: List<RespStudentsInBatch.User>): ArrayList<String> {
        val ids = ArrayList<String>()
        for (user in list) {
            ids.add(user.users?._id!!)
        }
        return ids
    }

}
