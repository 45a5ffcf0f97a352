/*
 * Declares the suspend contract for account and user operations, so every call must be made from a
 * coroutine. Logins by phone, password or third-party token all yield a LoginUser, while
 * registration and profile updates yield a User. Server, private-chat and unread-count lookups
 * return view models or models. Private chats come back one page at a time through PageVm, keyed
 * by an optional keyword and cursor.
 */
package app.remote.api

import com.u17173.ark_data.model.Country
import com.u17173.ark_data.model.LoginUser
import com.u17173.ark_data.model.PrivateChatUnreadModel
import com.u17173.ark_data.model.SendVerifyCodeResult
import com.u17173.ark_data.model.ServerUserInfo
import com.u17173.ark_data.model.UpdateUserInfo
import com.u17173.ark_data.model.User
import com.u17173.ark_data.vm.PageVm
import com.u17173.ark_data.vm.PrivateChatVm
import com.u17173.ark_data.vm.ServerVm

/**
 * Account existence checks take the same type and phoneCountry strings as phone login, so callers
 * pass matching values to both.
 */
interface UserService {

    /**
     * 获取当前用户信息
     */
    suspend fun getCurrentUser(): User

    /**
     * 获取国家列表
     */
    suspend fun getCountries(): List<Country>

    /**
     * 发送手机验证码
     * @param type 验证码类型
     */
    suspend fun sendVerifyCode(phoneNumber: String, type: String): SendVerifyCodeResult

    /**
     * 手机号登录
     */
    suspend fun loginByPhone(
        phoneNumber: String,
        verifyCode: String,
        type: String,
        phoneCountry: String
    ): LoginUser

    /**
     * 账号密码登录
     */
    suspend fun loginByPassword(
        account: String,
        password: String
    ): LoginUser

    /**
     * Takes a user token rather than account credentials and yields a plain String, so any parsing
     * of the value is left to the caller.
     */
    suspend fun getCaptcha(userToken: String): String

    /**
     * 注册新用户
     */
    suspend fun registerUser(account: String, password: String): User

    /**
     * 更新用户信息
     */
    suspend fun updateUserInfo(userInfo: UpdateUserInfo): User

    /**
     * 检测账号是否存在
     */
    suspend fun checkAccountExists(
        account: String,
        type: String,
        phoneCountry: String
    ): Boolean

    /**
     * 请求密码重置 Token
     */
    suspend fun requestPasswordToken(email: String): String

    /**
     *  获取用户服务器列表
     */
    suspend fun getServers(): List<ServerVm>

    /**
     * 批量获取服务器详情信息
     */
    suspend fun getServersByIds(ids: List<Int>): List<ServerVm>

    /**
     * 离线消息, 返回未读数量
     */
    suspend fun getUnreadPrivateChats(): PrivateChatUnreadModel

    /**
     *  获取私聊列表
     */
    suspend fun getPrivateChats(keyword: String?, cursor: String?): PageVm<PrivateChatVm>

    /**
     *  获取服务器用户信息
     */
    suspend fun getServerUserInfo(serverId: String): ServerUserInfo

    /**
     * 获取登录凭证
     */
    suspend fun getLoginToken(): String

    /**
     * 第三方登录
     */
    suspend fun loginByThirdParty(type: String, token: String, accessToken: String): LoginUser
}
