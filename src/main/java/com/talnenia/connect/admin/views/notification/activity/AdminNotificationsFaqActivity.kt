/*
 * Shows a fixed FAQ for the notification feature. onCreate wires the toolbar's back button and
 * heading, then hands getFaqs() to a FaqAdapter on the RecyclerView.
 */
package com.talnenia.connect.admin.views.notification.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.notification.FaqModel
import com.talnenia.connect.admin.views.notification.adapter.FaqAdapter

class AdminNotificationsFaqActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_notifications_faq)
        findViewById<View>(ViewIds.admin_toolbar)
            .findViewById<LinearLayout>(ViewIds.btAdminToolbarBack).setOnClickListener {
                super.onBackPressed()
            }
        findViewById<View>(ViewIds.admin_toolbar)
            .findViewById<TextView>(ViewIds.tvAdminToolbarHeading).text =
            getString(R.string.notifications_faq)
        findViewById<RecyclerView>(ViewIds.rvFaq).adapter = FaqAdapter(this, getFaqs())
    }

    /**
     * Builds a new list on each call, and the order of the adds is the order passed to the
     * adapter. Each FaqModel gets the answer text first, the "Q." question second and false third.
     */
    private fun getFaqs(): MutableList<FaqModel> {
        var faqList = mutableListOf<FaqModel>()
        faqList.add(
            FaqModel(
                "This feature is to send custom notifications to your students for various activities like Homework, Quiz, New Course Content etc.",
                "Q. What is this feature for?",
                false
            )
        )
        faqList.add(
            FaqModel(
                "● Get students to use your app more frequently\n" +
                        "● Stay on top of your students minds always so that they check out your content first",
                "Q. Why should you use this feature?",
                false
            )
        )
        faqList.add(
            FaqModel(
                "● Don’t send too many notifications in a day to the same student. Students might choose to block the notifications from their phones if that happens. And we definitely don't want that.\n" +
                        "● Add great images to your notifications. A picture is worth a thousand words after all.",
                "Q. What are some best practices?",
                false
            )
        )
        return faqList
    }
}
