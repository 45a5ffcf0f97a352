/*
 * Shows a list of District items as one text row each, marking selected ones with a left icon and
 * the base_text_1_color text color. Data comes in through initDistricts, which does not redraw, or
 * updateDistricts, which redraws every row. Tapping a row writes that row's adapter position into
 * the district's pos and passes the district to the registered listener. The listener is read at
 * tap time, so it can be set before or after rows are bound.
 */
package com.u17173.ark_client_android.page.user.mine.person.addresspicker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syvonia.scaffold.base.BaseViewHolder
import com.syvonia.scaffold.utils.ResourcesUtil
import com.syvonia.scaffold.utils.ScreenUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_data.model.District

class AddressAdapter(context: Context) : RecyclerView.Adapter<AddressAdapter.ViewHolder>() {
    interface OnItemSelectedListener {
        fun onItemSelected(district: District)
    }

    private val context: Context = context
    /**
     * Null until initDistricts or updateDistricts is called; until then getItemCount reports zero
     * rows.
     */
    private var districts: List<District>? = null
    private var itemListener: OnItemSelectedListener? = null

    // Sets the data without refreshing the list
    fun initDistricts(districts: List<District>) {
        this.districts = districts
    }

    fun updateDistricts(districts: List<District>) {
        this.districts = districts
        // Redraws every row, so changed selected flags show up without tracking which items
        // changed.
        notifyDataSetChanged()
    }

    fun setOnItemSelectedListener(selectedItemListener: OnItemSelectedListener) {
        itemListener = selectedItemListener
    }

    override fun getItemCount() = districts?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.user_preson_recycle_item_district, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val district = districts?.get(position)
        if (district != null){
            holder.setData(district)
        }
    }

    inner class ViewHolder(view: View) : BaseViewHolder<District>(view) {
        private val rootView: View = view

        init {
            // Attached once per holder; reading data at tap time means the click follows whichever
            // district the recycled holder was last bound to.
            view.setOnClickListener {
                val district = data
                if (district != null) {
                    // Changes the District object that is shared with the list, so the listener
                    // and the list's owner both see the new pos; while a layout is pending,
                    // adapterPosition can be RecyclerView.NO_POSITION (-1).
                    district.pos = adapterPosition
                    itemListener?.onItemSelected(district)
                }
            }
        }

        override fun setData(itemData: District) {
            super.setData(itemData)

            // Both branches set the icon and the color because holders are reused; without the
            // else branch, a reused row would keep the previous row's icon.
            if (itemData.selected) {
                // 设置选中居左图标
                val drawable = ResourcesUtil.getDrawable(R.drawable.user_preson_address_selected)!!
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to its minimum size.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                rootView.findViewById<TextView>(R.id.tvDistrict).setCompoundDrawables(drawable, null, null, null)
                rootView.findViewById<TextView>(R.id.tvDistrict).compoundDrawablePadding = ScreenUtil.dp2px(4f)
                rootView.findViewById<TextView>(R.id.tvDistrict).setTextColor(ResourcesUtil.getColor(R.color.base_text_1_color))
            } else {
                // 设置无图标
                rootView.findViewById<TextView>(R.id.tvDistrict).setCompoundDrawables(null, null, null, null)
                rootView.findViewById<TextView>(R.id.tvDistrict).setTextColor(ResourcesUtil.getColor(R.color.base_text_2_color))
            }

            rootView.findViewById<TextView>(R.id.tvDistrict).text = itemData.name
        }
    }
}
