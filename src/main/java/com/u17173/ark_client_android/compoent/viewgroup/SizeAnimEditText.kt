/*
 * Lets code read and write this layout's height through a getter and setter pair named viewHeight.
 * @Keep keeps shrinkers from removing or renaming them, which matters when they are looked up by
 * name.
 */
package com.u17173.ark_client_android.compoent.viewgroup

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.Keep
import app.util.DebugLog

/**
 * 动画效果 EditText
 */
class SizeAnimEditText(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    @Keep
    fun getViewHeight(): Int {
        return layoutParams.height
    }

    @Keep
    fun setViewHeight(height: Int) {
        // The cast needs the parent to supply MarginLayoutParams, and both methods need the view
        // to have layout params at all; requestLayout makes the new height take effect.
        val layoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.height = height

        DebugLog.log("SizeAnimCoordinatorLayout", "$height")
        requestLayout()
    }

    fun setOriginalHeight(originalHeight: Int) {}

}
