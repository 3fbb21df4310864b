/*
 * Turns a search query or a stored next-page URL into one page of hospital results. Each URL
 * written to requestSearchParams makes the switchMap call the repository and emit either the page
 * or the caught exception as a Result on requestSearchLiveData.
 */
package com.dorvezo.android.ui.hospital.search_result

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.dorvezo.android.logic.HospitalPageRepository
import com.dorvezo.android.logic.model.HospitalPage

import java.net.URLEncoder

class HospitalSearchResultViewModel(
    val repository: HospitalPageRepository
) : ViewModel() {
    var nextPageUrl: String? = null
    var dataList: ArrayList<HospitalPage.Item> = arrayListOf()

    var requestSearchParams = MutableLiveData<String>()
    /**
     * switchMap drops the previous inner LiveData when a new URL arrives, so only the latest
     * request's Result reaches observers.
     */
    val requestSearchLiveData: LiveData<Result<HospitalPage>> = Transformations.switchMap(requestSearchParams) { params ->
        liveData {
            val result = try {
                Result.success(repository.refreshHospitalPage(params))
            } catch (e: Exception) {
                Result.failure(e)
            }
            this.emit(result)
        }
    }

    fun onSearch(input: String?) {
        requestSearchParams.value = "https://www.app-service.example/index.php?m=app&c=hospital_page&a=hospital_list&search=${URLEncoder.encode(input, "UTF-8")}"
    }

    fun onLoadMore() {
        // Re-triggers the same pipeline as onSearch, but with the stored next-page URL instead of
        // a built search URL.
        requestSearchParams.value = this.nextPageUrl ?: ""
    }

}
