/*
 * Shows a bottom-sheet menu with the stored user's picture and name and five entries. Tapping an
 * entry sends that entry's label to a listener and then closes the sheet. The listener can only
 * arrive through the secondary constructor, and every click handler reads it. The picture and name
 * come from the Prefs keys "userImage" and "userName", and fallback values are used when a key is
 * absent.
 */
package com.talnenia.connect.ui.parent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.chirm.connect.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pixplicity.easyprefs.library.Prefs
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

public class BottomSheet() : BottomSheetDialogFragment() {

    /**
     * The secondary constructor is the only place this is set. Reading a lateinit property that
     * was never set throws, which is why onCreate checks isInitialized before any click handler
     * can run.
     */
    private lateinit var mListner:BottomSheetListner

    constructor(mListner:BottomSheetListner) : this() {
        this.mListner = mListner
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet the system recreated has no listener, so it closes itself.
        if (!::mListner.isInitialized) dismiss()
    }

    /**
     * Returning this style makes the dialog use BottomSheetDialogTheme instead of the fragment's
     * default theme.
     */
    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment returns the view and the dialog attaches it.
        val view = inflater.inflate(R.layout.bottomsheet_layout, container, false)

        // set user image
        Picasso.get().load(Prefs.getString("userImage","https://ibb.co/CnqHHkL")).into(view.findViewById<CircleImageView>(com.connect.talnenia.R.id.imgProile))

        // set user name
        view.findViewById<TextView>(com.connect.talnenia.R.id.tvName).text = Prefs.getString("userName","user")


        // Each row sends a fixed label: "Dashboard", "Quiz", "Doubts", "Practice" or "Profile".
        // The listener tells entries apart only by these strings, so renaming one changes what it
        // receives. dismiss runs after the callback, so the listener acts while the sheet is still
        // showing.
        view.findViewById<LinearLayout>(com.connect.talnenia.R.id.llDashboard).setOnClickListener {

            mListner.onButtonClicked("Dashboard")
            dismiss()


        }

        view.findViewById<LinearLayout>(com.connect.talnenia.R.id.llQuiz).setOnClickListener {

            mListner.onButtonClicked("Quiz")
            dismiss()
        }

        view.findViewById<LinearLayout>(com.connect.talnenia.R.id.llDoubts).setOnClickListener {

            mListner.onButtonClicked("Doubts")
            dismiss()
        }

        view.findViewById<LinearLayout>(com.connect.talnenia.R.id.llPractice).setOnClickListener {

            mListner.onButtonClicked("Practice")
            dismiss()
        }

        view.findViewById<LinearLayout>(com.connect.talnenia.R.id.llProfile).setOnClickListener {

            mListner.onButtonClicked("Profile")
            dismiss()
        }


        return view
    }

    /**
     * The host implements this interface and receives exactly one of the five labels per tap.
     */
    public interface BottomSheetListner{
        fun onButtonClicked(text:String)
    }

}
