package com.syvonia.scaffold.mvvm

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.AutoDisposeConverter
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity(), BaseViewLifecycle<VM> {

    /**
     * Set from getViewModel() in onCreate, right after the content view.
     */
    var mViewModel: VM? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        mViewModel = getViewModel()
        initView()
        observerData()
        observerEvent()
        registerEvent()
        mViewModel?.onStart()
    }

    override fun onDestroy() {
        unregisterEvent()
        super.onDestroy()
    }

    /**
     * For Rx chains: `.as(disposeOnDestroy())` disposes the subscription when the activity is destroyed.
     */
    fun <T> disposeOnDestroy(): AutoDisposeConverter<T> =
        AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))
}
