/*
 * Holds the compare record screen's paging state and turns posted parameters into repository
 * calls. Posting a URL or an id makes switchMap start a new liveData block, which calls the
 * repository and emits a Result holding either the response or the caught exception. These calls
 * run only while dataListLiveData or deleteLiveData has an active observer.
 */
package com.dorvezo.android.ui.mine.compare.compareRecord

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.dorvezo.android.logic.MainPageRepository
import com.dorvezo.android.logic.model.CompareRecord
import com.dorvezo.android.logic.model.ResultCode

class CompareRecordViewModel(repository: MainPageRepository) : ViewModel() {
    /**
     * Read by onLoadMore; nothing in this class assigns it.
     */
    var nextPageUrl: String? = null
    var dataList: ArrayList<CompareRecord.Item> = ArrayList()
    private var requestParamLiveData = MutableLiveData<String>()
    val dataListLiveData: LiveData<Result<CompareRecord>>
    private var deleteParamLiveData = MutableLiveData<String>()
    val deleteLiveData: LiveData<Result<ResultCode>>

    init {
        // refresh record
        dataListLiveData = Transformations.switchMap(requestParamLiveData) {
            // Each new parameter replaces the previous source, so results from an older request
            // are no longer forwarded.
            liveData {
                val result = try {
                    Result.success(repository.refreshCompareRecord(it))
                } catch (e: Exception) {
                    Result.failure(e)
                }
                emit(result)
            }
        }

        // delete record
        deleteLiveData = Transformations.switchMap(deleteParamLiveData) {
            liveData {
                val result = try {
                    Result.success(repository.deleteCompare(it))
                } catch (e: Exception) {
                    Result.failure(e)
                }
                emit(result)
            }
        }
    }

    fun onRefresh() {
        requestParamLiveData.value = "https://www.clinic-compare.example/index.php?m=app&c=my&a=hospital_pk_list"
    }

    fun onLoadMore() {
        // When no next page is known, an empty string is posted as the request parameter.
        requestParamLiveData.value = nextPageUrl ?: ""
    }

    fun onDeleteCompare(id: String) {
        deleteParamLiveData.value = id
    }
}
