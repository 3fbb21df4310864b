/*
 * Sends a feedback object to the repository and exposes the outcome as LiveData. onSubmitFeedback
 * sets the trigger value, and switchMap then starts a new liveData coroutine block for that
 * feedback.
 */
package com.dorvezo.android.ui.mine.feedback

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.dorvezo.android.logic.MainPageRepository
import com.dorvezo.android.logic.model.ResultCode
import com.dorvezo.android.logic.model.SubmitFeedback

class FeedbackViewModel(val repository: MainPageRepository) : ViewModel() {

    // 提交报告时livedata
    private var submitLiveData = MutableLiveData<SubmitFeedback>()

    var dataList = ArrayList<SubmitFeedback>()

    val submitResultLiveData: LiveData<Result<ResultCode>> = Transformations.switchMap(submitLiveData){ feedback ->
        liveData {
            val result = try {
                // Any exception from the repository call is caught and emitted as a failed Result,
                // so observers receive an error as a value instead of having it thrown.
                Result.success(repository.submitFeekback(feedback))
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }
    }

    fun onSubmitFeedback(feedback: SubmitFeedback){
        submitLiveData.value = feedback
    }
}
