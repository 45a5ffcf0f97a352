package com.syvonia.scaffold.mvvm

/**
 * What every page (activity, fragment, dialog) gives its base: the layout, the view model, and the steps the base runs
 * in this order once the view exists: initView, observerData, observerEvent, registerEvent; unregisterEvent when the
 * view goes.
 */
interface BaseViewLifecycle<ViewModel> {

    fun getLayoutId(): Int

    /**
     * Null for pages without a view model of their own.
     */
    fun getViewModel(): ViewModel?

    fun initView()

    /**
     * Observes the view model's LiveData.
     */
    fun observerData()

    /**
     * Observes the app's event bus.
     */
    fun observerEvent()

    /**
     * Sets the listeners of the views.
     */
    fun registerEvent()

    fun unregisterEvent()
}
