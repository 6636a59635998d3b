/*
 * Builds one editable row per marking-scheme question type in typeList, showing the type in upper
 * case beside three number fields whose edits are reported to mListener as they happen. Each
 * field's watcher sends the row's type, the parsed value and a code: 1 for positive marks, -1 for
 * negative and 0 for partial. The partial-marks group is shown only for the type "mcq". Watchers
 * are stored on the ViewHolder so that a recycled row can drop the listeners from its previous
 * binding before new ones are attached.
 */
package com.talnenia.connect.quizrevamp.settings.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.textview.MaterialTextView
import com.talnenia.connect.quizrevamp.utils.MarkingSchemeValueSelectionListener
import java.util.Locale

/**
 * typeList sets the row count and also supplies the type string sent back with every reported
 * value; mListener receives the edits from all rows.
 */
class MarkingSchemeAdapter(
    val context: Context,
    val countMap: HashMap<String, Int>,
    val typeList: ArrayList<String>,
    val mListener: MarkingSchemeValueSelectionListener
) : RecyclerView.Adapter<MarkingSchemeAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_marking_scheme, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvType.text = typeList[position].uppercase(Locale.ROOT)
        // The check is case-sensitive and uses the raw list entry, not the upper-cased text shown,
        // so a type stored as "MCQ" would hide the partial row.
        if(typeList[position] == "mcq"){
            holder.rlPartial.visibility = View.VISIBLE
        }else{
            holder.rlPartial.visibility = View.GONE
        }
        // A recycled holder keeps its EditTexts, so the old watchers must come off first. Without
        // this, one keystroke would fire the listeners of every row the holder had shown and
        // report values under stale types.
        holder.positiveWatcher?.let { holder.etPositiveMarks.removeTextChangedListener(it) }
        holder.negativeWatcher?.let { holder.etNegativeMarks.removeTextChangedListener(it) }
        holder.partialWatcher?.let { holder.etPartialMarks.removeTextChangedListener(it) }
        // The row's position is captured when the row is bound and is used to look up the type
        // each time the text changes.
        holder.etPositiveMarks.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Non-blank text is parsed. Empty or whitespace-only text reports 0f, so clearing
                // the field resets the mark instead of leaving the last value in place.
                if(s?.isNotBlank()!!){
                    // A lone character is reported only if it is not '.', so a field holding just
                    // "." sends nothing. A lone "-" fails to parse and also sends nothing, through
                    // the early return. For "7" the listener gets 7.0f with code 1.
                    if (s.toString().length == 1) {
                        if(!s.toString().contains('.')){
                            mListener.click(
                                typeList[position],
                                s.toString().toFloatOrNull() ?: return,
                                1
                            )
                        }
                    }else{
                        // Text longer than one character is parsed as entered; text that is no number sends nothing.
                        mListener.click(
                            typeList[position],
                            s.toString().toFloatOrNull() ?: return,
                            1
                        )
                    }
                }else{
                    mListener.click(
                        typeList[position],
                        0f,
                        1
                    )
                }
            }

        }.also { holder.positiveWatcher = it })
        // The negative-marks watcher follows the same rules as the positive one but tags values
        // with -1. For the text "2.5" the listener gets 2.5f and -1, with the number passed as
        // typed and not negated.
        holder.etNegativeMarks.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if(s?.isNotBlank()!!){
                    if (s.toString().length == 1) {
                        if(!s.toString().contains('.')){
                            mListener.click(
                                typeList[position],
                                s.toString().toFloatOrNull() ?: return,
                                -1
                            )
                        }
                    }else{
                        mListener.click(
                            typeList[position],
                            s.toString().toFloatOrNull() ?: return,
                            -1
                        )
                    }
                }else{
                    mListener.click(
                        typeList[position],
                        0f,
                        -1
                    )
                }
            }
        }.also { holder.negativeWatcher = it })

        // The partial-marks watcher uses the same parsing with code 0. It is attached to every
        // row, even when the partial group is hidden because the type is not "mcq".
        holder.etPartialMarks.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if(s?.isNotBlank()!!){
                    if (s.toString().length == 1) {
                        if(!s.toString().contains('.')){
                            mListener.click(
                                typeList[position],
                                s.toString().toFloatOrNull() ?: return,
                                0
                            )
                        }
                    }else{
                        mListener.click(
                            typeList[position],
                            s.toString().toFloatOrNull() ?: return,
                            0
                        )
                    }
                }else{
                    mListener.click(
                        typeList[position],
                        0f,
                        0
                    )
                }
            }
        }.also { holder.partialWatcher = it })
    }

    override fun getItemCount(): Int = typeList.size

    /**
     * Holds the row's views. Each watcher field holds the listener that the last bind attached to
     * its EditText, and stays null until the first bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvType: MaterialTextView = itemView.findViewById(ViewIds.tvType)
        val tvPositiveMarks: MaterialTextView = itemView.findViewById(ViewIds.tvPositiveMarks)
        val tvNegativeMarks: MaterialTextView = itemView.findViewById(ViewIds.tvNegativeMarks)
        val tvPartialMarks: MaterialTextView = itemView.findViewById(ViewIds.tvPartialMarks)
        val etPositiveMarks: EditText = itemView.findViewById(ViewIds.etPositiveMarks)
        val etNegativeMarks: EditText = itemView.findViewById(ViewIds.etNegativeMarks)
        val etPartialMarks: EditText = itemView.findViewById(ViewIds.etPartialMarks)
        val rlPositive: RelativeLayout = itemView.findViewById(ViewIds.rlPositive)
        val rlNegative: RelativeLayout = itemView.findViewById(ViewIds.rlNegative)
        val rlPartial: RelativeLayout = itemView.findViewById(ViewIds.rlPartial)
        var positiveWatcher: TextWatcher? = null
        var negativeWatcher: TextWatcher? = null
        var partialWatcher: TextWatcher? = null
    }

}
