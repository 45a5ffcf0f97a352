package com.u17173.ark_client_android.page.channel.chat

import android.content.res.ColorStateList
import android.text.style.TextAppearanceSpan
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavBackStackEntry
import androidx.navigation.fragment.findNavController
import com.syvonia.scaffold.utils.ResourcesUtil
import com.u17173.ark_client_android.R
import com.u17173.ark_client_android.compoent.edittext.MentionEditText
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MultipleSelectAdapter
import com.u17173.ark_data.model.Draft
import kotlin.reflect.KClass

class ChannelChatFragment : BaseChatFragment() {

    // ================== 跨 fragement 获取 ViewModel==================
    /**
     * 获取宿主 Activity 的 ViewModelStore / Factory
     * 保证生命周期和 Activity 保持一致
     */
    class ChannelActivityViewModelStoreProvider(private val fragment: Fragment) :
        () -> ViewModelStore {
        override fun invoke(): ViewModelStore {
            return fragment.requireActivity().viewModelStore
        }
    }

    class ChannelActivityViewModelFactoryProvider(private val fragment: Fragment)
        : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory {
            return fragment.requireActivity().defaultViewModelProviderFactory
        }
    }

    class ChannelActivityStoreProvider(private val fragment: Fragment) :
        () -> ViewModelStore {
        /**
         * Same store as ChannelActivityViewModelStoreProvider, so a ViewModel class requested
         * through either resolves to the same instance.
         */
        override fun invoke(): ViewModelStore {
            return fragment.requireActivity().viewModelStore
        }
    }

    class ChannelActivityFactoryProvider(private val fragment: Fragment) :
        () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory {
            return fragment.requireActivity().defaultViewModelProviderFactory
        }
    }

    class ChannelActivityStoreProvider2(private val fragment: Fragment) :
        () -> ViewModelStore {
        override fun invoke(): ViewModelStore {
            return fragment.requireActivity().viewModelStore
        }
    }

    class ChannelActivityFactoryProvider2(private val fragment: Fragment) :
        () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory {
            return fragment.requireActivity().defaultViewModelProviderFactory
        }
    }

    // ================== BackStack ViewModel ==================
    /**
     * 获取导航图的 ViewModel
     */
    class NavBackStackEntryProvider(
        private val fragment: Fragment,
        private val destinationId: Int
    ) : () -> NavBackStackEntry {
        override fun invoke(): NavBackStackEntry {
            // Throws IllegalArgumentException when destinationId is not on the back stack.
            return fragment.findNavController().getBackStackEntry(destinationId)
        }
    }

    class BackStackViewModelStoreProvider(
        private val backStackEntry: Lazy<NavBackStackEntry>,
        private val navArgsClass: KClass<*>
    ) : () -> ViewModelStore {
        override fun invoke(): ViewModelStore {
            return backStackEntry.value.viewModelStore
        }
    }

    class BackStackViewModelFactoryProvider(
        private val factoryProducer: (() -> ViewModelProvider.Factory)?,
        private val backStackEntry: Lazy<NavBackStackEntry>,
        private val navArgsClass: KClass<*>
    ) : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory {
            // A supplied factory takes priority over the back stack entry's default.
            factoryProducer?.invoke()?.let {
                //用户自定义提供的 Factory，直接返回
                return it
            }
            return backStackEntry.value.defaultViewModelProviderFactory
        }
    }

    // 恢复草稿
    class DraftRestorer(
        private val draft: Draft,
        private val fragment: ChannelChatFragment
    ) :
        Runnable {
        /**
         * Runs later, after the view may be gone; if the view or etSmallChat is missing, nothing
         * is restored.
         */
        override fun run() {
            fragment.view?.findViewById<MentionEditText>(R.id.etSmallChat)?.setText(draft.content)
            // 需要 setText 之后在添加 range
            fragment.view?.findViewById<MentionEditText>(R.id.etSmallChat)?.mentionRangeList?.addAll(draft.mentionRanges)
        }
    }

    object ChannelMultipleSelectAdapterProvider : () -> MultipleSelectAdapter {
        override fun invoke(): MultipleSelectAdapter {
            return MultipleSelectAdapter()
        }
    }

    object MentionTextAppearanceProvider :
        () -> TextAppearanceSpan {
        override fun invoke(): TextAppearanceSpan {
            // A new span per call, because passing the same span object to setSpan again moves it
            // instead of adding a second range. 0xFF8698B0 is a Long literal above Int.MAX_VALUE;
            // toInt keeps the low 32 bits, an opaque ARGB color.
            return TextAppearanceSpan(
                null, 0,
                ResourcesUtil.getDimens(R.dimen.base_text_4_size).toInt(),
                ColorStateList.valueOf(0xFF8698B0.toInt()), null
            )
        }
    }
}
