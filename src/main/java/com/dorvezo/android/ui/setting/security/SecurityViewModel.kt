/*
 * Turns request URLs into network results. Each on* method puts a URL into a private
 * MutableLiveData. switchMap then runs the matching repository call in a liveData coroutine and
 * wraps its return value, or any thrown Exception, in a Result. Observers get one Result per
 * request, and a newer request replaces the source of the previous one.
 */
package com.dorvezo.android.ui.setting.security

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.dorvezo.android.logic.MainPageRepository
import com.dorvezo.android.logic.model.Model
import com.dorvezo.android.logic.model.ResultCode

class SecurityViewModel(val repository: MainPageRepository) :
    ViewModel() {

    private val requestChangeAccountLiveData = MutableLiveData<String>()

    /**
     * The element type is inferred from what repository.logout returns.
     */
    val changeAccountLiveData = Transformations.switchMap(requestChangeAccountLiveData) {
        liveData {
            // Catching here turns network or parse errors into a failed Result instead of a crash
            // in the coroutine.
            val result = try {
                Result.success(repository.logout(it))
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }
    }

    private val requestChangePasswordLiveData = MutableLiveData<String>()

    val changePasswordLiveData: LiveData<Result<Model>> = Transformations.switchMap(requestChangePasswordLiveData) {
        liveData {
            val result = try {
                Result.success(repository.logout(it))
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }
    }

    private val requestDeleteAccountLiveData = MutableLiveData<String>()

    val deleteAccountLiveData: LiveData<Result<ResultCode>> = Transformations.switchMap(requestDeleteAccountLiveData) {
        // The liveData block starts only while the result has an active observer, and it emits
        // exactly once per URL.
        liveData {
            val result = try {
                val resultCode = repository.deleteAccount(it)
                Result.success(resultCode)
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }
    }

    fun onDeleteAccount() {
        // Assigning .value must happen on the main thread; here it is called from the dialog's
        // confirm callback.
        requestDeleteAccountLiveData.value = "https://www.shop.example/index.php?m=app&c=member&a=destory"
    }

    fun onChangeAccount() {
        requestChangeAccountLiveData.value = "https://www.shop.example/index.php?m=app&c=my&a=user_info"
    }

    fun onChangePassword() {
        requestChangePasswordLiveData.value = "https://www.shop.example/index.php?m=app&c=my&a=user_info"
    }

    var nextPageUrl: String? = null
}
