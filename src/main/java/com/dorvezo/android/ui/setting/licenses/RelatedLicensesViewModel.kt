/*
 * Turns request URLs into repository results for the license screen: onRefresh or onLoadMore sets
 * requestParamLiveData, and switchMap starts a new liveData block for each value, so only the
 * latest request's Result reaches observers.
 */
package com.dorvezo.android.ui.setting.licenses

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.dorvezo.android.logic.MainPageRepository
import com.dorvezo.android.logic.model.RelatedLicenses

class RelatedLicensesViewModel(val repository: MainPageRepository) :ViewModel() {

    private var requestParamLiveData = MutableLiveData<String>()

    var nextPageUrl: String? = null

    var dataList: ArrayList<RelatedLicenses.Item> = arrayListOf()

    val dataListLiveData: LiveData<Result<RelatedLicenses>> = Transformations.switchMap(requestParamLiveData) { url ->
        liveData {
            // Any exception from the repository is wrapped as Result.failure, so the observer
            // receives one value per request instead of a crash.
            val data = try {
                Result.success(repository.refreshRelatedLicenses(url))
            } catch (e: Exception) {
                Result.failure<RelatedLicenses>(e)
            }
            emit(data)
        }
    }

    fun onRefresh() {
        requestParamLiveData.value = "https://www.app.example/index.php?m=app&c=my&a=relate_licenses"
    }

    fun onLoadMore() {
        requestParamLiveData.value = nextPageUrl ?: ""
    }
}
