/*
 * Loads the country list when onStart runs and publishes it through countries, which the guide
 * activity observes to fill its address picker.
 */
package com.u17173.ark_client_android.page.user.guide.other

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.syvonia.scaffold.mvvm.BaseViewModel
import com.u17173.ark_data.model.Country

import app.net.ErrorReporter
import app.remote.api.UserService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OtherInfoGuideViewModel(
    private val userService: UserService
) : BaseViewModel() {

    val countries = MutableLiveData<List<Country>>()

    override fun onStart() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // postValue is used because this runs on the IO dispatcher. A failure is only
                    // reported, leaving countries without a value.
                    countries.postValue(userService.getCountries())
                } catch (e: Exception) {
                    ErrorReporter.report(e)
                }
            }
        }
    }
}
