/*
 * Full-screen dialog that lists up to seven feature notes, each in its own numbered row. Callers
 * pass the notes through setFeatures before showing the dialog. onCreateView copies them from the
 * arguments into list. onStart then sizes the window, reveals a row for each non-blank note and
 * makes the close button dismiss the dialog. Rows for blank notes keep the visibility the layout
 * gives them.
 */
package com.talnenia.connect.views

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds

class WhatsNewDialog : DialogFragment() {
    /**
     * Filled from the arguments in onCreateView and read by index in onStart.
     */
    var list : ArrayList<String> = ArrayList<String>()

    /** The features to list; read from the arguments when the dialog's view is made. */
    fun setFeatures(features: ArrayList<String>) {
        // Keeping the notes in arguments rather than a field lets the framework restore them when
        // it recreates the fragment.
        arguments = Bundle().apply { putSerializable("featurelist", features) }
    }

    /**
     * setFeatures must have run first; without arguments, the non-null assertion below throws.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout to use as dialog or embedded fragment
        list = arguments!!.getSerializable("featurelist") as ArrayList<String>
        Log.i("newfeaturelist",list.toString())
        return inflater.inflate(R.layout.whatsnew_layout,container,false)
    }

    override fun onStart() {
        super.onStart()
        // The local copy lets the window be reached with assertions on a single reference.
        val dialog = dialog

        // This is done in onStart because the dialog's window exists by then; MATCH_PARENT in both
        // directions makes it fill the screen.
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)

        // Indexes 0 through 6 are all read, so list needs at least seven entries, with blank
        // strings for unused rows; a shorter list throws IndexOutOfBoundsException.
        if(!list[0].isNullOrBlank()){
            requireView().findViewById<LinearLayout>(ViewIds.lOne).visibility = View.VISIBLE
            // Each number is fixed to its row, not counted over the shown rows, so a blank second
            // note makes the visible rows read "1." then "3.".
            requireView().findViewById<TextView>(ViewIds.tvCountOne).text = "1."
            requireView().findViewById<TextView>(ViewIds.tvDescOne).text = list[0]
        }
        if(!list[1].isNullOrBlank()){
            requireView().findViewById<LinearLayout>(ViewIds.lTwo).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.tvCountTwo).text = "2."
            requireView().findViewById<TextView>(ViewIds.tvDescTwo).text = list[1]
        }
        if(!list[2].isNullOrBlank()){
            requireView().findViewById<LinearLayout>(ViewIds.lThree).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.tvCountThree).text = "3."
            requireView().findViewById<TextView>(ViewIds.tvDescThree).text = list[2]
        }
        if(!list[3].isNullOrBlank()){
            requireView().findViewById<LinearLayout>(ViewIds.lFour).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.tvCountFour).text = "4."
            requireView().findViewById<TextView>(ViewIds.tvDescFour).text = list[3]
        }
        if(!list[4].isNullOrBlank()){
            requireView().findViewById<LinearLayout>(ViewIds.lFive).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.tvCountFive).text = "5."
            requireView().findViewById<TextView>(ViewIds.tvDescFive).text = list[4]
        }
        if(!list[5].isNullOrBlank()){
            requireView().findViewById<LinearLayout>(ViewIds.lSix).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.tvCountSix).text = "6."
            requireView().findViewById<TextView>(ViewIds.tvDescSix).text = list[5]
        }
        if(!list[6].isNullOrBlank()){
            requireView().findViewById<LinearLayout>(ViewIds.lSeven).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.tvCountSeven).text = "7."
            requireView().findViewById<TextView>(ViewIds.tvDescSeven).text = list[6]
        }
        // The close button only dismisses the dialog; nothing is returned to the caller.
        requireView().findViewById<RelativeLayout>(ViewIds.btClose).setOnClickListener{
            dismiss()
        }
    }
}
