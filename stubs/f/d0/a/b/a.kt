// Stands in for zxinglibrary's scan settings (com.yzq.zxinglibrary.bean.ZxingConfig) under its lost name: a
// Serializable extra for the scan page; k(show) = setShowbottomLayout.
package f.d0.a.b

import java.io.Serializable

class a : Serializable {
    var isShowbottomLayout = true

    fun k(show: Boolean) {
        isShowbottomLayout = show
    }
}
