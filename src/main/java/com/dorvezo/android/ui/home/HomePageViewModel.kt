/*
 * Runs the home screen's three independent requests: nearby hospitals, the banner and user data.
 * Each request has a private trigger LiveData that feeds a switchMap, which calls the repository
 * inside a coroutine. The screen calls an onGet method to set a trigger. The matching result
 * LiveData then emits a Result that holds either the repository's value or the exception it threw.
 * The fetches run only while their result LiveData has an active observer.
 */
package com.dorvezo.android.ui.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.dorvezo.android.logic.MainPageRepository
import com.dorvezo.android.logic.model.HomeBanner
import com.dorvezo.android.logic.model.HospitalPage
import com.dorvezo.android.logic.model.NearbyHospital
import com.dorvezo.android.logic.model.UserData

class HomePageViewModel(repository: MainPageRepository) : ViewModel() {

    private var requestHospitalLiveData = MutableLiveData<AddressInfo>()

    private var requestHomeBannerLiveData = MutableLiveData<String>()

    private var requestUserDataLiveData = MutableLiveData<String>()

    fun onGetNearbyHospital(lat: Double, lng: Double, range: Int) {
        // Packs the three arguments into one value so that a single trigger can carry them into
        // hospitalListLiveData.
        requestHospitalLiveData.value = AddressInfo(lat, lng, range)
    }

    fun onGetUserData() {
        // The trigger carries the request URL itself. Setting the same string again still re-runs
        // the fetch, because each assignment builds a new inner liveData.
        requestUserDataLiveData.value = "https://www.app-host.example/index.php?m=app&c=home&a=index"
    }

    fun onGetHomeBanner() {
        requestHomeBannerLiveData.value = "https://www.app-host.example/index.php?m=app&c=home&a=banner"
    }

    val hospitalListLiveData = Transformations.switchMap(requestHospitalLiveData){ addressInfo ->
        liveData {
            val result = try {
                // Any exception from the repository becomes a failure Result, so observers must
                // check the Result instead of expecting the error to propagate.
                Result.success(repository.refreshNearbyHospital(addressInfo.lat, addressInfo.lng, addressInfo.range))
            }catch (e: Exception) {
                Result.failure<NearbyHospital>(e)
            }
            emit(result)
        }
    }

    val homeBannerLiveData = Transformations.switchMap(requestHomeBannerLiveData){ url ->
        liveData<Result<HomeBanner>> {
            val result = try {
                Result.success(repository.refreshHomeBanner(url))
            }catch (e: Exception) {
                Result.failure<HomeBanner>(e)
            }
            emit(result)
        }
    }

    val userDataLiveData = Transformations.switchMap(requestUserDataLiveData){ url ->
        liveData<Result<UserData>> {
            val result = try {
                Result.success(repository.refreshUserData(url))
            }catch (e: Exception) {
                Result.failure<UserData>(e)
            }
            emit(result)
        }
    }

    /**
     * Nothing in this class reads or writes this list. It lives on the ViewModel, so its contents
     * survive configuration changes.
     */
    var hospitalList: ArrayList<HospitalPage.Item> = ArrayList()

    /**
     * This is an inner class, so each instance keeps a reference to its enclosing ViewModel.
     */
    inner class AddressInfo(val lat: Double, val lng: Double, val range: Int)

}
