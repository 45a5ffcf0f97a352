/*
 * Implements UserService by sending each call as one request through the injected UserApi and
 * suspending on Retrofit's await() until the reply arrives. Some replies come wrapped and are
 * passed through ResponseMapper.unwrapData before being returned, while others return the awaited
 * body as is. Server lists are mapped with ServerMapper.toServerVms, and private chat pages go
 * through PrivateChatVmMapper and then ResponseMapper.toPageVm. The class keeps no state besides
 * userApi, so its methods can be called in any order.
 */
package app.remote.api

import app.api.UserApi
import app.channel.mapper.PrivateChatVmMapper
import app.channel.mapper.ResponseMapper
import app.channel.mapper.ServerMapper
import com.u17173.ark_data.model.Country
import com.u17173.ark_data.model.DeletePrivateChatBody
import com.u17173.ark_data.model.LoginUser
import com.u17173.ark_data.model.PrivateChatUnreadModel
import com.u17173.ark_data.model.RealNameData
import com.u17173.ark_data.model.ReportInfo
import com.u17173.ark_data.model.SendVerifyCodeResult
import com.u17173.ark_data.model.ServerUserInfo
import com.u17173.ark_data.model.SortServerList
import com.u17173.ark_data.model.UpdateUserInfo
import com.u17173.ark_data.model.User
import com.u17173.ark_data.vm.PageVm
import com.u17173.ark_data.vm.PrivateChatVm
import com.u17173.ark_data.vm.ServerVm
import retrofit2.await

class UserRepositoryImpl(val userApi: UserApi) : UserService {

    override suspend fun getUnreadPrivateChats(): PrivateChatUnreadModel {
        return ResponseMapper.unwrapData(userApi.getUnreadChatCount().await())
    }

    /**
     * A non-success HTTP status makes await() throw HttpException, which reaches the caller
     * uncaught because no method here catches it.
     */
    override suspend fun getServers(): List<ServerVm> {
        val result = userApi.getUserServers().await()
        return ServerMapper.toServerVms(ResponseMapper.unwrapData(result))
    }

    override suspend fun sendVerifyCode(userId: String, countryCode: String): SendVerifyCodeResult {
        return ResponseMapper.unwrapData(userApi.sendVerifyCode(userId, countryCode).await())
    }

    override suspend fun getServerUserInfo(userId: String): ServerUserInfo {
        // Unlike the wrapped calls, this returns the awaited body directly, with no unwrapData
        // step.
        return userApi.getUserInfo(userId).await()
    }

    override suspend fun getPrivateChats(alliance: String?, server: String?): PageVm<PrivateChatVm> {
        // Page size is fixed at 20
        val page = userApi.getPrivateChats(server, alliance, 20).await()
        return ResponseMapper.toPageVm(
            page.metadata,
            PrivateChatVmMapper.toPrivateChatVmList(page.data.orEmpty())
        )
    }

    override suspend fun getLoginToken(): String {
        // A null content in the unwrapped reply gives an empty string rather than throwing.
        return ResponseMapper.unwrapData(userApi.getTip().await()).content.orEmpty()
    }

    override suspend fun checkAccountExists(token: String, account: String, country: String): Boolean {
        // Sends token and account as a ReportInfo together with country, and returns only the
        // unwrapped success flag.
        return ResponseMapper.unwrapData(userApi.reportUser(country, ReportInfo(token, account)).await()).success
    }

    override suspend fun loginByPhone(name: String, account: String, code: String, token: String): LoginUser {
        return userApi.registerUser(User(name, account, code, token)).await()
    }

    override suspend fun getCaptcha(token: String): String {
        // Sends the token with DeletePrivateChatBody(false), while requestPasswordToken uses the
        // same endpoint with true, so only that flag separates the two requests.
        return userApi.deletePrivateChat(token, DeletePrivateChatBody(false)).await()
    }

    override suspend fun updateUserInfo(info: UpdateUserInfo): User {
        return userApi.updateUser(info).await()
    }

    override suspend fun getCurrentUser(): User {
        return userApi.getUser().await()
    }

    override suspend fun getServersByIds(ids: List<Int>): List<ServerVm> {
        // The ids are wrapped in SortServerList, and the reply is unwrapped and mapped the same
        // way as in getServers.
        val result = userApi.sortServers(SortServerList(ids)).await()
        return ServerMapper.toServerVms(ResponseMapper.unwrapData(result))
    }

    override suspend fun getCountries(): List<Country> {
        return ResponseMapper.unwrapData(userApi.getCountries().await())
    }

    override suspend fun loginByPassword(account: String, password: String): LoginUser {
        return userApi.login(account, password).await()
    }

    override suspend fun registerUser(userId: String, showName: String): User {
        return userApi.verifyRealName(RealNameData(userId, showName)).await()
    }

    override suspend fun requestPasswordToken(account: String): String {
        return userApi.deletePrivateChat(account, DeletePrivateChatBody(true)).await()
    }

    override suspend fun loginByThirdParty(openId: String, showName: String, token: String): LoginUser {
        // openId, showName and token are passed on in that same positional order.
        return userApi.registerAndLogin(openId, showName, token).await()
    }
}
