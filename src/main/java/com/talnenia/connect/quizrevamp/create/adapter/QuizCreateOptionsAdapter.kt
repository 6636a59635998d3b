/*
 * Edits a question's answer options: each row has a text field, a correct-answer toggle and a
 * remove button. Text edits, toggles and deletes are reported to QuizAddActionListener with the
 * row's bound position. The listener owns the option data and sends new lists back through
 * deleteItem, addNewItems or updateOptionSelection. checkedList records the positions marked
 * correct: it is seeded from isCorrect during bind, toggled by updateChecks and shifted down after
 * a delete. When type is 1, only one option may be marked correct.
 */
package com.talnenia.connect.quizrevamp.create.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.talnenia.connect.quiz.utils.QuizAddActionListener
import com.talnenia.connect.quizrevamp.model.preview.DataItem
import com.talnenia.connect.quizrevamp.model.preview.OptionsItem
import com.talnenia.connect.quizrevamp.student.utils.QuizDiffUtilCallbacks

class QuizCreateOptionsAdapter(
    val context: Context,
    var prefill: Boolean,
    var optionList: ArrayList<OptionsItem>,
    var type: Int,
    val mListener: QuizAddActionListener
) : RecyclerView.Adapter<QuizCreateOptionsAdapter.VieHolder>() {
    class VieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val etQuestionOption: EditText = itemView.findViewById(com.connect.talnenia.R.id.etQuestionOption)
        val imgChecked: ImageView = itemView.findViewById(com.connect.talnenia.R.id.imgChecked)
        val btRemove: ImageView = itemView.findViewById(com.connect.talnenia.R.id.btRemove)
    }

    /**
     * Holds the positions shown as correct; each add is guarded by a contains check, so a position
     * is never listed twice.
     */
    var checkedList: ArrayList<Int> = ArrayList()
    var updating = false
    var fill = prefill
    var addNew = false
    var question: DataItem? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VieHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.quiz_create_options_adapter,
            parent, false
        )
        return VieHolder(view)
    }

    override fun onBindViewHolder(holder: VieHolder, position: Int) {
        Log.i("adapterFirst", position.toString())
        (holder.etQuestionOption.tag as? TextWatcher)?.let {
            holder.etQuestionOption.removeTextChangedListener(it)
        }
        // The row is reset to the unchecked look first, because a recycled view may still show a
        // tick.
        holder.imgChecked.setBackgroundResource(R.drawable.checked_option_outlined)
        holder.imgChecked.setImageDrawable(context.getDrawable(R.drawable.ic_white_checked))
        if (position < optionList.size) {
            // A blank value skips the isCorrect check, so a blank option is never added to
            // checkedList. A null value or isCorrect throws.
            if (!optionList[position].value!!.isBlank()) {
                holder.etQuestionOption.setText(optionList[position].value)
                if (optionList[position].isCorrect!!) {
                    if (!checkedList.contains(position)) checkedList.add(position)
                    holder.imgChecked.setBackgroundResource(R.drawable.green_outline_box)
                    holder.imgChecked.setImageDrawable(
                        context.getDrawable(R.drawable.ic_tick)
                    )
                }
            } else {
                holder.etQuestionOption.setText("")
                holder.etQuestionOption.hint = "Enter option ${position + 1}"
            }
        } else {
            holder.etQuestionOption.setText("")
            // Example: an empty third row, at position 2, gets the hint "Enter option 3".
            holder.etQuestionOption.hint = "Enter option ${position + 1}"
        }

        Log.i("adapterSecond", position.toString())
        val watcher =
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // position is fixed when the row is bound. After a delete, deleteItem's range
                    // notification rebinds the later rows so their watchers get the shifted
                    // positions.
                    mListener.update(position, s.toString())
                }
            }
        holder.etQuestionOption.addTextChangedListener(watcher)
        holder.etQuestionOption.tag = watcher

        // This runs on both gaining and losing focus. Example: touching option 3 while option 2 is
        // blank clears option 3, drops its focus and shows the toast. Position 0 is never checked.
        holder.etQuestionOption.onFocusChangeListener =
            View.OnFocusChangeListener { view, b ->
                if (optionList.size > 0 && position > 0) {
                    if (optionList[position - 1] == null) {
                        holder.etQuestionOption.text.clear()
                        holder.etQuestionOption.clearFocus()
                        Toast.makeText(
                            context,
                            "Enter previous options before proceeding",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (optionList[position - 1].value!!.isBlank()) {
                        holder.etQuestionOption.text.clear()
                        holder.etQuestionOption.clearFocus()
                        Toast.makeText(
                            context,
                            "Enter previous options before proceeding",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

        holder.imgChecked.setOnClickListener {
            // With type 1, a tap is allowed only when nothing is checked or when the tapped row is
            // the checked one, which unchecks it. Any other tap shows the toast.
            if (type == 1) {
                if (checkedList.size > 0) {
                    if (checkedList.contains(position)) {
                        updateChecks(holder, position)
                    } else {
                        Toast.makeText(
                            context, "Cannot select more than one option",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    updateChecks(holder, position)
                }

            } else {
                updateChecks(holder, position)
            }
        }

        holder.btRemove.setOnClickListener {
            // The size is taken before the delete so a refusal can be detected afterwards. This
            // needs the listener to shorten optionList before delete returns, either in place or
            // through deleteItem.
            val count = optionList.size
            mListener.delete(position)
            // A refused delete (a blank option) leaves the checked positions as they are.
            if (optionList.size == count) return@setOnClickListener
            if (checkedList.contains(position)) {
                checkedList.remove(position)
            }
            // Positions after the removed one move down by one. Example: checked [1, 3] with
            // position 2 removed becomes [1, 2].
            for (i in checkedList.indices) {
                if (checkedList[i] > position) checkedList[i] = checkedList[i] - 1
            }
        }

    }

    /**
     * Toggles the tick only when the field has text. Both branches call addIsCorrect with the same
     * position, so the listener must flip the option's correctness itself instead of setting it.
     */
    fun updateChecks(holder: VieHolder, position: Int) {
        if (holder.etQuestionOption.text.isNotBlank()) {
            if (checkedList.contains(position)) {
                checkedList.remove(position)
                holder.imgChecked.setBackgroundResource(R.drawable.checked_option_outlined)
                holder.imgChecked.setImageDrawable(
                    context.getDrawable(R.drawable.ic_white_checked)
                )
                mListener.addIsCorrect(position)
            } else {
                checkedList.add(position)
                holder.imgChecked.setBackgroundResource(R.drawable.green_outline_box)
                holder.imgChecked.setImageDrawable(
                    context.getDrawable(R.drawable.ic_tick)
                )
                mListener.addIsCorrect(position)
            }
        } else {
            Toast.makeText(context, "Option is empty", Toast.LENGTH_SHORT).show()
        }
    }

    override fun getItemCount(): Int {
        return optionList.size
    }

    fun deleteItem(pos: Int, optionsArray: java.util.ArrayList<OptionsItem>) {
        updating = true
        // The new list replaces optionList before notifying, so the counts RecyclerView reads
        // match the removal.
        optionList = optionsArray
        notifyItemRemoved(pos)
        // Rows from pos onward are rebound so their listeners capture their new positions.
        notifyItemRangeChanged(pos, optionList.size)
    }

    fun fillUI(filledQuestion: DataItem) {
        fill = true
        updating = false
        addNew = false
        this.question = filledQuestion
        // Rebinds every row from the current optionList.
        notifyDataSetChanged()
    }

    fun addNewItems(optionsArray: java.util.ArrayList<OptionsItem>) {
        this.optionList = optionsArray
        // The new option is expected to be last. Example: a list that now holds 4 options notifies
        // an insert at index 3.
        notifyItemInserted(optionsArray.size - 1)
    }

    fun updateOptionSelection(oldList: List<OptionsItem>, newList: List<OptionsItem>) {
        // Only change notifications are sent here, and optionList is not replaced. The rows that
        // are rebound read whatever optionList already holds, so the caller must update it first.
        val diffResult: DiffUtil.DiffResult =
            DiffUtil.calculateDiff(QuizDiffUtilCallbacks(oldList, newList))
        diffResult.dispatchUpdatesTo(this)
    }
}
