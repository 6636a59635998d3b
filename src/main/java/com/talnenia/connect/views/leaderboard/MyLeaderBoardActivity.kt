/*
 * Shows the leaderboard screen by inflating its layout when the activity is created, and does
 * nothing beyond that.
 */
package com.talnenia.connect.views.leaderboard

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R

class MyLeaderBoardActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_leader_board)
    }


}
