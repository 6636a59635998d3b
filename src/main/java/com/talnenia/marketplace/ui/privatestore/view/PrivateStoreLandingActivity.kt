package com.talnenia.marketplace.ui.privatestore.view

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * The institute's store: its packages (PrivateStoreAllProductsActivity), which a visitor on the login screen browses too
 * and buys through the marketplace checkout.
 */
class PrivateStoreLandingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, PrivateStoreAllProductsActivity::class.java).putExtras(intent))
        finish()
    }
}
