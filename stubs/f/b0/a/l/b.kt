// Stands in for SwipeRecyclerView's OnItemMoveListener (com.yanzhenjie.recyclerview.touch.OnItemMoveListener, served as
// com.yanzhenjie.recyclerview:x) under its lost name: b(src, target) = onItemMove, a(holder) = onItemDismiss.
package f.b0.a.l

import androidx.recyclerview.widget.RecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener

interface b : OnItemMoveListener {
    fun a(viewHolder: RecyclerView.ViewHolder?)

    fun b(srcHolder: RecyclerView.ViewHolder?, targetHolder: RecyclerView.ViewHolder?): Boolean

    override fun onItemMove(srcHolder: RecyclerView.ViewHolder?, targetHolder: RecyclerView.ViewHolder?): Boolean = b(srcHolder, targetHolder)

    override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder?) = a(srcHolder)
}
