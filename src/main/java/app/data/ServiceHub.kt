/*
 * Builds one repository per remote API from a single shared Retrofit instance and hands them out
 * through a lazily created singleton. Each repository wraps the Retrofit-generated implementation
 * of its API interface. Kotlin runs property initializers in declaration order, so the retrofit
 * field is set before any repository calls create on it. Callers get the same hub from instance,
 * instanceHolder or getInstance().
 */
package app.data

import app.api.ChannelCategoryApi as ChannelApi
import app.api.GeetestApi
import app.api.MessageApi
import app.api.ServerApi
import app.api.StickerApi
import app.api.UploadTokenApi as UploadApi
import app.api.UserApi
import app.env.ApiUrl
import app.remote.api.ChannelServiceImpl
import app.remote.api.GeetestRepository
import app.remote.api.MessageRepositoryImpl
import app.remote.api.ServerServiceImpl
import app.remote.api.StickerRepository
import app.remote.api.UploadSourceImpl
import app.remote.api.UserRepositoryImpl
import com.syvonia.scaffold.common.config.modlue.RetrofitProvider

class ServiceHub {

    /**
     * Must stay above the repository properties; moved below them, it would still be null when
     * their initializers call create.
     */
    private val retrofit = RetrofitProvider.getInstance().retrofit

    companion object {
        /**
         * The lazy delegate is synchronized by default, so concurrent first calls still build only
         * one hub.
         */
        val instanceHolder by lazy { ServiceHub() }

        /** The same hub, under the name most callers read. */
        val instance: ServiceHub
            @JvmName("instance") get() = instanceHolder

        fun getInstance(): ServiceHub {
            return instanceHolder
        }
    }

    /**
     * The platform argument is ignored; the base URL is whatever the shared Retrofit instance was
     * built with.
     */
    fun setApiUrl(platform: ApiUrl) {
        // Intentionally a no-op.
    }

    /* retrofit */

    val userRepository = UserRepositoryImpl(retrofit.create(UserApi::class.java))

    val messageRepository = MessageRepositoryImpl(retrofit.create(MessageApi::class.java))

    val uploadRepository = UploadSourceImpl(retrofit.create(UploadApi::class.java))

    val serverRepository = ServerServiceImpl(retrofit.create(ServerApi::class.java))

    val channelRepository = ChannelServiceImpl(retrofit.create(ChannelApi::class.java))

    val stickerRepository = StickerRepository(retrofit.create(StickerApi::class.java))

    val geetestRepository = GeetestRepository(retrofit.create(GeetestApi::class.java))

}
