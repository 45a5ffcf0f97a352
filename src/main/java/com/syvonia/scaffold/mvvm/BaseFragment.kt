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
     * Set from getViewModel() each time the view is created.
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

    override fun onDestroyView() {
        unregisterEvent()
        super.onDestroyView()
    }

    /**
     * For Rx chains: `.as(disposeOnDestroy())` disposes the subscription when the fragment is destroyed.
     */
    fun <T> disposeOnDestroy(): AutoDisposeConverter<T> =
        AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))
}
