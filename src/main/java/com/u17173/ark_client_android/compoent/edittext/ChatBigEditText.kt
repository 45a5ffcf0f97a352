/*
 * Subclass of MentionEditText that, on each touch event, lets its parent intercept touch events
 * again before the inherited handling runs.
 */
package com.u17173.ark_client_android.compoent.edittext

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

class ChatBigEditText(context: Context, attrs: AttributeSet) : MentionEditText (context, attrs) {

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        this.parent?.requestDisallowInterceptTouchEvent(false)
        return super.onTouchEvent(event)
    }

}
