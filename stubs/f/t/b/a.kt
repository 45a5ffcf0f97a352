// Stands in for the status-view library (Gloading-like) that the code knows only under the lost name f.t.b.a (not served):
// wraps a content view and lays the app's view for a status over it.
// Scrambled names are the ones the code calls; initDefault, wrapper, retryTask, show and showContent are the scaffold's.
package f.t.b

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class a {

    /** Adapter: makes the view shown for a status. */
    interface a_2 {
        fun a(holder: d_2, status: Int): View
    }

    /** Entry: a() is the default instance, f(view) wraps a view. */
    class c private constructor(private val adapter: a_2?) {

        /**
         * Wraps view in a FrameLayout that takes its place (and its layout params) in its parent; a view without parent
         * is just put in the wrapper, which the caller then uses as its root.
         */
        fun f(view: View): d_2 {
            val wrapper = FrameLayout(view.context)
            val parent = view.parent as? ViewGroup
            if (parent != null) {
                val index = parent.indexOfChild(view)
                val params = view.layoutParams
                parent.removeViewAt(index)
                parent.addView(wrapper, index, params)
            }
            wrapper.addView(view, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            return d_2(wrapper, adapter)
        }

        companion object {
            private var default = c(null)

            @JvmStatic
            fun a(): c = default

            /** Sets the adapter of the default instance; until then no status view is shown. */
            @JvmStatic
            fun initDefault(adapter: a_2?) {
                default = c(adapter)
            }
        }
    }

    /** Holder of one wrapped view. */
    class d_2 internal constructor(val wrapper: FrameLayout, private val adapter: a_2?) {

        private var statusView: View? = null

        /** Run by the status view's retry button. */
        var retryTask: Runnable? = null

        /** Sets the retry task (the scaffold's name, as the chat page calls it). */
        fun withRetry(task: () -> Unit): d_2 = apply { retryTask = Runnable(task) }

        fun b(): Context = wrapper.context

        /** The task the view of this status runs when tapped: the retry task. */
        fun e(status: Int): Runnable? = retryTask

        /** Lays the adapter's view for this status over the content, in place of the one shown before. */
        fun show(status: Int) {
            showContent()
            val view = adapter?.a(this, status) ?: return
            wrapper.addView(view)
            statusView = view
        }

        /** Removes the status view, so the content shows again. */
        fun showContent() {
            statusView?.let { wrapper.removeView(it) }
            statusView = null
        }
    }
}
