/*
 * Exposes loading of the favorites list and removal of a collected item as LiveData for a screen.
 * Each public call writes a parameter into a private MutableLiveData. switchMap turns each new
 * value into a coroutine liveData block that calls the repository and emits a Result holding
 * either the response or the caught exception. Observers see only the newest request's result,
 * because switchMap drops the previous inner source when a new value arrives.
 */
package com.dorvezo.android.ui.mine.favorite

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.dorvezo.android.logic.MainPageRepository
import com.dorvezo.android.logic.model.Favorite
import com.dorvezo.android.logic.model.ResultFavorite

import kotlin.Result

class FavoriteViewModel(val repository: MainPageRepository) : ViewModel(){

    var dataList: ArrayList<Favorite.Item> = ArrayList()

    private val requestParamLiveData = MutableLiveData<String>()
    private val cancelCollectParamLiveData = MutableLiveData<SubmitFavorite>()
    /**
     * Set by callers and read by onLoadMore; null means no next page has been recorded.
     */
    var nextPageUrl: String? = null


    val dataListLiveData: LiveData<Result<Favorite>> = Transformations.switchMap(requestParamLiveData) { url ->
        liveData {
            // A thrown exception becomes Result.failure, so observers handle errors and the
            // coroutine does not crash.
            val result = try {
                Result.success(repository.refreshFavorite(url))
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }
    }

    val cancelCollectLiveData: LiveData<Result<ResultFavorite>> = Transformations.switchMap(cancelCollectParamLiveData) { param ->
        liveData {
            val result = try {
                Result.success(repository.addFavorite(param.id,param.modelid))
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }
    }


    fun onRefresh() {
        requestParamLiveData.value = "https://www.appsite.example/index.php?m=app&c=my&a=collect_list"
    }

    fun onLoadMore() {
        // With no next page recorded, an empty string is still posted, so switchMap runs
        // refreshFavorite("").
        requestParamLiveData.value = nextPageUrl ?: ""
    }

    fun onCancelCollect(id: String, modelid: String) {
        cancelCollectParamLiveData.value = SubmitFavorite(id, modelid)

    }


    /**
     * Carries the id and modelid pair that the switchMap block passes on to
     * repository.addFavorite.
     */
    inner class SubmitFavorite(val id: String, val modelid: String)




}
