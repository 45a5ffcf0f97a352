package com.u17173.ark_client_android.page.user.mine

import androidx.fragment.app.Fragment

/**
 * The main page's "mine" tab. Its content is not written yet.
 */
class MineFragment : Fragment() {

    companion object {
        fun newInstance(): MineFragment = MineFragment()
    }
}
