package com.syvonia.scaffold.mvvm

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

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
}
