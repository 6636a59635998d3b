/*
 * Feeds a card slider with promotional carousel images, each loaded by Picasso into the card's
 * ImageView. Tapping a card branches on the item's destinationType. "packageDetails" hands the
 * position to mListener.click, and "webview" opens CarouselWebActivity with the item's webUrl
 * under the "url" extra. Any other destination type, or a null item, makes the tap do nothing.
 */
package com.talnenia.connect.admin.views.main.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.github.islamkhsh.CardSliderAdapter
import com.squareup.picasso.Picasso
import com.talnenia.connect.admin.model.main.RespCarousel
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.admin.views.main.activity.CarouselWebActivity

class PromoAdapter(
    val context: Context,
    val list: List<RespCarousel?>?,
    val mListener: EventListeners
) :
    CardSliderAdapter<PromoAdapter.PromoViewHolder>() {

    override fun bindVH(holder: PromoViewHolder, position: Int) {
        Picasso.get().load(list?.get(position)?.imageUrl).into(holder.imgPromo)

        holder.cdCarousel.setOnClickListener {
            // The list must be non-null here, although a null item at this position is tolerated
            // and matches no branch.
            when (list!![position]?.destinationType) {
                "packageDetails" -> {
                    mListener.click(position)
                }
                "webview" -> {
                    val intent = Intent(context, CarouselWebActivity::class.java)
                    intent.putExtra("url", list[position]?.webUrl)
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * The count asserts a non-null list, while bindVH reads items through safe calls.
     */
    override fun getItemCount() = list?.size!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromoViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.promo_adapter, parent, false)
        return PromoViewHolder(view)
    }

    class PromoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imgPromo = itemView.findViewById<ImageView>(com.connect.talnenia.R.id.imgPromo)
        val cdCarousel = itemView.findViewById<CardView>(com.connect.talnenia.R.id.cdCarousel)
    }
}
