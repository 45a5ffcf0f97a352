/*
 * Declares a TabLayout subclass with no added behavior, inflatable from XML layouts.
 */
package com.u17173.ark_client_android.page.channel.chat.panel

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

class StickerSetTabLayout(context: Context, attrs: AttributeSet) : TabLayout(context, attrs)
