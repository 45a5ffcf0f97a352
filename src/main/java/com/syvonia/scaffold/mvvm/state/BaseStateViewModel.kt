package com.syvonia.scaffold.mvvm.state

import androidx.lifecycle.MutableLiveData
import com.syvonia.scaffold.mvvm.BaseViewModel

/**
 * A view model whose page shows loading, content, failed or empty: it posts the com.syvonia.state.ViewState codes to
 * viewState.
 */
abstract class BaseStateViewModel : BaseViewModel() {

    val viewState = MutableLiveData<Int>()

    /**
     * Loads the page's data when the page starts.
     */
    override fun onStart() {
        onLoadData()
    }

    abstract fun onLoadData()

    /**
     * Run from the failed view's retry button.
     */
    abstract fun onRetry()
}
