/*
 * LinearLayout that lets one CircleColorRadioButton child be checked at a time. A hierarchy
 * listener installed at construction gives each added button an id and routes its state changes to
 * InternalCheckListener. That listener unchecks the previously checked button with callbacks
 * suppressed, then records the new id through setCheckedId, which alone notifies the external
 * listener.
 */
package com.u17173.ark_client_android.compoent.radio

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.IdRes
import app.util.DebugLog

class CircleColorRadioGroup(context: Context, attrs: AttributeSet)
    : LinearLayout(context, attrs) {

    /**
     * Id of the checked button, or -1 when none is recorded.
     */
    private var checkedId = -1
    /**
     * True while the group itself unchecks a button, so the callback that follows is ignored.
     */
    private var suppressed = false

    private var checkedListener: CheckedChangeListener? = null
    private var internalListener: CheckedChangeListener = InternalCheckListener()
    private val hierarchyListener = PassThroughListener()

    private fun setCheckedId(@IdRes id: Int) {
        DebugLog.d("CircleColorRadioGroup", "$checkedId")
        if (id != checkedId) {
            checkedId = id
            // Notifies only when the id really changes, passing the button found by that id.
            checkedListener?.onButtonChecked(findViewById(id))
        }
    }

    /**
     * 设置 view checked 状态
     * @param viewId view id
     * @param checked 是否 checked
     */
    fun setChildChecked(viewId: Int, checked: Boolean) {
        (findViewById<View?>(viewId) as? CircleColorRadioButton)?.setChecked(checked)
    }

    /**
     * 设置监听器
     * @param checkedChangeListener 监听器
     */
    fun setCheckedChangeListener(checkedChangeListener: CheckedChangeListener) {
        this.checkedListener = checkedChangeListener
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        // Added first, so the checked-change listener finds the new button by its id.
        super.addView(child, index, params)
        val circleColorRadioButton = child as? CircleColorRadioButton
        // Buttons inflated already checked are adopted as they arrive, so the last one wins: if A
        // and B are both checked in XML, A is unchecked when B is added and checkedId ends as B's
        // id.
        if (circleColorRadioButton != null && circleColorRadioButton.isChecked()) {
            suppressed = true
            if (checkedId != -1) {
                setChildChecked(checkedId, false)
            }
            suppressed = false
            setCheckedId(circleColorRadioButton.id)
        }
    }

    init {
        super.setOnHierarchyChangeListener(hierarchyListener)
    }

    interface CheckedChangeListener{
        fun onButtonChecked(circleColorRadioButton: CircleColorRadioButton)
    }


    inner class PassThroughListener : OnHierarchyChangeListener {
        internal var passThroughListener: OnHierarchyChangeListener? = null

        override fun onChildViewAdded(parent: View, child: View) {
            if (parent === this@CircleColorRadioGroup && child is CircleColorRadioButton) {
                var id = child.id
                // If the child has no ID, generate one.
                if (id == View.NO_ID) {
                    // The group tracks buttons only by id, so a button without one gets a
                    // generated id that findViewById can find later.
                    id = View.generateViewId()
                    child.setId(id)
                }
                child.setOnCheckedChangeListener(internalListener)
            }
            passThroughListener?.onChildViewAdded(parent, child)
        }

        override fun onChildViewRemoved(parent: View, child: View) {
            if (parent === this@CircleColorRadioGroup && child is CircleColorRadioButton) {
                // A removed button no longer drives the group's checked state.
                child.setOnCheckedChangeListener(null)
            }
            passThroughListener?.onChildViewRemoved(parent, child)
        }
    }

    inner class InternalCheckListener : CheckedChangeListener {

        /**
         * Runs on every state change, unchecks included. Unchecking the current button through
         * setChildChecked records the same id again, so checkedId still points to it and no
         * external callback fires.
         */
        override fun onButtonChecked(circleColorRadioButton : CircleColorRadioButton) {
            if (suppressed) {
                return
            }

            // 取消上一个选中按钮时不响应回调
            suppressed = true
            if (checkedId != -1) {
                setChildChecked(checkedId, false)
            }
            suppressed = false

            setCheckedId(circleColorRadioButton.id)
        }
    }

}
