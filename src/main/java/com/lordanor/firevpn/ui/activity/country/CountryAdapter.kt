/*
 * Binds CountryItem rows into item_country views: a name and flag taken from the country's a()
 * value, a grey background for the selected row, and a free or premium label with a speed view.
 * Clicks go to the single listener registered through setOnItemClickListener. The item list is the
 * caller's own list, held by reference and only read here.
 */
package com.lordanor.firevpn.ui.activity.country

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.haipq.android.flagkit.FlagImageView
import com.vpnmaster.hotvpn.serveronline.R
import java.util.Locale

class CountryAdapter(context: Context, private val items: List<CountryItem>) :
    RecyclerView.Adapter<CountryAdapter.CountryViewHolder>() {

    private var itemClickListener: OnCountryClickListener? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        val context = holder.itemView.context

        val item = items[position]

        // The a() value is used as the region of a Locale with no language, so the name comes out
        // in the default locale's language. If a() gave "de", an English device would show
        // "Germany".
        item.country?.let { country ->
            Locale("", country.a()).displayCountry.trim().also {
                holder.getName().text = it
            }

            // The drawable name is "flag_" plus the same value. getIdentifier returns 0 when no
            // drawable of that name exists.
            context.resources.getIdentifier(
                "flag_${country.a()}",
                "drawable",
                context.packageName
            ).let { holder.getFlag().setImageResource(it) }
        } ?: apply {
            holder.getName().text = context.getString(R.string.text_fastest_server)
            holder.getFlag().setImageResource(R.drawable.ic_auto)
        }

        // Both branches set a color because views are recycled. Without the else, a reused view
        // would keep the grey highlight of an earlier selected row.
        if (item.selected!!) {
            holder.getContainer().setBackgroundColor(
                ContextCompat.getColor(context, R.color.grayLight)
            )
        } else {
            holder.getContainer().setBackgroundColor(
                ContextCompat.getColor(context, R.color.colorWhite)
            )
        }

        // For the same recycling reason, each branch resets the text, the color and the speed
        // view's visibility.
        if (item.premium!!) {
            holder.getPremium().text = context.getString(R.string.text_premium)
            holder.getPremium().setTextColor(
                ContextCompat.getColor(context, R.color.premiumColor2)
            )

            holder.getSpeed().visibility = View.VISIBLE
        } else {
            holder.getPremium().text = context.getString(R.string.free)
            holder.getPremium().setTextColor(
                ContextCompat.getColor(context, R.color.freeColor)
            )

            holder.getSpeed().visibility = View.GONE
        }

        // This replaces the listener the ViewHolder registered in init. It reports the position
        // captured at bind time rather than adapterPosition.
        holder.itemView.setOnClickListener { view: View ->
            itemClickListener!!.onItemClick(
                view,
                position
            )
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        // Passing parent with attachToRoot false gives correct layout params while leaving it to
        // RecyclerView to add the view.
        val view = inflater.inflate(R.layout.item_country, parent, false)
        return CountryViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnCountryClickListener) {
        itemClickListener = listener
    }

    interface OnCountryClickListener {
        fun onItemClick(view: View, position: Int)
    }

    /**
     * Being inner lets the holder read the adapter's itemClickListener. It looks up its child
     * views once, at creation, so binding does not search the view tree again.
     */
    inner class CountryViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private var tvName: AppCompatTextView = itemView.findViewById(R.id.tvCountryName)
        private var tvPremium: AppCompatTextView = itemView.findViewById(R.id.tvPremium)
        private var tvSpeed: AppCompatTextView = itemView.findViewById(R.id.tvSpeed)
        private var container: ConstraintLayout = itemView.findViewById(R.id.consContainer)
        private var flag: FlagImageView = itemView.findViewById(R.id.ivFlag)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            if (itemClickListener != null) {
                itemClickListener!!.onItemClick(view, adapterPosition)
            }
        }

        fun getName(): AppCompatTextView {
            return tvName
        }

        fun getPremium(): AppCompatTextView {
            return tvPremium
        }

        fun getSpeed(): AppCompatTextView {
            return tvSpeed
        }

        fun getContainer(): ConstraintLayout {
            return container
        }

        fun getFlag(): FlagImageView {
            return flag
        }

    }
}
