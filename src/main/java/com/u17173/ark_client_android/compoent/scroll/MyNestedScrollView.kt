/*
 * Passes each scroll change to an optional listener after the base class has handled it, and logs
 * the horizontal offset before doing so.
 */
package com.u17173.ark_client_android.compoent.scroll

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView
import app.util.DebugLog

class MyNestedScrollView : NestedScrollView {
    var scrollChangedListener: ScrollChangedListener? = null
        set(value) {
            field = value
        }

    /**
     * This is the only constructor, so the view can be created only when an AttributeSet is
     * available.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }

    interface ScrollChangedListener {
        fun onScrolled(l: Int, t: Int, oldl: Int, oldt: Int)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        DebugLog.log("ServerUserInfoActivity",l.toString())
        scrollChangedListener?.onScrolled(l, t, oldl, oldt)
    }

}
