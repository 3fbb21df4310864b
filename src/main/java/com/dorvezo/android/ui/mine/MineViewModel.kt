/*
 * Turns a request for profile data or for logout into a LiveData result. Each public call stores
 * an endpoint in a request LiveData. switchMap then starts a fresh coroutine that calls the
 * repository and emits one Result, wrapping any Exception as a failure.
 */
package com.dorvezo.android.ui.mine

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.dorvezo.android.logic.MainPageRepository
import com.dorvezo.android.logic.model.Article
import com.dorvezo.android.logic.model.MineData
import com.dorvezo.android.logic.model.ResultCode

class MineViewModel(val repository: MainPageRepository) : ViewModel() {

    /**
     * These hold only the last requested endpoint and serve as triggers for the switchMap chains
     * below.
     */
    private val requestLogoutLiveData = MutableLiveData<String>()
    private val requestMineInitLiveData = MutableLiveData<String>()

    var nextPageUrl: String? = null

    var dataList = ArrayList<Article.Item>()

    /**
     * Every new request value builds a new liveData block, so the previous request's source is
     * dropped and only the newest result is delivered.
     */
    val logoutLiveData: LiveData<Result<ResultCode>> = Transformations.switchMap(requestLogoutLiveData) { url ->
        liveData {
            val result = try {
                val resultCode = repository.logout(url)
                Result.success(resultCode)
            } catch (e: Exception) {
                Result.failure<ResultCode>(e)
            }
            emit(result)
        }
    }

    fun onLogout() {
        val url = "https://app.example/index.php?m=app&c=my&a=logout"
        // The value setter must run on the main thread.
        requestLogoutLiveData.value = url
    }

    /**
     * Calling onInit again with the same URL still builds a new liveData block, so every call
     * fetches again.
     */
    val mineInitLiveData: LiveData<Result<MineData>> = Transformations.switchMap(requestMineInitLiveData) { url ->
        liveData {
            val result = try {
                val mineData = repository.refreshMineData(url)
                Result.success(mineData)
            } catch (e: Exception) {
                Result.failure<MineData>(e)
            }
            emit(result)
        }
    }

    fun onInit() {
        val url = "https://app.example/index.php?m=app&c=my&a=index"
        requestMineInitLiveData.value = url
    }
}
