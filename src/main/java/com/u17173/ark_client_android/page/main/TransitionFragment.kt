package com.u17173.ark_client_android.page.main

import androidx.fragment.app.Fragment

/**
 * The chat host's start page (transitionFragment in main_navigation): it shows nothing, so the tab content and the
 * bottom bar under the host stay in view until a channel's chat opens over them.
 */
class TransitionFragment : Fragment()
