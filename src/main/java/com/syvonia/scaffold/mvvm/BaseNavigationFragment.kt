package com.syvonia.scaffold.mvvm

/**
 * A page of a navigation graph: a BaseFragment whose view model is usually shared with the host activity.
 */
abstract class BaseNavigationFragment<VM : BaseViewModel> : BaseFragment<VM>()
