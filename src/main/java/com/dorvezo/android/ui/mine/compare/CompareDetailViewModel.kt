/*
 * Loads a hospital comparison through the repository and exposes each outcome as a Result on
 * LiveData. onSetCompare and onGetCompare write a trigger LiveData. switchMap turns each new
 * trigger value into a fresh coroutine liveData block, which runs only while the output has an
 * active observer. A newer trigger replaces the older source.
 */
package com.dorvezo.android.ui.mine.compare

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.dorvezo.android.logic.MainPageRepository
import com.dorvezo.android.logic.model.CompareDetail
import com.dorvezo.android.logic.model.CompareRecord

class CompareDetailViewModel(repository: MainPageRepository) : ViewModel() {

    var nextPageUrl: String? = null

    var dataList = ArrayList<CompareRecord.Item>()

    private val setParamLiveData = MutableLiveData<PostParams>()

    private val getParamLiveData = MutableLiveData<String>()

    /**
     * Exceptions from the repository call are caught and emitted as Result.failure, so observers
     * get errors as values instead of the coroutine failing.
     */
    val setLiveData: LiveData<Result<CompareDetail>> = Transformations.switchMap(setParamLiveData) { params ->
        liveData {
            val result = try {
                val response = repository.setCompare(params.hospital1, params.hospital2)
                Result.success(response)
            } catch (e: Exception) {
                Result.failure<CompareDetail>(e)
            }
            emit(result)
        }
    }


    val getLiveData: LiveData<Result<CompareDetail>> = Transformations.switchMap(getParamLiveData) { id ->
        liveData {
            val result = try {
                val response = repository.getCompare(id)
                Result.success(response)
            } catch (e: Exception) {
                Result.failure<CompareDetail>(e)
            }
            emit(result)
        }
    }

    fun onSetCompare(hospital1: String, hospital2: String) {
        // Assigning value must happen on the main thread; each assignment starts a new request.
        setParamLiveData.value = PostParams(hospital1, hospital2)
    }

    fun onGetCompare(id: String) {
        getParamLiveData.value = id
    }



    inner class PostParams(val hospital1: String, val hospital2: String)

}
