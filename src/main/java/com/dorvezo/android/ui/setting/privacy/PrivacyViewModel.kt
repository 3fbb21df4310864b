/*
 * Turns a URL request into a one-shot fetch of the privacy record: each value set on
 * requestParamLiveData_ makes switchMap start a new liveData block that calls the repository and
 * emits one Result, with any thrown Exception captured as a failure instead of propagating.
 */
package com.dorvezo.android.ui.setting.privacy

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.dorvezo.android.logic.MainPageRepository
import com.dorvezo.android.logic.model.Privacy

class PrivacyViewModel(val repository: MainPageRepository) : ViewModel() {

    var requestParamLiveData_ = MutableLiveData<String>()

    val requestParamLiveData: LiveData<Result<Privacy>> =
        Transformations.switchMap(requestParamLiveData_) { url ->
            liveData {
                val result = try {
                    val response = repository.refreshPrivacy(url)
                    Result.success(response)
                } catch (e: Exception) {
                    Result.failure<Privacy>(e)
                }
                emit(result)
            }
        }

    fun onRefresh() {

        val url = "https://api.example/index.php?m=app&c=my&a=privacy"
        // Setting value, even to the same URL, starts a new fetch; this assignment needs the main
        // thread.
        requestParamLiveData_.value = url
    }
}
