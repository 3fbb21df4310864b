/*
 * Loads hot searches on demand: each value set on requestParamLiveData makes switchMap start a
 * fresh coroutine that queries the repository and emits a Result.
 */
package com.dorvezo.android.ui.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.dorvezo.android.logic.MainPageRepository
import com.dorvezo.android.logic.model.HotSearch

class SearchViewModel(val repository: MainPageRepository) : ViewModel() {
    private var requestParamLiveData = MutableLiveData<Any>()
    var dataList = ArrayList<String>()
    val dataListLiveData: LiveData<Result<HotSearch>> = Transformations.switchMap(requestParamLiveData) {
        liveData {
            // Failures are wrapped rather than thrown, so observers get an error Result.
            val result = try {
                Result.success(repository.refreshHotSearch())
            } catch (e: Exception) {
                Result.failure<HotSearch>(e)
            }
            emit(result)
        }
    }

    // Re-posting the current value triggers switchMap to reload hot searches
    fun onRefresh() {
        // Even a null value counts as an update, so the first call also loads; must run on the
        // main thread.
        requestParamLiveData.value = requestParamLiveData.value
    }
}
