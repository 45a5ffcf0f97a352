package com.syvonia.scaffold.mvvm.list

/**
 * A list page of a navigation graph: a BaseListFragment whose view model is usually shared with the host activity.
 */
abstract class BaseListNavigationFragment<VM : BaseListViewModel> : BaseListFragment<VM>()
