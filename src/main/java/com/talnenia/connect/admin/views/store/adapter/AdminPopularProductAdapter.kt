/*
 * Lists products for an admin, with a text search and a category-tag filter that narrow what is
 * shown, and a recommendation mode that turns rows into checkboxes. The full list is never
 * changed; filteredList is the view of it that getItemCount and binding read, and the Filter,
 * applyTagFilter and clearTagFilter each replace it. In normal mode a row tap opens
 * AdminProductDetailActivity. After enableRecommendation(true), a tap toggles the row's checkbox,
 * reports the product id to the RecommendedProductsListener and records the product's index in the
 * full list, so checks survive filtering.
 */
package com.talnenia.connect.admin.views.store.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.chirm.connect.R
import com.talnenia.connect.admin.model.store.JsonMemberPrivateItem
import com.talnenia.connect.admin.views.store.activity.AdminProductDetailActivity
import java.util.Locale

class AdminPopularProductAdapter(
    val context: Context,
    val list: List<JsonMemberPrivateItem>,
    val recommendListener: RecommendedProductsListener
) : RecyclerView.Adapter<AdminPopularProductAdapter.VieHolder>(), Filterable {
    /**
     * Starts as the full list itself and is only ever swapped for a new list, never edited in
     * place.
     */
    private var filteredList: List<JsonMemberPrivateItem>? = list
    /**
     * Holds positions in `list`, not product ids. `remove(position)` removes by value,
     * because Kotlin names index removal `removeAt`.
     */
    private val checkedList = ArrayList<Int>()
    /**
     * When false, checkboxes are hidden and taps navigate; when true, taps toggle selection.
     */
    private var isRecommendationOn = false

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AdminPopularProductAdapter.VieHolder {

        val view =
            LayoutInflater.from(context).inflate(R.layout.recommended_catrgory_adapter, parent, false)
        return VieHolder(view)

    }

    override fun getItemCount(): Int {

        return filteredList!!.size

    }

    /**
     * Switching mode in either direction forgets every selection, and the full refresh shows or
     * hides the checkbox on all visible rows.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun enableRecommendation(isEnabled: Boolean) {
        isRecommendationOn = isEnabled
        notifyDataSetChanged()
        checkedList.clear()
    }

    override fun onBindViewHolder(holder: VieHolder, position: Int) {

        val currentItem = filteredList!![position]

        if (isRecommendationOn) {
            if (holder.checkBox.visibility != View.VISIBLE) {
                holder.checkBox.visibility = View.VISIBLE
            }
            // The checked state is looked up by the item's index in the full list, so a row keeps
            // its check when filtering moves it to another adapter position. Setting it on every
            // bind also resets recycled holders that still show an old state.
            holder.checkBox.isChecked = checkedList.contains(list.indexOf(currentItem))
        } else {
            holder.checkBox.visibility = View.GONE
        }

        holder.tvName.text = currentItem.title
        holder.tvPrice.text = "Rs ${currentItem.price}/-"

        // A null gallery throws here. RGB_565 decodes two bytes per pixel instead of four, which
        // halves the memory a thumbnail takes.
        if (currentItem.gallery!!.isNotEmpty()) {
            Glide.with(context).setDefaultRequestOptions(RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                .load(currentItem.gallery[0]?.imageURL).into(holder.imgThumb)
        } else {
            // Clearing cancels any load still aimed at this recycled view, so it cannot overwrite
            // the placeholder.
            Glide.with(context).clear(holder.imgThumb)
            holder.imgThumb.setImageResource(R.drawable.adm_ic_image)
        }

        holder.rlProd.setOnClickListener(View.OnClickListener {

            // Both the product and the adapter position are captured at bind time.
            onClickAction(holder, currentItem, position)

        })

    }

    /**
     * Navigates or toggles selection depending on the mode. In recommendation mode the product id
     * must be non-null, or `!!` throws before checkedList changes.
     */
    fun onClickAction(holder: VieHolder, product: JsonMemberPrivateItem, position: Int) {
        if (!isRecommendationOn) {
            val mIntent = Intent(context, AdminProductDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("productdetails", filteredList!![position])
            mIntent.putExtras(bundle)
            context.startActivity(mIntent)
        } else {
            // The checkbox's current state decides the toggle: an unchecked box means this tap
            // adds the product.
            if (!holder.checkBox.isChecked) {
                holder.checkBox.isChecked = true
                recommendListener.onProductAdded(product.id!!)
                // A product at index 3 of the full list, shown at filtered position 0, stores 3,
                // which matches the lookup in onBindViewHolder.
                checkedList.add(list.indexOf(product))
            } else {
                holder.checkBox.isChecked = false
                recommendListener.onProductRemoved(product.id!!)
                checkedList.remove(list.indexOf(product))
            }
            // Rebinds this row so it reads its checked state back from checkedList.
            notifyItemChanged(position) // Notify only the changed item
        }
    }

    class VieHolder : RecyclerView.ViewHolder{

        val rlProd : RelativeLayout
        val tvName : TextView
        val tvPrice : TextView
        val imgThumb : ImageView
        val checkBox: CheckBox

        constructor(itemView : View):super(itemView) {

            rlProd = itemView.findViewById<View>(com.connect.talnenia.R.id.rlProd) as RelativeLayout
            tvName = itemView.findViewById<View>(com.connect.talnenia.R.id.tvName) as TextView
            tvPrice = itemView.findViewById<View>(com.connect.talnenia.R.id.tvPrice) as TextView
            imgThumb = itemView.findViewById<View>(com.connect.talnenia.R.id.imgThumb) as ImageView
            checkBox = itemView.findViewById<View>(com.connect.talnenia.R.id.cb_item_selected) as CheckBox

        }

    }

    /**
     * Receives the id of each product ticked or unticked in recommendation mode, with one call per
     * tap.
     */
    interface RecommendedProductsListener {
        fun onProductAdded(productId: String)
        fun onProductRemoved(productId: String)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Runs off the main thread, so it builds a new list instead of touching filteredList.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val filteredList = ArrayList<JsonMemberPrivateItem>()
                // For example, "  Math " becomes "math" and matches the title "Applied
                // Mathematics".
                val query = constraint.toString().lowercase(Locale.getDefault()).trim()

                // An empty or whitespace-only query restores every product.
                if (query.isEmpty()) {
                    filteredList.addAll(list)
                } else {
                    // Searches the full list, not the current filtered list, and a product with a
                    // null title throws on `!!`.
                    list.forEach { product ->
                        if (product.title!!.lowercase().contains(query)) {
                            filteredList.add(product)
                        }
                    }
                }

                // `publishResults` assigns the list on the main thread before notifying.
                val results = FilterResults()
                results.values = filteredList
                return results
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // Replacing the shown list outright means a search result drops any active tag
                // filter, and the reverse also holds.
                filteredList = filterResults.values as List<JsonMemberPrivateItem>?
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Keeps only products whose category name equals the tag exactly, with case mattering; a null
     * category throws, and a tag that matches nothing shows an empty list.
     */
    fun applyTagFilter(tag: String) {
        val tagList = ArrayList<JsonMemberPrivateItem>()

        list.forEach { product ->
            if (product.productCategory!!.name == tag) {
                tagList.add(product)
            }
        }


        filteredList = tagList

        notifyDataSetChanged()
    }

    /**
     * Restores the full list, which also drops any search result.
     */
    fun clearTagFilter() {
        filteredList = list
        notifyDataSetChanged()
    }

}
