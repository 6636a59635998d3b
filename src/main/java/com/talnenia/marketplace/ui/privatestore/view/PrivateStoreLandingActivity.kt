package com.talnenia.marketplace.ui.privatestore.view

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * The institute's store: the app's store screen (views.marketplace.MarketPlaceActivity) is that store, so the
 * landing opens it, by class name as the app starts its store screens.
 */
class PrivateStoreLandingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent().setClassName(this, "com.talnenia.connect.views.marketplace.MarketPlaceActivity").putExtras(intent))
        finish()
    }
}
