/*
 * Shows stored addresses as rows with a tick image and lets the user pick at most one. The chosen
 * row index lives in selectedAddressPos. A tap updates it, reports null to the AddressSelector and
 * redraws the whole list, and the redraw of the chosen row then reports its Address. The host
 * therefore learns the new selection only through binding, not from the tap itself.
 */
package com.talnenia.marketplace.ui.address

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talnenia.connect.persistance.Address
import com.talnenia.marketplace.R

class AddressAdapter(
    val context: Context,
    val addressList: List<Address>,
    val listner: AddressSelector
) :
    RecyclerView.Adapter<AddressAdapter.ViewHolder>() {

    /**
     * Index of the selected row, or -1 when nothing is selected.
     */
    var selectedAddressPos = -1
    var lastPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_address, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return addressList.size
    }

    /**
     * Besides filling the text fields, binding the selected row calls onAddressSelected with its
     * item, so each rebind of that row reports it again.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = addressList[position]
        holder.name.text = item.name
        holder.line_one.text = item.line_1
        holder.line_two.text = item.line_2
        holder.city.text = item.city
        holder.state.text = item.state
        holder.pin.text = item.pin_code
        if (selectedAddressPos == position) {
            holder.checkBox.setBackgroundResource(com.chirm.connect.R.drawable.green_outline_box)
            holder.checkBox.setImageDrawable(context.getDrawable(com.chirm.connect.R.drawable.ic_tick))
            listner.onAddressSelected(item)
        } else {
            holder.checkBox.setBackgroundResource(com.chirm.connect.R.drawable.checked_option_outlined)
            holder.checkBox.setImageDrawable(context.getDrawable(com.chirm.connect.R.drawable.ic_white_checked))
        }
        // Tapping the selected address again clears the selection
        holder.checkBox.setOnClickListener {
            // Example: with row 2 selected, tapping row 2 sets -1 and nothing follows the null
            // report; tapping row 4 instead sets 4, and rebinding row 4 reports its address.
            selectedAddressPos = if (selectedAddressPos == position) {
                -1
            } else {
                position
            }
            // Clears the host's choice first; a new choice is reported only when the redraw binds
            // the chosen row.
            listner.onAddressSelected(null)
            notifyDataSetChanged()
        }
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvAddressName)
        val line_one: TextView = view.findViewById(R.id.tvAddressLineOne)
        val line_two: TextView = view.findViewById(R.id.tvAddressLineTwo)
        val city: TextView = view.findViewById(R.id.tvAddressLineCity)
        val state: TextView = view.findViewById(R.id.tvAddressState)
        val pin: TextView = view.findViewById(R.id.tvAddressPin)
        val checkBox: ImageView = view.findViewById(R.id.imgChecked)
    }

    /**
     * Receives the chosen Address, or null when the choice is cleared or about to be replaced.
     */
    interface AddressSelector {
        fun onAddressSelected(address: Address?)
    }


}
