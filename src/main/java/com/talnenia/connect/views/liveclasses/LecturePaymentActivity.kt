/*
 * Shows a lecture's name, tutor and price before payment and forwards to LectureGatewayActivity
 * when Pay is tapped. The intent must carry "lecture_detail", "lName", "lBy", "lId" and
 * "channel_name"; if any one is missing, onCreate throws.
 */
package com.talnenia.connect.views.liveclasses

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.model.liveclasses.RespCheckLiveLecture

class LecturePaymentActivity : AppCompatActivity() {
    var resp: RespCheckLiveLecture = RespCheckLiveLecture()
    var lName=""
    var lBy=""
    var lId=""
    var channelName=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lecture_payment)

        resp = intent.getSerializableExtra("lecture_detail") as RespCheckLiveLecture
        lName=intent.getStringExtra("lName")!!
        lBy=intent.getStringExtra("lBy")!!
        lId=intent.getStringExtra("lId")!!
        channelName=intent.getStringExtra("channel_name")!!

        findViewById<TextView>(ViewIds.tvLectureName).text=lName
        findViewById<TextView>(ViewIds.tvLectureBy).text="by $lBy"
        // amount is in paise and is integer-divided to whole rupees, so 49900 shows "499 /-" and
        // 49950 also shows "499 /-".
        findViewById<TextView>(ViewIds.tvAmount).text="${resp.amount!!/100} /-"
        findViewById<TextView>(ViewIds.tvToolbarHeading).text="Payment"

        findViewById<LinearLayout>(ViewIds.btToolbarBack).setOnClickListener { super.onBackPressed() }

        findViewById<TextView>(ViewIds.tvPay).setOnClickListener {
            val intent=Intent(this, LectureGatewayActivity::class.java)
            intent.putExtra("razorpayOrderId",resp.razorpayOrderId)
            // The gateway multiplies this value back by 100, so it charges whole rupees. lId is
            // passed on as the tutor fee id that is sent on success.
            intent.putExtra("Cost",resp.amount!!/100)
            intent.putExtra("tutorFeeId",lId)
            intent.putExtra("channel_name",channelName)
            startActivity(intent)
            // Finishing removes this screen, so backing out of the gateway skips the summary.
            finish()
        }

        findViewById<TextView>(ViewIds.tvDecline).setOnClickListener { super.onBackPressed() }

    }
}
