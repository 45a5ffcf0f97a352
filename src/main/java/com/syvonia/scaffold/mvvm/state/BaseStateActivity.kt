package com.syvonia.scaffold.mvvm.state

import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.syvonia.scaffold.mvvm.BaseActivity
import com.syvonia.state.ViewState
import f.t.b.a

/**
 * Shows the view model's viewState: the status views come from the adapter set in GlobalConfigModule and lie over the
 * page's content (or over the view given to setHolder).
 */
abstract class BaseStateActivity<VM : BaseStateViewModel> : BaseActivity<VM>() {

    private var holder: a.d_2? = null

    /**
     * Wraps the content view, so the status views can lie over it.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        val content = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) ?: return
        setHolder(a.c.a().f(content))
    }

    /**
     * Shows the status views over another view than the whole content.
     */
    fun setHolder(holder: a.d_2) {
        this.holder?.showContent()
        holder.retryTask = Runnable { mViewModel?.onRetry() }
        this.holder = holder
    }

    override fun observerData() {
        mViewModel?.viewState?.observe(this, Observer { state ->
            when (state) {
                ViewState.LOADING -> showLoading()
                ViewState.CONTENT -> showContent()
                ViewState.LOAD_FAILED -> showLoadFailed()
                ViewState.EMPTY_DATA -> showEmpty()
            }
        })
    }

    open fun showLoading() {
        holder?.show(ViewState.LOADING)
    }

    open fun showContent() {
        holder?.showContent()
    }

    open fun showLoadFailed() {
        holder?.show(ViewState.LOAD_FAILED)
    }

    open fun showEmpty() {
        holder?.show(ViewState.EMPTY_DATA)
    }
}
