package com.syvonia.scaffold.mvvm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.AutoDisposeConverter
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

abstract class BaseFragment<VM : BaseViewModel> : Fragment(), BaseViewLifecycle<VM> {

    /**
     * Set from getViewModel() each time the view is created (once, for a page that keeps its view).
     */
    var mViewModel: VM? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel = getViewModel()
        initView()
        observerData()
        observerEvent()
        registerEvent()
        mViewModel?.onStart()
    }

    /**
     * A page that navigation gets its one view back from each time it comes back to it (BaseChatFragment) keeps its
     * events till it is destroyed; any other page drops them with its view.
     */
    protected open val keepsView = false

    override fun onDestroyView() {
        if (!keepsView) unregisterEvent()
        super.onDestroyView()
    }

    override fun onDestroy() {
        if (keepsView) unregisterEvent()
        super.onDestroy()
    }

    /**
     * For Rx chains: `.as(disposeOnDestroy())` disposes the subscription when the fragment is destroyed.
     */
    fun <T> disposeOnDestroy(): AutoDisposeConverter<T> =
        AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))
}
