/*
 * Loads a hospital's detail and adds a favorite through the repository, each through a trigger
 * LiveData that switchMap turns into a coroutine-backed LiveData of Result. Callers set a trigger
 * with onRefresh or onAddFavorite and observe the paired result LiveData. Exceptions become
 * Result.failure instead of propagating.
 */
package com.dorvezo.android.ui.hospital.hospital_detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.dorvezo.android.logic.HospitalPageRepository
import com.dorvezo.android.logic.model.HospitalDetail
import com.dorvezo.android.logic.model.ResultFavorite

class HospitalDetailViewModel(val repository: HospitalPageRepository) : ViewModel() {


    var requestParamLiveData_: MutableLiveData<String> = MutableLiveData()
    /**
     * Each new id starts a fresh liveData block, and observers see only the latest request's
     * result. Nothing loads until this LiveData has an active observer.
     */
    val requestParamLiveData: LiveData<Result<HospitalDetail>> = Transformations.switchMap(requestParamLiveData_) { param ->
        liveData {
            val result = try {
                val hospitalDetail = repository.refreshHospitalDetail(param)
                Result.success(hospitalDetail)
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }
    }


    var addUserFavorite: MutableLiveData<SubmitFavorite> = MutableLiveData()
    val addUserFavoriteLiveData: LiveData<Result<ResultFavorite>> = Transformations.switchMap(addUserFavorite) { param ->
        liveData {
            val result = try {
                val resultFavorite = repository.addFavorite(param.id, param.modelid)
                Result.success(resultFavorite)
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }
    }


    fun onRefresh(id: String) {
        // Assigning value requires the main thread; postValue would be needed elsewhere.
        this.requestParamLiveData_.value = id
    }

    fun onAddFavorite(id: String, modelid: String) {
        this.addUserFavorite.setValue(SubmitFavorite(id, modelid))
    }

    /**
     * Being inner, each instance holds a reference to the enclosing view model.
     */
    inner class SubmitFavorite {
        val id: String
        val modelid: String

        constructor(id: String, modelid: String) {
            this.id = id
            this.modelid = modelid
        }
    }
}
