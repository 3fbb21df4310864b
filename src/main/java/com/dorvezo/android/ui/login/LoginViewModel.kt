/*
 * Turns phone numbers and login details from the UI into repository calls and exposes each outcome
 * as a Result through LiveData. Each input MutableLiveData feeds a switchMap, so setting its value
 * starts a new coroutine-backed liveData block. That block wraps any thrown Exception in
 * Result.failure. The request runs only while the output LiveData has an active observer.
 */
package com.dorvezo.android.ui.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.dorvezo.android.logic.MainPageRepository
import com.dorvezo.android.logic.model.LoginResult
import com.dorvezo.android.logic.model.ResultCode

class LoginViewModel(val repository: MainPageRepository) : ViewModel() {
    var requestCodeLiveData_ = MutableLiveData<String>()
    /**
     * When a new phone is set, switchMap stops forwarding the previous request's block, so
     * observers see only the latest phone's result.
     */
    val requestCodeLiveData: LiveData<Result<ResultCode>> =
        Transformations.switchMap(requestCodeLiveData_) { phone: String ->
            liveData {
                val result = try {
                    Result.success(repository.getSmsCode(phone))
                } catch (e: Exception) {
                    Result.failure<ResultCode>(e)
                }
                emit(result)
            }
        }
    var loginLiveData_ = MutableLiveData<LoginInfo>()
    val loginLiveData: LiveData<Result<LoginResult>> = Transformations.switchMap(loginLiveData_) { loginInfo: LoginInfo ->
        liveData {
            val result = try {
                Result.success(
                    repository.login(
                        loginInfo.phone,
                        loginInfo.code,
                        loginInfo.from
                    )
                )
            } catch (e: Exception) {
                Result.failure<LoginResult>(e)
            }
            emit(result)
        }
    }

    fun onLogin(phone: String, code: String, from: String) {
        // Setting value must happen on the main thread, and every call starts a new login request.
        loginLiveData_.value = LoginInfo(phone, code, from)

    }

    fun onRequireCode(phone: String) {
        requestCodeLiveData_.value = phone
    }

    inner class LoginInfo(val phone: String, val code: String, val from: String) {

    }
}
