/*
 * Bottom sheet where a user types an answer to a doubt, optionally attaches an image, and submits.
 * The doubt id comes in through the arguments set by newInstance. The image value is read from
 * Prefs under "UploadedImage" at submit time. Image picking is requested by posting ImageEvent,
 * and a BitmapEvent reply fills the preview. The fragment is subscribed to EventBus only between
 * onStart and onStop. When the view model reports the posted answer, the sheet posts
 * AllDoubtsEvent, closes, and shows the returned message.
 */
package com.talnenia.connect.ui.parent.doubts.answerdoubt.answersheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.ui.parent.doubts.askdoubts.AskDoubtViewModel
import com.talnenia.connect.utils.AlertDialogHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.AllDoubtsEvent
import com.talnenia.connect.utils.events.BitmapEvent
import com.talnenia.connect.utils.events.ImageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

class AnswerSheetFragment : BottomSheetDialogFragment() {

    private val utils: Utils by inject()
    private val alertDialogHelper: AlertDialogHelper by inject()
    /**
     * Prefs key whose stored value is sent as the answer's image. If nothing is stored, an empty
     * string is sent.
     */
    private val uploadedImage = "UploadedImage"

    private val askDoubtViewModel: AskDoubtViewModel by inject<AskDoubtViewModel>()

    /**
     * Used both as the argument key and as the request body's field name for the doubt id.
     */
    private val doubtId = "doubtId"
    /**
     * Instance method that builds a separate fragment, so the caller needs an existing instance to
     * call it. The message is stored as the doubt id that the submit handler later requires.
     */
    fun newInstance(message: String): AnswerSheetFragment {
        val f = AnswerSheetFragment()
        // Supply message to input as an argument.
        val args = Bundle()
        args.putString(doubtId, message)
        f.arguments = args
        return f
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet_answer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(ViewIds.submit_answer).typeface = utils.getRegularFont()
        requireView().findViewById<EditText>(ViewIds.desc_edit_text).typeface = utils.getRegularFont()
        requireView().findViewById<Button>(ViewIds.add_image).typeface = utils.getRegularFont()

        //request for image
        requireView().findViewById<Button>(ViewIds.add_image).setOnClickListener {
            // Without permission, a dialog is shown instead. With it, ImageEvent is posted for
            // whichever subscriber picks the image.
            if (utils.checkPermission()) {
                EventBus.getDefault().post(ImageEvent())
            } else {
                alertDialogHelper.showDialog(activity as AppCompatActivity)
            }
        }

        //for answer sheet
        askDoubtViewModel.postAnswerResponse().observe(this, Observer { data ->
            EventBus.getDefault().post(AllDoubtsEvent())
            dismiss()
            // The response is forced non-null, so a null emission throws after the sheet has
            // already been dismissed.
            utils.showMessage(data!!)
        })


        requireView().findViewById<Button>(ViewIds.submit_answer).setOnClickListener {
            // The body has three fields: the typed text, which may be empty; the stored image
            // value; and the doubt id. Reading the id throws if the sheet was created without
            // arguments or without a doubt id.
            val body = HashMap<String, String>()
            body["solution"] = requireView().findViewById<EditText>(ViewIds.desc_edit_text).text.toString()
            body["image"] = Prefs.getString(uploadedImage, "")
            body[doubtId] = requireArguments().getString(doubtId)!!
            askDoubtViewModel.postAnswerToDoubt(body)
        }
    }

    override fun onStart() {
        super.onStart()
        // Because the fragment is registered only while started, a BitmapEvent posted while the
        // sheet is stopped does not reach it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so the preview bitmap can be set on the view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BitmapEvent) {
        requireView().findViewById<ImageView>(ViewIds.added_image).setImageBitmap(event.bitmap)
    }
}
