/*
 * Shows a bottom-anchored dialog that walks the user down a country, province and city hierarchy,
 * with one tab per level and one shared list. Picking a list item records it at its level, renames
 * that level's tab, and clears any lower picks. If the item has children, the next tab opens with
 * them. If it has none, the listener receives the picks made so far. Selecting a tab reloads that
 * level's list. setDistricts has to be called before the dialog is first shown, because onCreate
 * passes the list to the adapter only once.
 */
package app.address

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.page.user.mine.person.addresspicker.AddressAdapter
import com.u17173.ark_data.model.City
import com.u17173.ark_data.model.Country
import com.u17173.ark_data.model.District
import com.u17173.ark_data.model.Province
import kotlinx.android.synthetic.main.user_dialog_person_address_pick.*

class AddressPickerDialog(context: Context) : Dialog(context) {

    // Lazy, so the adapter is first built during onCreate, using the dialog's context.
    private val adapter by lazy {
        AddressAdapter(context)
    }

    private var listener: OnAddressPickedListener? = null

    // Top-level list. Changes made after onCreate only reach the screen when the country tab is
    // selected again.
    private var districts: List<Country> = emptyList()

    fun setDistricts(districts: List<Country>) {
        this.districts = districts
    }

    // The current pick at each level. Choosing at a higher level resets every level below it to
    // null.
    private var country: Country? = null
    private var province: Province? = null
    private var city: City? = null

    // Lazy because tbAddress only exists after setContentView. This tab always sits at index 0.
    private val countryTab by lazy {
        tbAddress.newTab()
    }
    // Assigned in selectCountry and selectProvince, and only when the chosen item has children.
    // They hold tab indexes 1 and 2.
    private lateinit var provinceTab: TabLayout.Tab
    private lateinit var cityTab: TabLayout.Tab

    fun setListener(listener: OnAddressPickedListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_dialog_person_address_pick)
        setupDialogWindow()
        adapter.initDistricts(districts)
        rvAddress.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvAddress.adapter = adapter
        // The select* methods clear the previous pick first, and only then is the new item marked.
        // Re-picking the same item therefore ends with it still selected.
        adapter.setOnItemSelectedListener(object : AddressAdapter.OnItemSelectedListener {
            override fun onItemSelected(data: District) {
                when (data) {
                    is Country -> selectCountry(data)
                    is Province -> selectProvince(data)
                    is City -> selectCity(data)
                }
                data.selected = true
                adapter.notifyItemChanged(data.pos)
            }
        })

        // Placeholder label shown until a country is chosen.
        countryTab.text = "请选择"
        tbAddress.addTab(countryTab)

        tbAddress.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Reloads the list for the level whose tab was selected. It returns without change
            // when the parent level has no pick yet.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab == countryTab) {
                    adapter.updateDistricts(districts)
                }
                if (tab == provinceTab) {
                    val list = this@AddressPickerDialog.country?.districts ?: return
                    adapter.updateDistricts(list)
                } else if (tab != countryTab && tab == cityTab) {
                    // Nothing to show until a province has been picked.
                    val list = this@AddressPickerDialog.province?.districts ?: return
                    adapter.updateDistricts(list)
                }
            }
        })
    }

    // Makes the window full width and as tall as its content, pins it to the bottom, and sets the
    // BottomDialog animation. The params object is assigned back at the end so that the size
    // changes take effect.
    private fun setupDialogWindow() {
        val params = window?.attributes
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.decorView?.setBackgroundResource(R.drawable.user_address_picker_bg)
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomDialog)
        window?.attributes = params
    }


    // Accepts null. It unmarks the item and redraws only that item's row, using its pos.
    private fun clearSelection(data: District?) {
        data?.selected = false
        if (data != null) {
            adapter.notifyItemChanged(data.pos)
        }
    }

    private fun clearProvince() {
        clearSelection(province)
        province = null
    }

    private fun clearCity() {
        clearSelection(city)
        city = null
    }

    // Example: picking a country with provinces reuses or adds tab 1, selects it and drops any tab
    // 2. Picking a country with no provinces removes the lower tabs and reports the country, with
    // province and city both null.
    private fun selectCountry(data: Country) {
        clearSelection(country)
        country = data
        countryTab.text = data.name
        clearProvince()
        clearCity()

        if (data.districts.isNotEmpty()) {
            provinceTab = tbAddress.getTabAt(1) ?: tbAddress.newTab()
            provinceTab.text = "请选择"
            if (tbAddress.getTabAt(1) == null) {
                tbAddress.addTab(provinceTab)
            }
            // Selecting the tab also fires onTabSelected, which loads the same province list
            // because country is already set.
            tbAddress.selectTab(provinceTab)
            if (tbAddress?.getTabAt(2) != null) {
                tbAddress.removeTabAt(2)
            }
            adapter.updateDistricts(data.districts)
        } else {
            // Both checks remove index 1. After the first removal, a city tab at index 2 shifts
            // down to index 1, so the second removal clears it too.
            if (tbAddress.tabCount > 1) {
                tbAddress.removeTabAt(1)
            }
            if (tbAddress.tabCount > 1) {
                tbAddress.removeTabAt(1)
            }
            listener?.onAddressPicked(this, country, province, city)
        }
    }

    // Mirrors selectCountry one level down. A province without cities drops tab 2 and reports with
    // city null.
    private fun selectProvince(data: Province) {
        clearSelection(province)
        province = data
        provinceTab.text = data.name
        clearCity()

        if (data.districts.isNotEmpty()) {
            cityTab = tbAddress.getTabAt(2) ?: tbAddress.newTab()
            cityTab.text = "请选择"
            if (tbAddress.getTabAt(2) == null) {
                tbAddress.addTab(cityTab)
            }
            tbAddress.selectTab(cityTab)
            adapter.updateDistricts(data.districts)
        } else {
            if (tbAddress.tabCount > 2) {
                tbAddress.removeTabAt(2)
            }
            listener?.onAddressPicked(this, country, province, city)
        }
    }

    // Deepest level, so every city pick is reported straight away.
    private fun selectCity(data: City) {
        clearSelection(city)
        city = data
        cityTab.text = data.name
        listener?.onAddressPicked(this, country, province, city)
    }

    // Province and city are null when the chosen chain ended at a higher level.
    interface OnAddressPickedListener {
        fun onAddressPicked(
            dialog: AddressPickerDialog,
            country: Country?,
            province: Province?,
            city: City?
        )
    }

}
