/*
 * Shows one event's title, type, description and joining link, read once from string extras on the
 * launching intent. Any missing extra leaves its field as an empty string. The link row is hidden
 * unless the link has non-whitespace text, so the "Join url:-" prefix never appears alone.
 */
package com.talnenia.connect.views.events

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.chirm.connect.R

class EventDetailsActivity : AppCompatActivity() {

    var title = ""
    var type = ""
    var desc = ""
    var joiningLink = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_details)

        // Each extra is copied only when present, so a missing key keeps the empty-string default
        // set on the field.
        if(intent.getStringExtra("title")!=null)
            title = intent.getStringExtra("title")!!
        if(intent.getStringExtra("type")!=null)
            type = intent.getStringExtra("type")!!
        if(intent.getStringExtra("desc")!=null)
            desc = intent.getStringExtra("desc")!!
        if(intent.getStringExtra("joininglink")!=null)
            joiningLink = intent.getStringExtra("joininglink")!!

        findViewById<TextView>(com.connect.talnenia.R.id.tvToolbarHeading).setText("Event Detail")
        findViewById<LinearLayout>(com.connect.talnenia.R.id.btToolbarBack).setOnClickListener {
            super.onBackPressed()
        }

        findViewById<TextView>(com.connect.talnenia.R.id.tvEventTitle).setText(title)
        findViewById<TextView>(com.connect.talnenia.R.id.tvEventType).setText(type)
        findViewById<TextView>(com.connect.talnenia.R.id.tvEventDesc).setText(desc)
        // Whitespace-only text counts as blank: "  " hides the link row, while "abc" shows "Join
        // url:- abc".
        if(joiningLink!=null){
            if(joiningLink.isNotBlank())
                findViewById<TextView>(com.connect.talnenia.R.id.tvJoiningLink).setText("Join url:- ${joiningLink}")
            else
                findViewById<TextView>(com.connect.talnenia.R.id.tvJoiningLink).visibility = View.GONE
        }
        else
            findViewById<TextView>(com.connect.talnenia.R.id.tvJoiningLink).visibility = View.GONE



    }
}
