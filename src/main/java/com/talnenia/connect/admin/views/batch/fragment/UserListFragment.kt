/*
 * Shows a batch's students or faculty, as passed in through arguments, with a search box that
 * filters by name. newInstance packs the type, the list and the batch id into a Bundle, and
 * onCreate unpacks them into fields. onViewCreated sets the search hint and draws the initial
 * list. The text watcher then rebuilds filteredList on each change and hands it to setupRV, which
 * makes a new adapter or shows the no-item layout.
 */
package com.talnenia.connect.admin.views.batch.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.android.material.textfield.TextInputEditText
import com.talnenia.connect.admin.model.batch.RespStudentsInBatch
import com.talnenia.connect.admin.views.batch.adapter.StudentsAdapter

/**
 * Use the [UserListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class UserListFragment : Fragment() {
    private var userType: String? = null
    private var userList: ArrayList<RespStudentsInBatch.User>? = null
    private var batchId: String? = null
    private var filteredList = ArrayList<RespStudentsInBatch.User>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, all three fields stay null.
        arguments?.let {
            userType = it.getString(ARG_USER_TYPE)
            userList = it.getParcelableArrayList(ARG_USER_LIST)
            batchId = it.getString(ARG_BATCH_ID)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only TYPE_FACULTY changes the hint; any other type keeps the layout's hint.
        if(userType == TYPE_FACULTY){
            requireView().findViewById<TextInputEditText>(com.connect.talnenia.R.id.etSearchStudents).hint =
                "Search for faculty"
        }
        // A null or empty initial list skips setupRV, so the layout's default visibility stays
        // until the user types.
        userList?.let {
            if(it.isNotEmpty()){
                setupRV(it)
            }
        }

        // user search query
        requireView().findViewById<TextInputEditText>(com.connect.talnenia.R.id.etSearchStudents)
            .addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A fresh list is made on each text change, so matches from the previous query
                // never carry over.
                filteredList = ArrayList()
                if (s == null || s.isBlank()) {
                    // A blank query shows the full list. filteredList then refers to the userList
                    // object itself, not a copy.
                    filteredList = userList!!
                    setupRV(filteredList)
                } else {
                    for (user in userList!!) {
                        // The match is a case-insensitive substring test; for example, "an"
                        // matches "Anita" and "Rohan". Each user's name must be non-null or the !!
                        // throws.
                        if (user.users?.name!!.lowercase()
                                .contains(s.toString().lowercase())
                        ) {
                            filteredList.add(user)
                        }
                    }
                    setupRV(filteredList)
                }
            }
        })
    }

    /**
     * A new adapter is built on every call, including on every keystroke.
     */
    private fun setupRV(list: List<RespStudentsInBatch.User>) {
        if (list.isEmpty()) {
            requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoItemError).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvStudents).visibility = View.GONE
        } else {
            val adapter =
                StudentsAdapter(
                    list,
                    requireContext(),
                    batchId!!,
                    "batch",
                    if (userType.equals(TYPE_STUDENT)) 1 else 3,
                )
            requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvStudents).adapter = adapter
            requireView().findViewById<RecyclerView>(com.connect.talnenia.R.id.rvStudents).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.llNoItemError).visibility = View.GONE
        }
    }


    companion object {
        private const val ARG_USER_TYPE = "user_type"
        private const val ARG_USER_LIST = "user_list"
        private const val ARG_BATCH_ID = "batch_id"
        const val TYPE_STUDENT = "student"
        const val TYPE_FACULTY = "faculty"

        @JvmStatic
        fun newInstance(userType: String, userList: ArrayList<RespStudentsInBatch.User>, batchId: String) =
            UserListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_USER_TYPE, userType)
                    putParcelableArrayList(ARG_USER_LIST, userList)
                    putString(ARG_BATCH_ID, batchId)
                }
            }
    }
}
