/*
 * Runs list, submit, update and delete requests for treat records through MainPageRepository and
 * exposes each outcome as LiveData of Result. Each on* method sets a private trigger LiveData, and
 * switchMap turns each new trigger value into a liveData coroutine that calls the repository once
 * and emits success or the caught exception.
 */
package com.dorvezo.android.ui.mine.treat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.dorvezo.android.logic.MainPageRepository
import com.dorvezo.android.logic.model.ResultCode
import com.dorvezo.android.logic.model.SubmitTreatRecord
import com.dorvezo.android.logic.model.TreatRecord

import kotlin.Result

class TreatRecordViewModel(val repository: MainPageRepository) : ViewModel() {
    private val requestParamLiveData = MutableLiveData<String>()

    /**
     * When a newer request value arrives, switchMap stops forwarding the older block, so only the
     * latest page request reaches observers.
     */
    val dataListLiveData = Transformations.switchMap(requestParamLiveData){
        liveData {
            val result = try {
                val treatRecord = repository.refreshTreatRecord(it)
                Result.success(treatRecord)
            }catch (e: Exception){
                Result.failure<TreatRecord>(e)
            }
            emit(result)
        }
    }

    fun onRefresh(){
        // setValue must run on the main thread; a refresh always restarts from this fixed
        // first-page URL.
        requestParamLiveData.value = "https://www.app-host.example/index.php?m=app&c=my&a=seeing_doctor_list"
    }

    fun onLoadMore(){
        // When nextPageUrl is null, an empty string is still sent to refreshTreatRecord.
        requestParamLiveData.value = nextPageUrl ?: ""
    }

    /**
     * This class never writes these two fields; callers keep the loaded items and next-page URL
     * here, and onLoadMore reads the URL.
     */
    var dataList = ArrayList<TreatRecord.Item>()

    var nextPageUrl: String? = null

    private val submitLiveData = MutableLiveData<SubmitTreatRecord>()
    val submitResultLiveData = Transformations.switchMap(submitLiveData){
        liveData {
            val result = try {
                val resultCode = repository.submitTreatRecord(it)
                Result.success(resultCode)
            }catch (e: Exception){
                Result.failure<ResultCode>(e)
            }
            emit(result)
        }
    }

    private val updateLiveData = MutableLiveData<SubmitTreatRecord>()
    val updateResultLiveData = Transformations.switchMap(updateLiveData){
        liveData {
            val result = try {
                val resultCode = repository.updateTreatRecord(it)
                Result.success(resultCode)
            }catch (e: Exception){
                Result.failure<ResultCode>(e)
            }
            emit(result)
        }
    }

    fun onSubmitRecord(record: SubmitTreatRecord){
        submitLiveData.value = record
    }

    fun onUpdateRecord(record: SubmitTreatRecord){
        updateLiveData.value = record
    }

    private val deleteLiveData = MutableLiveData<String>()
    /**
     * Works like submit and update: the id goes to deleteTreatRecord, and its ResultCode or
     * exception is emitted once.
     */
    val deleteResultLiveData = Transformations.switchMap(deleteLiveData){
        liveData {
            val result = try {
                val resultCode = repository.deleteTreatRecord(it)
                Result.success(resultCode)
            }catch (e: Exception){
                Result.failure<ResultCode>(e)
            }
            emit(result)
        }
    }

    fun onDeleteRecord(id: String){
        deleteLiveData.value = id
    }
}
