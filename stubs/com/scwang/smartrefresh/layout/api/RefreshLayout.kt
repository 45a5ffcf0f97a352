// Stands in for SmartRefreshLayout 1.x's RefreshLayout (com.scwang.smartrefresh:SmartRefreshLayout, not served).
// e(colorIds) is setPrimaryColorsId under its lost name: the theme colours of header and footer, which the stand-in
// does not draw.
package com.scwang.smartrefresh.layout.api

interface RefreshLayout {
    fun e(vararg primaryColorIds: Int): RefreshLayout = this
}
