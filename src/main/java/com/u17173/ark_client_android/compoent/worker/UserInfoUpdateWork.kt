/*
 * Background WorkManager job that sends a profile update built from its input data, saves the
 * returned user in the session and posts an event on the bus. Missing string keys give null, and
 * missing region ids default to -1, which is turned into null before the request, so -1 never
 * reaches the repository. Any exception, including one from saving or posting, returns
 * Result.retry, so WorkManager reruns the whole job later.
 */
package com.u17173.ark_client_android.compoent.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.chat.events.ChatPing as EmptyEvent3
import app.data.ServiceHub
import app.data.UserSession
import app.bus.EventBus
import com.u17173.ark_data.model.UpdateUserInfo
import kotlinx.coroutines.runBlocking

class UserInfoUpdateWork(context: Context, private val workerParameters: WorkerParameters) : Worker(context, workerParameters) {

    /**
     * runBlocking holds the worker's background thread until the suspend call finishes, as the
     * synchronous doWork contract requires.
     */
    override fun doWork(): Result = runBlocking {
        try {
            val username = workerParameters.inputData.getString("username")
            val summary = workerParameters.inputData.getString("summary")
            val gender = workerParameters.inputData.getString("gender")
            val countryId = workerParameters.inputData.getInt("countryId", -1)
            val provinceId = workerParameters.inputData.getInt("provinceId", -1)
            val cityId = workerParameters.inputData.getInt("cityId", -1)
            val avatarKey = workerParameters.inputData.getString("avatarKey")

            val info = UpdateUserInfo(username, summary, gender, countryId, provinceId, cityId, avatarKey)
            // For example, input with only countryId 5 sends countryId 5 with province and city
            // set to null.
            if (info.countryId == -1) {
                info.countryId = null
            }
            if (info.provinceId == -1) {
                info.provinceId = null
            }
            if (info.cityId == -1) {
                info.cityId = null
            }

            val user = ServiceHub.instance.userRepository.updateUserInfo(info)
            UserSession.saveUser(user)
            EventBus.get(EmptyEvent3::class.java).post(EmptyEvent3())
            Result.success()
        } catch (e: Exception) {
            Result.retry()
        }
    }
}
