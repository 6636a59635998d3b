/*
 * Fragment that asks its view model for old exam data when the device is online and reports
 * failures through Utils.showError. Koin supplies both the helper and the view model, and
 * disposeElements is called on the view model in onDestroy.
 */
package com.talnenia.connect.ui.oldpapers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.chirm.connect.R
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class OldPapersFragment : Fragment() {

    private val utils: Utils by inject()

    private val oldPapersViewModel: OldPapersViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_old_papers, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When the device is offline, only a toast appears, and the observers below are still
        // registered.
        if(utils.isConnectedToInternet()) {
            oldPapersViewModel.getOldExamDataFromServer()
        } else {
            Toast.makeText(context,"No internet connection", Toast.LENGTH_SHORT).show()
        }


        oldPapersViewModel.oldExamContent().observe(this, Observer {
            // Only a null value triggers the generic error; non-null content is not used here.
            it?: utils.showError("Something went wrong")
        })

        // An error message is shown only when it is non-null.
        oldPapersViewModel.oldExamContentError().observe(this, Observer {
            it?.let { utils.showError(it) }

        })
    }

    override fun onDestroy() {
        oldPapersViewModel.disposeElements()
        super.onDestroy()
    }



}
