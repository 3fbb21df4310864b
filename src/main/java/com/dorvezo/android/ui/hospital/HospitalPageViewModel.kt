/*
 * Loads hospital list pages and filter conditions by turning request URLs into Result values for
 * observers. Each call to onRefresh, onLoadMore or onInitConditions sets a URL on one of two
 * private triggers. switchMap then starts a coroutine that asks the repository for data and emits
 * either success or failure.
 */
package com.dorvezo.android.ui.hospital

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.dorvezo.android.logic.HospitalPageRepository
import com.dorvezo.android.logic.model.HospitalPage
import com.dorvezo.android.logic.model.TopConditions

class HospitalPageViewModel(val repository: HospitalPageRepository) : ViewModel() {

    /**
     * onLoadMore requests this URL, and sends an empty string when it is null.
     */
    var nextPageUrl: String? = null
    var dataList = ArrayList<HospitalPage.Item>()
    private val requestParamLiveData = MutableLiveData<String>()
    private val requestParamItemData = MutableLiveData<String>()

    /**
     * 列表数据
     */
    val dataListLiveData: LiveData<Result<HospitalPage>> = Transformations.switchMap(requestParamLiveData) {
        // switchMap drops the previous source when a new URL is set, so observers get only the
        // latest request's result.
        liveData {
            // Any exception from the repository becomes a failure Result rather than ending the
            // coroutine.
            val result = try {
                val hospitalPage = repository.refreshHospitalPage(it)
                Result.success(hospitalPage)
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }
    }

    /**
     * 其它条件
     */
    val dataListItem: LiveData<Result<TopConditions>> = Transformations.switchMap(requestParamItemData) {
        liveData {
            val result = try {
                val conditions = repository.refreshItemConditionsList(it)
                Result.success(conditions)
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }
    }

    fun onRefresh(params: String?) {
        // params is appended as-is after "hospital_list", so each extra query pair must bring its
        // own leading "&".
        requestParamLiveData.value = "https://www.clinic-app.example/index.php?m=app&c=hospital_page&a=hospital_list$params"
    }

    fun onLoadMore() {
        requestParamLiveData.value = nextPageUrl ?: ""
    }

    fun onInitConditions() {
        // The conditions URL is fixed, and its result arrives on dataListItem.
        requestParamItemData.value = "https://www.clinic-app.example/index.php?m=app&c=shopping&a=list_select_data"
    }

}
