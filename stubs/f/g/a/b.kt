// Stands in for the Skeleton library's entry (com.ethanhua.skeleton.Skeleton) under its lost name: a(recyclerView)
// = bind, giving a builder with l(layout) = load, k(color) = color, j(adapter) = adapter, m() = show. Placeholder rows
// are not drawn here: show() leaves the list with its own adapter.
package f.g.a

import androidx.recyclerview.widget.RecyclerView

object b {
    @JvmStatic
    fun a(recyclerView: RecyclerView?): Builder = Builder(recyclerView)

    class Builder(private val recyclerView: RecyclerView?) {
        private var adapter: RecyclerView.Adapter<*>? = null

        fun l(layoutId: Int): Builder = this

        fun k(colorId: Int): Builder = this

        fun j(adapter: RecyclerView.Adapter<*>): Builder = apply { this.adapter = adapter }

        fun m(): a {
            if (recyclerView != null && recyclerView.adapter == null) recyclerView.adapter = adapter
            return object : a {
                override fun a() {}
            }
        }
    }
}
