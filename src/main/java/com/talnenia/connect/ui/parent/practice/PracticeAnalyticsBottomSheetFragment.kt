/*
 * Shows a bottom sheet that summarises a practice run from the correct and incorrect counts held
 * in Constants. onCreateView only inflates the layout, and onViewCreated does the rest: it works
 * out the correct-answer percentage, fills the ring chart and the percentage label, colours the
 * label by band, and then writes the three raw counts. The percentage work sits in a try block, so
 * a failure there is printed and the counts are still shown.
 */
package com.talnenia.connect.ui.parent.practice

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.timqi.sectorprogressview.ColorfulRingProgressView
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.utils.Constants
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class PracticeAnalyticsBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Declared as an instance member rather than on a companion object, so it needs an existing
     * fragment and simply returns a new one with no arguments.
     */
    fun newInstance(): PracticeAnalyticsBottomSheetFragment {

        return PracticeAnalyticsBottomSheetFragment()


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.fragment_bottom_sheet_analytics,
            container, false
        )
        return view
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val correctQuestiosn = Constants.RIGHT_COUNT
        val incorrrectQuestions = Constants.INCORRECT_COUNT

        try {

            val total_attempted = correctQuestiosn + incorrrectQuestions // to get total questions attampted
            // Uses Double division through fDiv; for 7 correct and 3 incorrect this is 7.0 / 10 *
            // 100 = 70.0.
            val percentage = (correctQuestiosn.fDiv(total_attempted) * 100).toDouble()
            requireView().findViewById<ColorfulRingProgressView>(ViewIds.percentChart)
                .setPercent(roundOffDecimal(percentage).toFloat())
            requireView().findViewById<TextView>(ViewIds.tvPercent)
                .setText(roundOffDecimal(percentage).toInt().toString())

            // Bands use the rounded value truncated to Int, so 75.9 becomes 75 and falls in the
            // middle band; only 76 and up get the first colour, 51 to 75 the second, and
            // everything lower the third.
            if (roundOffDecimal(percentage).toInt() > 75) {

                requireView().findViewById<TextView>(ViewIds.tvPercent)
                    .setTextColor(Color.parseColor("#44f0a0"))


            } else if (roundOffDecimal(percentage).toInt() in 51..75) {

                requireView().findViewById<TextView>(ViewIds.tvPercent)
                    .setTextColor(Color.parseColor("#ffc848"))


            } else {

                requireView().findViewById<TextView>(ViewIds.tvPercent)
                    .setTextColor(Color.parseColor("#ff7e62"))

            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }


        // Computed again here because the earlier total is scoped to the try block.
        val total_attempted = correctQuestiosn + incorrrectQuestions // to get total questions attampted

        requireView().findViewById<RegularTextView>(ViewIds.correct_count)
            .setText(correctQuestiosn.toString())
        requireView().findViewById<RegularTextView>(ViewIds.incorrect_count)
            .setText(incorrrectQuestions.toString())
        requireView().findViewById<RegularTextView>(ViewIds.attempted_count)
            .setText(total_attempted.toString())

    }

    private fun roundOffDecimal(number: Double): Double {
        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.ROOT))
        df.roundingMode = RoundingMode.CEILING
        return df.format(number).toDouble()
    }

    private infix fun Int.fDiv(num: Int) = this.toDouble() / num

}
