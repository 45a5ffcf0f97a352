/*
 * The layout inflated by BaseFragment goes to a.c.a().f, and the fragment returns that holder's
 * wrapper as its view instead of the raw layout. observerData maps each viewState code to one show
 * method, and each show method forwards to whichever holder is current. setHolder swaps the
 * holder: it first calls showContent on the old one, then points the new one's retry at the view
 * model's onRetry.
 */
package com.syvonia.scaffold.mvvm.state

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.syvonia.scaffold.mvvm.BaseFragment
import com.syvonia.state.ViewState
import f.t.b.a

/**
 * The fragment form of BaseStateActivity: the layout is wrapped, so the status views can lie over it.
 */
abstract class BaseStateFragment<VM : BaseStateViewModel> : BaseFragment<VM>() {

    protected var holder: a.d_2? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // When there is no inflated layout, the fragment returns null and no holder is created.
        val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        val holder = a.c.a().f(view)
        setHolder(holder)
        return holder.wrapper
    }

    /**
     * Shows the status views over another view than the whole layout.
     */
    fun setHolder(holder: a.d_2) {
        this.holder?.showContent()
        holder.retryTask = Runnable { mViewModel?.onRetry() }
        this.holder = holder
    }

    override fun observerData() {
        // A page that keeps its view observes for the whole fragment lifetime. Other pages observe
        // with the view's lifecycle, so a recreated view does not add a second live observer next
        // to the old one.
        mViewModel?.viewState?.observe(if (keepsView) this else viewLifecycleOwner, Observer { state ->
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
