/*
 * Inflates getLayoutId() and, once the view exists, fetches the view model, runs initView,
 * observerData, observerEvent and registerEvent, then calls the view model's onStart, so anything
 * it posts reaches observers already in place. Because Android calls onStart every time the dialog
 * starts again, initDialog runs again on each such start.
 */
package com.syvonia.scaffold.base.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.syvonia.scaffold.mvvm.BaseViewModel

abstract class BaseDialogFragment<VM : BaseViewModel> : DialogFragment(), BaseDialogLifecycle<VM> {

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

    /**
     * The dialog's window is set up once it is shown.
     */
    override fun onStart() {
        super.onStart()
        initDialog()
    }

    override fun onDestroyView() {
        // unregisterEvent runs before super.onDestroyView, while the views whose listeners it
        // clears are still attached.
        unregisterEvent()
        super.onDestroyView()
    }
}
