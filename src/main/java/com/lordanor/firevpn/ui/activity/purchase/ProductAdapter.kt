/*
 * Lists Product entries as rows in a RecyclerView and passes row taps to a registered
 * ItemClickListener. onCreateViewHolder inflates item_product, and each ViewHolder looks up its
 * three text views once. onBindViewHolder then fills them from the product at that position.
 * setClickListener has to be called before any row is tapped, because the click handler set at
 * bind time dereferences the listener with !!.
 */
package com.lordanor.firevpn.ui.activity.purchase

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.vpnmaster.hotvpn.serveronline.R
import com.lordanor.firevpn.data.Product
import com.lordanor.firevpn.utils.customviews.VerticalTextView

class ProductAdapter(
    context: Context,
    private val data: List<Product>) : RecyclerView.Adapter<ProductAdapter.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var itemClickListener: ItemClickListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.item_product, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product = data[position]

        holder.nameView.text = product.name
        holder.offerView.text = product.discount
        holder.valueView.text = product.value
        // Color.parseColor throws IllegalArgumentException if discount_color is not a colour
        // string such as "#FF0000".
        holder.offerView.setBackgroundColor(Color.parseColor(product.discount_color))
        // INVISIBLE rather than GONE keeps the offer slot's space, so rows with a "0" discount
        // keep the same layout as discounted ones.
        holder.offerView.visibility = if (product.discount == "0") View.INVISIBLE else View.VISIBLE
        // This handler replaces the one set in the ViewHolder's init block, so taps report the
        // position captured when the row was bound.
        holder.itemView.setOnClickListener{
            itemClickListener!!.onItemClick(it,position)
        }

    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val nameView: AppCompatTextView = itemView.findViewById(R.id.tvName)
        val valueView: AppCompatTextView = itemView.findViewById(R.id.tvValue)
        val offerView: VerticalTextView = itemView.findViewById(R.id.tvOffer)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            itemClickListener?.onItemClick(view, adapterPosition)
        }
    }

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

}
