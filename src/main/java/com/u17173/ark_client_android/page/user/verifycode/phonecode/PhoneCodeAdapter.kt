/*
 * Shows each PhoneIsoCode as a row with its label and telephone code, and passes the tapped entry
 * to the callback supplied by the owning screen. Each holder remembers its bound item, so a tap
 * always reports the row's current data.
 */
package com.u17173.ark_client_android.page.user.verifycode.phonecode

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvonia.scaffold.base.BaseViewHolder
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.PhoneIsoCode
import kotlinx.android.synthetic.main.user_recycle_item_phone_code.view.*

class PhoneCodeAdapter(
    private val context: Context,
    private val items: List<PhoneIsoCode>,
    private val callback: (PhoneIsoCode) -> Unit
) : RecyclerView.Adapter<PhoneCodeAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        // Passing false leaves attaching the row to the RecyclerView, which adds it itself.
        val itemView = inflater.inflate(R.layout.user_recycle_item_phone_code, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemData = items[position]
        holder.setData(itemData)
    }

    // Inner, so the click listener can reach the adapter's callback.
    inner class ViewHolder(val view: View) : BaseViewHolder<PhoneIsoCode>(view) {

        init {
            view.setOnClickListener {
                // Before the first bind getData() can be null, and the tap is then ignored.
                getData()?.let { it1 -> callback(it1) }
            }
        }

        override fun setData(itemData: PhoneIsoCode) {
            // Storing the item here is what lets the click listener's getData() return it.
            super.setData(itemData)
            view.tvLabel.text = itemData.label
            view.tvCode.text = "${itemData.telCode}"
        }
    }

}
