/*
 * Loads hot-search data for article search. onRefresh re-posts the current request value, and
 * switchMap turns each posting into a fresh coroutine LiveData. That LiveData calls
 * refreshHotSearch once and emits either success or failure, and observers of dataListLiveData
 * receive that Result.
 */
package com.dorvezo.android.ui.search.article

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.dorvezo.android.logic.MainPageRepository
import com.dorvezo.android.logic.model.HotSearch
import java.util.ArrayList
import kotlin.Result

class ArticleSearchViewModel(val repository: MainPageRepository) : ViewModel() {

    var dataList = ArrayList<String>()

    private var requestParamLiveData = MutableLiveData<Any?>()

    val dataListLiveData: LiveData<Result<HotSearch>> = Transformations.switchMap(requestParamLiveData) {
        liveData {
            val result = try {
                Result.success(repository.refreshHotSearch())
            } catch (e: Exception) {
                Result.failure<HotSearch>(e)
            }
            emit(result)
        }
    }

    /**
     * 刷新 需要进行重新查询
     */
    fun onRefresh() {
        // Reassigning the same value, even null, still dispatches to observers, so switchMap drops
        // the previous block and starts a new fetch.
        requestParamLiveData.value = requestParamLiveData.value
    }

}
