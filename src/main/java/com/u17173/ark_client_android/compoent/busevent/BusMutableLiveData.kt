package com.u17173.ark_client_android.compoent.busevent

import androidx.lifecycle.MutableLiveData

/**
 * A view model's value that pages share and observe (the selected channel, its permissions).
 */
class BusMutableLiveData<T> : MutableLiveData<T>()
