/*
 * Fetches the user agreement. onRefresh sets a fixed URL on requestParamLiveData_, and switchMap
 * then starts a liveData block that calls refreshUserAgreement with that URL, logs it, and emits a
 * Result holding the response or the caught exception.
 */
package com.dorvezo.android.ui.setting.agreement

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.dorvezo.android.logic.MainPageRepository
import com.dorvezo.android.logic.model.UserAgreement

import kotlin.Result

class UserAgreementViewModel(val repository: MainPageRepository) : ViewModel() {
    var requestParamLiveData_ = MutableLiveData<String>()

    val requestParamLiveData = Transformations.switchMap(requestParamLiveData_) { url ->
        liveData {
            val result = try {
                val response = repository.refreshUserAgreement(url)
                Log.d("userAgreement","请求地址: " + url);
                Result.success(response)
            } catch (e: Exception) {
                Result.failure<UserAgreement>(e)
            }
            emit(result)
        }
    }

    fun onRefresh() {
        // Setting the same URL again still triggers a new request through switchMap.
        requestParamLiveData_.value = "https://www.app-service.example/index.php?m=app&c=my&a=user_agreement"
    }
}
