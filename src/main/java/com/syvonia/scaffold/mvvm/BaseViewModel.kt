package com.syvonia.scaffold.mvvm

import androidx.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel() {

    /**
     * Called by the page once its view is set up and observed, so what is posted here reaches the page.
     */
    abstract fun onStart()
}
