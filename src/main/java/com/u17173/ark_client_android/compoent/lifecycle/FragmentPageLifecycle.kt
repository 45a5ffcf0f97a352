/*
 * Reports fragment screen views to TCAgent once registered on a FragmentManager: each resume
 * starts a page and each pause ends it, keyed by the fragment's class simple name.
 */
package com.u17173.ark_client_android.compoent.lifecycle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.tendcloud.tenddata.TCAgent

class FragmentPageLifecycle : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        super.onFragmentPaused(fm, f)
        TCAgent.onPageEnd(f.activity, f::class.simpleName)
    }

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        super.onFragmentResumed(fm, f)
        TCAgent.onPageStart(f.activity, f::class.simpleName)
    }
}
