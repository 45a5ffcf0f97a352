package app.util

import android.view.View
import f.t.b.a

/**
 * Makes the holders that lay the state views (loading, failed, empty) over a view of a state page (setHolder).
 */
class StateHolderFactory private constructor() {

    fun create(view: View): a.d_2 = a.c.a().f(view)

    companion object {
        private val sInstance: StateHolderFactory by lazy { StateHolderFactory() }

        @JvmStatic
        fun instance(): StateHolderFactory = sInstance
    }
}
