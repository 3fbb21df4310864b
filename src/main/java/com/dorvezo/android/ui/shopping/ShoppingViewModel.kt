/*
 * Turns request URLs into loaded shopping results. Setting a URL on one of two private
 * MutableLiveData triggers a switchMap, which runs the matching repository call in a liveData
 * coroutine block and emits a Result. onRefresh and onLoadMore feed the list stream, and
 * onInitConditions feeds the conditions stream. No request runs until dataListLiveData or
 * dataListItem is observed.
 */
package com.dorvezo.android.ui.shopping

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.dorvezo.android.logic.ShoppingRepository
import com.dorvezo.android.logic.model.Shopping
import com.dorvezo.android.logic.model.TopConditions

class ShoppingViewModel(val repository: ShoppingRepository) : ViewModel() {
    private var requestParamLiveData = MutableLiveData<String>()
    private var requestParamItemData = MutableLiveData<String>()
    var nextPageUrl: String? = null
    var dataList = ArrayList<Shopping.Item>()
    /**
     * switchMap drops the previous source when a new URL arrives, so an earlier request's result
     * stops reaching observers once a newer one starts.
     */
    val dataListLiveData: LiveData<Result<Shopping>> = Transformations.switchMap(requestParamLiveData) { url ->
        liveData {
            // Any Exception from the repository becomes Result.failure, so the observer gets
            // errors as a value and the coroutine does not crash.
            val result = try {
                Result.success(repository.refreshShopping(url))
            } catch (e: Exception) {
                Result.failure<Shopping>(e)
            }
            emit(result)
        }
    }

    val dataListItem: LiveData<Result<TopConditions>> = Transformations.switchMap(requestParamItemData) { url ->
        liveData {
            val result = try {
                Result.success(repository.refreshItemConditionsList(url))
            } catch (e: Exception) {
                Result.failure<TopConditions>(e)
            }
            emit(result)
        }
    }

    fun onRefresh(param: String?) {
        requestParamLiveData.value = "https://www.mall.example/index.php?m=app&c=shopping&a=index" + param
    }

    fun onLoadMore() {
        // When nextPageUrl is null, an empty string is posted, and setValue still dispatches it,
        // so switchMap starts a request with that URL.
        requestParamLiveData.value = nextPageUrl ?: ""
    }

    fun onInitConditions() {
        requestParamItemData.value = "https://www.mall.example/index.php?m=app&c=shopping&a=list_select_data"
    }
}
