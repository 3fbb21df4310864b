/*
 * Exposes search recommendations as LiveData. Each value set on requestParamLiveData starts a new
 * liveData block that calls getSearchRecommend and emits a Result, holding either the response or
 * the caught exception.
 */
package com.dorvezo.android.ui.search.hospital

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.dorvezo.android.logic.HospitalPageRepository
import com.dorvezo.android.logic.model.HotSearch

import kotlin.Result

class HospitalSearchViewModel(val repository: HospitalPageRepository) : ViewModel() {

    private val requestParamLiveData = MutableLiveData<Any>()
    var dataList : ArrayList<String> = arrayListOf()

    val dataListLiveData = Transformations.switchMap(requestParamLiveData) {
        liveData {
            val result = try {
                Result.success(repository.getSearchRecommend())
            } catch (e: Exception) {
                Result.failure<HotSearch>(e)
            }
            emit(result)
        }
    }

    fun onRefresh() {
        // Setting the current value again still notifies switchMap, which starts a new request.
        // The value itself is ignored.
        requestParamLiveData.value = requestParamLiveData.value
    }

}
