// Stands in for MultiType's ItemViewBinder (com.drakeet.multitype.ItemViewBinder, com.drakeet.multitype:multitype)
// under its lost name: k(inflater, parent) = onCreateViewHolder, c(holder, item) = onBindViewHolder,
// d(holder, item, payloads) = onBindViewHolder with payloads; hands on to it.
package f.f.a

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder

abstract class c<T, VH : RecyclerView.ViewHolder> : ItemViewBinder<T, VH>() {

    abstract fun k(inflater: LayoutInflater, parent: ViewGroup): VH

    abstract fun c(holder: VH, item: T)

    open fun d(holder: VH, item: T, payloads: List<Any>) = c(holder, item)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): VH = k(inflater, parent)

    override fun onBindViewHolder(holder: VH, item: T) = c(holder, item)

    override fun onBindViewHolder(holder: VH, item: T, payloads: List<Any>) = d(holder, item, payloads)
}
