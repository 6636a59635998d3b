/*
 * Lists course products as checkboxes, built the same way as the batch product list and inflating
 * the same row layout. Binding reflects isMarked, and each user tick or untick goes to the
 * DualEventListeners supplied at construction, together with the row position and view.
 */
package com.talnenia.connect.admin.views.notification.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.checkbox.MaterialCheckBox
import com.talnenia.connect.admin.model.notification.ProductModel
import com.talnenia.connect.admin.utility.DualEventListeners
import androidx.recyclerview.widget.RecyclerView

class NotificationCourseProductAdapter(
    private val list: List<ProductModel>,
    private val dualEventListeners: DualEventListeners
) :
    RecyclerView.Adapter<NotificationCourseProductAdapter.CourseVH>() {
    inner class CourseVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(course: ProductModel, pos: Int) {
            itemView.findViewById<MaterialCheckBox>(ViewIds.cbItem).text = course.name
            // Removing the old listener first stops a recycled row's handler from firing when
            // isChecked is set for the new item.
            itemView.findViewById<MaterialCheckBox>(ViewIds.cbItem).setOnCheckedChangeListener(null)
            // Only a true isMarked ticks the box, so null is shown unticked.
            itemView.findViewById<MaterialCheckBox>(ViewIds.cbItem).isChecked =
                course.isMarked == true
            // The listener is attached after isChecked is set, so this bind's own state is not
            // reported to it. Ticks arrive through onEventOne, unticks through onEventTwo, with the bind-time position.
            itemView.findViewById<MaterialCheckBox>(ViewIds.cbItem).setOnCheckedChangeListener { _, b ->
                if (b) dualEventListeners.onEventOne(pos, itemView) else dualEventListeners.onEventTwo(pos, itemView)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_notification_batches_courses, parent, false)
        return CourseVH(view)
    }

    override fun onBindViewHolder(holder: CourseVH, position: Int) {
        // The position passed here is the one later sent with each check event.
        holder.bindData(list[position], position)
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
