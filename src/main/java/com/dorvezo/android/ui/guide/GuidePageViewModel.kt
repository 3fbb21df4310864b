/*
 * Sends a guide page to the repository and publishes the outcome as a Result. Observers of
 * submitResultLiveData receive either the ResultCode or the thrown exception.
 */
package com.dorvezo.android.ui.guide

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.dorvezo.android.logic.MainPageRepository
import com.dorvezo.android.logic.model.ResultCode
import com.dorvezo.android.logic.model.SubmitGuidePage

class GuidePageViewModel(val repository: MainPageRepository) : ViewModel() {

    private var submitLiveData = MutableLiveData<SubmitGuidePage>()

    fun onSubmitGuide(guidepage: SubmitGuidePage) {
        submitLiveData.value = guidepage
    }

    /**
     * switchMap drops the previous inner liveData when a new page arrives, so only the latest
     * submission's result reaches observers.
     */
    val submitResultLiveData = Transformations.switchMap(submitLiveData){ guidePageData ->
        liveData<Result<ResultCode>> {
            val result = try {
                Result.success(repository.submitGuidePage(guidePageData))
            } catch (e: Exception) {
                Result.failure<ResultCode>(e)
            }
            emit(result)
        }
    }
}
