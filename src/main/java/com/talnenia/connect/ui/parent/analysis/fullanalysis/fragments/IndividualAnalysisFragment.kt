/*
 * Lists the attempt's questions from the DetailedAnalysis stored in Hawk under
 * "current_user_response"; the fragment makes no request of its own. The layout is inflated in
 * onCreateView and filled in onViewCreated. A tapped question is passed to HolderActivity as the
 * "que" extra.
 */
package com.talnenia.connect.ui.parent.analysis.fullanalysis.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.orhanobut.hawk.Hawk
import com.talnenia.connect.data.model.analysis.DetailedAnalysis
import com.talnenia.connect.ui.parent.analysis.fragments.HolderActivity
import com.talnenia.connect.ui.parent.analysis.fullanalysis.adapters.IndividualAdapter

/**
 * The "all questions" tab of the detailed analysis: every question of the attempt that DetailedAnalysisActivity stored
 * under "current_user_response", with its time and result; a tap opens the question's review.
 */
class IndividualAnalysisFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_individual_analysis, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If nothing is stored under the key, the method returns early and the list gets no
        // adapter, so it stays empty.
        val analysis = Hawk.get<DetailedAnalysis>("current_user_response") ?: return
        view.findViewById<RecyclerView>(ViewIds.rvIndividualQuestions).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The click lambda receives the tapped question and puts it in the intent under "que",
            // so its type must be one that Intent.putExtra accepts.
            adapter = IndividualAdapter(analysis.questions) {
                startActivity(Intent(requireContext(), HolderActivity::class.java).putExtra("que", it))
            }
        }
    }
}
