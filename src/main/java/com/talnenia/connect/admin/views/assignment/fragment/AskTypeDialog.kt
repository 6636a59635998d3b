/*
 * Shows a small choice dialog and announces the choice over the default EventBus instead of
 * returning it. The image button posts an ImgEvent and the file button posts a FileEvent, and
 * subscribers to those events react.
 */
package com.talnenia.connect.admin.views.assignment.fragment

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.TextView

import com.chirm.connect.R
import com.talnenia.connect.utils.events.FileEvent
import com.talnenia.connect.utils.events.ImgEvent

import org.greenrobot.eventbus.EventBus

class AskTypeDialog {

    fun showDialog(activity: Context) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.ask_try_dialog)
        val window: Window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        val btImg = dialog.findViewById<TextView>(R.id.btImg)
        val btFile = dialog.findViewById<TextView>(R.id.btFile)
        btImg.setOnClickListener {
            // The event is posted before the dismiss. Cancelling the dialog, which
            // setCancelable(true) allows, posts nothing.
            EventBus.getDefault().post(ImgEvent());dialog.dismiss()
        }
        btFile.setOnClickListener {
            EventBus.getDefault().post(FileEvent());dialog.dismiss()
        }

    }
}
