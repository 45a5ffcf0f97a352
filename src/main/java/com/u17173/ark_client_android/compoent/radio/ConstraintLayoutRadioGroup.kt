/*
 * ConstraintLayout that gives its RadioButton children radio-group behavior. initListeners, run
 * from init, installs a hierarchy listener that gives each added RadioButton an id and attaches
 * ChildCheckListener. That listener unchecks the previous button with callbacks suppressed and
 * records the new id via setCheckedId, which reports the new and previous ids. checkRadioButton
 * selects a button from code.
 */
package com.u17173.ark_client_android.compoent.radio

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout

class ConstraintLayoutRadioGroup(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    private var suppressed = false
    /**
     * Both lateinit listeners are set by initListeners from init; reading either one before that
     * throws.
     */
    private lateinit var passThroughListener: PassThroughListener
    private lateinit var childCheckListener: CompoundButton.OnCheckedChangeListener
    private var checkListener: GroupCheckedChangeListener? = null

    /**
     * Id that was checked before the latest change, passed on as previousId; -1 means none.
     */
    private var previousCheckedId = -1

    var checkedRadioButtonId: Int = -1
        private set
    var attrs: AttributeSet = attrs

    private fun setCheckedId(@IdRes id: Int) {
        if (id != checkedRadioButtonId) {
            previousCheckedId = checkedRadioButtonId
            checkedRadioButtonId = id
            checkListener?.onCheckedChange(this, this.checkedRadioButtonId, previousCheckedId)
        }
    }

    /**
     * 设置 view checked 状态
     * @param viewId view id
     * @param checked 是否 checked
     */
    fun setChildChecked(viewId: Int, checked: Boolean) {
        (findViewById<View?>(viewId) as? RadioButton)?.setChecked(checked)
    }

    /**
     * 设置监听器
     * @param listener 监听器
     */
    fun setOnCheckedChangeListener(listener: GroupCheckedChangeListener) {
        checkListener = listener
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        val circleColorRadioButton = child as? RadioButton
        // The pre-checked button is adopted before super.addView, so it is not yet a child. The
        // previously recorded button is unchecked silently, and the last checked child in XML
        // wins.
        if (circleColorRadioButton != null && circleColorRadioButton.isChecked) {
            suppressed = true
            if (checkedRadioButtonId != -1) {
                setChildChecked(checkedRadioButtonId, false)
            }
            suppressed = false
            setCheckedId(circleColorRadioButton.id)
        }
        super.addView(child, index, params)
    }

    fun initListeners() {
        childCheckListener = ChildCheckListener()
        passThroughListener = PassThroughListener()
        super.setOnHierarchyChangeListener(passThroughListener)
    }

    class LayoutParams : ConstraintLayout.LayoutParams {
        constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

        /**
         * A missing layout_width or layout_height defaults to WRAP_CONTENT, so inflation does not
         * fail when XML children omit them.
         */
        override fun setBaseAttributes(a: TypedArray, widthAttr: Int, heightAttr: Int) {
            width = if (a.hasValue(widthAttr)) {
                a.getLayoutDimension(widthAttr, "layout_width")
            } else {
                ViewGroup.LayoutParams.WRAP_CONTENT
            }
            height = if (a.hasValue(heightAttr)) {
                a.getLayoutDimension(heightAttr, "layout_height")
            } else {
                ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        constructor(w: Int, h: Int) : super(w, h)
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return LayoutParams(context, attrs)
    }

    override fun generateDefaultLayoutParams(): ConstraintLayout.LayoutParams {
        return LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean {
        // Only the nested LayoutParams type is accepted as-is for children.
        return p is LayoutParams
    }

    override fun getAccessibilityClassName(): CharSequence {
        return ConstraintLayoutRadioGroup::class.java.name
    }

    inner class PassThroughListener : OnHierarchyChangeListener {
        internal var passThroughListener: OnHierarchyChangeListener? = null

        override fun onChildViewAdded(parent: View, child: View) {
            if (parent === this@ConstraintLayoutRadioGroup && child is RadioButton) {
                var id = child.id
                // If the child has no ID, generate one.
                if (id == View.NO_ID) {
                    id = View.generateViewId()
                    child.setId(id)
                }
                // Every change of a child button reaches ChildCheckListener; removal detaches it
                // so the removed button no longer moves the group.
                child.setOnCheckedChangeListener(childCheckListener)
            }
            passThroughListener?.onChildViewAdded(parent, child)
        }

        override fun onChildViewRemoved(parent: View, child: View) {
            if (parent === this@ConstraintLayoutRadioGroup && child is RadioButton) {
                child.setOnCheckedChangeListener(null)
            }
            passThroughListener?.onChildViewRemoved(parent, child)
        }
    }

    init {
        initListeners()
    }

    interface GroupCheckedChangeListener{
        fun onCheckedChange(group: ConstraintLayoutRadioGroup?,
                                        @IdRes checkedId: Int, @IdRes previousId: Int)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // checks the currently checked child
        if (checkedRadioButtonId != View.NO_ID) {
            suppressed = true
            setChildChecked(checkedRadioButtonId, true)
            suppressed = false
            setCheckedId(checkedRadioButtonId)
        }
    }

    inner class ChildCheckListener: CompoundButton.OnCheckedChangeListener{
        /**
         * Also fires on uncheck. A RadioButton click only ever checks, so unchecks here come from
         * code, and unchecking the recorded button records the same id again without notifying.
         */
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (suppressed) {
                return
            }

            // 取消上一个选中按钮时不响应回调
            suppressed = true
            if (checkedRadioButtonId != -1) {
                setChildChecked(checkedRadioButtonId, false)
            }
            suppressed = false

            setCheckedId(buttonView.id)
        }
    }

    /**
     * With 5 checked, checkRadioButton(7) unchecks 5, which changes nothing in the group. It then
     * checks 7, and ChildCheckListener reports (7, 5); the final setCheckedId(7) finds nothing
     * left to change. checkRadioButton(NO_ID) reports (-1, 5) from setCheckedId itself.
     */
    fun checkRadioButton(@IdRes id: Int) {
        //重复选中同一按钮时不处理
        if (id == NO_ID || id != checkedRadioButtonId) {
            if (checkedRadioButtonId != NO_ID) setChildChecked(checkedRadioButtonId,
                    false)
            if (id != NO_ID) setChildChecked(id, true)
            setCheckedId(id)
        }
    }
}
