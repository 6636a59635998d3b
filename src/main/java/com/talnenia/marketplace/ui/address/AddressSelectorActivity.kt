/*
 * Lets the user choose a delivery address for one product and then opens
 * MarketplacePaymentActivity with the product name, id and address. The product extras are read in
 * onCreate. The list is built from AddressDao in setupViews, which onResume runs again so
 * addresses saved in AddAddressActivity appear on return. The adapter's callback writes
 * selectedAddress, and the proceed button only moves on when it is set.
 */
package com.talnenia.marketplace.ui.address

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.talnenia.connect.persistance.Address
import com.talnenia.connect.persistance.dao.AddressDao
import com.talnenia.marketplace.R
import com.talnenia.marketplace.ui.cart.MarketplacePaymentActivity

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_address_selector.*

import org.koin.android.ext.android.inject

class AddressSelectorActivity : AppCompatActivity() {

    /**
     * Set only through the adapter callback; null means no row is chosen.
     */
    private var selectedAddress: Address? = null
    val addressDatabase: AddressDao by inject()


    var productId = ""
    private var productName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_selector)
        if (intent != null) {
            // The !! throws if either extra is absent; the id is read under "productid" and passed
            // on under "ProductId".
            productName = intent.getStringExtra("ProductName")!!
            productId = intent.getStringExtra("productid")!!
        }
        setupViews()
    }

    private fun setupViews() {
        toolbar_addressSelection.findViewById<TextView>(R.id.tvMarketPlaceToolbarHeading).text = "Address"
        toolbar_addressSelection.findViewById<ImageView>(R.id.button_back_toolbar).setOnClickListener { onBackPressed() }
        btAddAddress.setOnClickListener {
            startActivity(Intent(this, AddAddressActivity::class.java))
        }

        // A new adapter is made on each call, so its selection starts at -1.
        rvAddresses.layoutManager = LinearLayoutManager(this)
        rvAddresses.adapter =
            AddressAdapter(this, getAllAddress(), object : AddressAdapter.AddressSelector {
                override fun onAddressSelected(address: Address?) {
                    selectedAddress = address
                }
            })
        btProceedPayment.setOnClickListener {
            if (selectedAddress != null) {
                val intent = Intent(this, MarketplacePaymentActivity::class.java)
                intent.putExtra("ProductName", productName)
                intent.putExtra("ProductId", productId)
                // The cast requires Address to implement Serializable, or it throws
                // ClassCastException.
                intent.putExtra("Address", selectedAddress as Serializable)
                startActivity(intent)
                // Finishing removes this screen from the back stack, so going back from payment
                // does not return here.
                finish()
            } else
                Toast.makeText(
                    this,
                    "Please select an address",
                    Toast.LENGTH_SHORT
                ).show()
        }
    }

    private fun getAllAddress(): List<Address> {
        return addressDatabase.getAllAddress()
    }

    override fun onResume() {
        super.onResume()
        // Cleared because setupViews below replaces the adapter, whose selection restarts empty;
        // on first start this runs right after onCreate's own setupViews call.
        selectedAddress = null
        setupViews()
    }
}
