package com.u17173.ark_client_android.page.channel.chat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavBackStackEntry
import androidx.navigation.fragment.findNavController
import app.data.ServiceHub
import app.imagepreview.ImagePreviewer
import com.u17173.ark_client_android.page.channel.chat.sticker.StickerViewModelFactory
import com.u17173.ark_client_android.page.channel.chat.viewbinder.MultipleSelectAdapter
import kotlin.reflect.KClass

open class BaseChatFragment : Fragment() {
    
    /**
     * Looks up the entry on every call; getBackStackEntry throws IllegalArgumentException when the
     * destination is not on the back stack.
     */
    class NavBackStackEntryProvider(
        private val fragment: Fragment,
        
        private val destinationId: Int
    ) : () -> NavBackStackEntry {
        override fun invoke(): NavBackStackEntry {
            return fragment.findNavController().getBackStackEntry(destinationId)
        }
    }
    
    class BackStackViewModelStoreProvider(
        private val backStackEntry: Lazy<NavBackStackEntry>,
        private val navArgsClass: KClass<*>
    ) : () -> ViewModelStore {
        override fun invoke(): ViewModelStore {
            // Reading the Lazy resolves the entry on first use, so ViewModels here are scoped to
            // that destination and cleared when it leaves the back stack.
            return backStackEntry.value.viewModelStore
        }
    }
    
    class ViewModelFactoryProvider(
        val factoryProducer: (() -> ViewModelProvider.Factory)?,
        private val backStackEntry: Lazy<NavBackStackEntry>,
        private val navArgsClass: KClass<*>
    ) : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory {
            // A caller-supplied factory wins; only a null producer falls back to the entry's
            // default factory.
            factoryProducer?.invoke()?.let {
                //用户自定义提供的 Factory，直接返回
                return it
            }
            return backStackEntry.value.defaultViewModelProviderFactory
        }
    }

    class AnimatorListenerProvider(private val fragment: BaseChatFragment) :
        () -> AnimatorListenerProvider.AnimationVisibilityListener {
        override fun invoke(): AnimationVisibilityListener {
            return AnimationVisibilityListener(this)
        }

        /**
         * Both callbacks act only while the input panel is showing, and a null stickerPanel is
         * skipped. The panel is shown when the animation starts and hidden after it ends, once the
         * list is scrolled to the bottom.
         */
        class AnimationVisibilityListener(private val provider: AnimatorListenerProvider) : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator?) {
                if (provider.fragment.inputViewModel.isShowing()) {
                    provider.fragment.scrollToBottom()
                    provider.fragment.stickerPanel?.visibility = View.GONE
                }
            }

            override fun onAnimationStart(animation: Animator?) {
                if (provider.fragment.inputViewModel.isShowing()) {
                    provider.fragment.stickerPanel?.visibility = View.VISIBLE
                }
            }
        }
    }

    object MultipleSelectAdapterProvider : () -> MultipleSelectAdapter {
        override fun invoke(): MultipleSelectAdapter {
            return MultipleSelectAdapter()
        }
    }
    
    object ChatAdapterProvider : () -> ImagePreviewer {
        override fun invoke(): ImagePreviewer {
            return ImagePreviewer()
        }
    }
    
    object StickerViewModelFactoryProvider :
        () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory {
            return StickerViewModelFactory(
                ServiceHub.instance.stickerRepository,
                ServiceHub.instance.uploadRepository
            )
        }
    }
}
