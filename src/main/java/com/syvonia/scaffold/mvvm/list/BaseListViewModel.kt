package com.syvonia.scaffold.mvvm.list

import com.syvonia.scaffold.mvvm.state.BaseStateViewModel

/**
 * A state view model whose page is a list: pulled down it refreshes, scrolled to the end it loads the next page.
 */
abstract class BaseListViewModel : BaseStateViewModel() {

    abstract fun onRefresh()

    abstract fun onLoadMore()
}
