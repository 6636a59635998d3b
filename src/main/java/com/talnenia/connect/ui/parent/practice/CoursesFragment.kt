/*
 * Shows one course in a card, with its name, description, image and a completion percentage drawn
 * both as a progress bar and as text. The course arrives as a Serializable argument under the key
 * "hack", which newInstance stores, so the fragment must be created through newInstance before its
 * view is built. Tapping the image opens FullCourseActivity with the course id and name.
 * getCardViewFrom offers the card view to Rx subscribers.
 */
package com.talnenia.connect.ui.parent.practice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.customviews.BoldTextView
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.courses.Courses
import com.talnenia.connect.ui.parent.practice.fullcourse.FullCourseActivity
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.Utils
import io.reactivex.Observable
import org.koin.android.ext.android.inject

class CoursesFragment : Fragment() {

    private lateinit var courses: Courses
    private val imageHelper: ImageHelper by inject()
    private val utils: Utils by inject()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_courses, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Raises the card's maximum elevation to five times its current elevation, so a 4dp card
        // may rise to 20dp.
        requireView().findViewById<CardView>(ViewIds.cardViewMy).maxCardElevation =
            requireView().findViewById<CardView>(ViewIds.cardViewMy).cardElevation * 5

        // Throws if the fragment has no arguments or the "hack" entry is not a Courses.
        courses = arguments!!.getSerializable("hack") as Courses
        requireView().findViewById<BoldTextView>(ViewIds.subjectName).text = courses.courseName
        requireView().findViewById<RegularTextView>(ViewIds.descTextView).text = courses.desc
        imageHelper.loadImage(
            requireView().findViewById(ViewIds.courseImageView),
            courses.imageUrl
        )
        requireView().findViewById<ProgressBar>(ViewIds.item_practice_view_subject_pb_completed)
            .progress = courses.percentage
        // A percentage of 75 is shown as "75 %".
        requireView().findViewById<RegularTextView>(ViewIds.valuePercentage).text =
            courses.percentage.toString() + " %"

        requireView().findViewById<ImageView>(ViewIds.courseImageView)
            .setOnClickListener {
                // FullCourseActivity is started with the keys "_id" and "name".
                var bundle = Bundle()
                bundle.putString("_id", courses.id)
                bundle.putString("name", courses.courseName)
                utils.startNewActivity(context!!, bundle, FullCourseActivity::class.java)
            }
    }

    /**
     * Emits the card view once and then completes. The lookup runs again for each subscriber, so
     * it needs the fragment's view to exist by then.
     */
    fun getCardViewFrom(): Observable<CardView> {
        return Observable.create<CardView> {
            var view = requireView().findViewById<CardView>(ViewIds.cardViewMy)
            if (view == null) {
                getCardViewFrom()
                return@create
            }
            it.onNext(view)
            it.onComplete()

        }
    }

    companion object {
        /**
         * The key "hack" must match the key read in onViewCreated.
         */
        fun newInstance(hackModel: Courses): CoursesFragment {
            val fragment = CoursesFragment()
            val args = Bundle()
            args.putSerializable("hack", hackModel)
            fragment.arguments = args
            return fragment
        }
    }
}
