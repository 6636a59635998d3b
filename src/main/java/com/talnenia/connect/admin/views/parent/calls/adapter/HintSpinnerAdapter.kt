/*
 * Spinner adapter that shows a hint text as the first entry, ahead of the supplied items. Position
 * 0 always gets a freshly built hint view, and every other position maps to the item one place
 * earlier, which is why the count is one more than the list size.
 */
package com.talnenia.connect.admin.views.parent.calls.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.chirm.connect.R

class HintSpinnerAdapter(
    context: Context,
    items: List<String>,
    private val hintText: String
) : ArrayAdapter<String>(context, R.layout.spinner_hint_adapter, items) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // In the open dropdown the hint row is built with zero height, so it takes no visible
        // space in the list.
        return if (position == 0) initialSelection(true)
        else getCustomView(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return if (position == 0) initialSelection(false)
        else getCustomView(position, convertView, parent)
    }

    /**
     * One extra slot for the hint at position 0; with three items the spinner reports four.
     */
    override fun getCount() = super.getCount() + 1

    // Set initial text
    private fun initialSelection(dropdown: Boolean): View {
        val view = TextView(context)
        view.text = hintText
        view.setPadding(16, 12, 16, 12)
        view.typeface = ResourcesCompat.getFont(context, R.font.intermedium)

        // Collapse the view for a dropdown
        if (dropdown) view.height = 0
        return view
    }

    // Custom view implemented for the items that you want to show in the spinner
    private fun getCustomView(pos: Int, covertView: View?, parent: ViewGroup): View {
        var view = covertView
        // A recycled view that is a TextView, as the hint view is, is not reused; a fresh layout
        // is inflated in its place.
        if (view == null || view is TextView)
            view = LayoutInflater.from(context).inflate(R.layout.spinner_hint_adapter, parent, false)
        // Shift back by one to skip the hint: position 1 shows item 0.
        view!!.findViewById<TextView>(R.id.tvText).text = getItem(pos - 1)
        return view
    }

}
