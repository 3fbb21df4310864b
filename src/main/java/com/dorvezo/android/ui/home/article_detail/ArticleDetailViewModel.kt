/*
 * Turns two input triggers into repository calls, one loading an article's detail and one adding a
 * favorite. Each public method sets a value on its trigger, and switchMap starts a coroutine
 * liveData block that calls the repository and emits a single Result. A newer trigger value
 * replaces the earlier inner source.
 */
package com.dorvezo.android.ui.home.article_detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.dorvezo.android.logic.MainPageRepository
import com.dorvezo.android.logic.model.ArticleDetail
import com.dorvezo.android.logic.model.ResultFavorite

class ArticleDetailViewModel(val repository: MainPageRepository) : ViewModel() {

    var relatedArticle: ArrayList<ArticleDetail.ArticleRelated> = arrayListOf()
    var relatedHospital: ArrayList<ArticleDetail.HospitalRelated> = arrayListOf()
    var addUserFavorite = MutableLiveData<SubmitFavorite>()
    var requestParamLiveData_ = MutableLiveData<String>()
    val requestParamLiveData: LiveData<Result<ArticleDetail>> = Transformations.switchMap(requestParamLiveData_) { id ->
        liveData {
            // Catching the exception here means repository errors reach observers as
            // Result.failure rather than being thrown.
            val result = try {
                Result.success(repository.refreshArticleDetail(id))
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }
    }
    val addUserFavoriteLiveData: LiveData<Result<ResultFavorite>> = Transformations.switchMap(addUserFavorite) { item ->
        liveData {
            val result = try {
                Result.success(repository.addFavorite(item.id,item.modelid))
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }
    }

    fun onRefresh(id: String?) {
        // Setting value must happen on the main thread, and the request runs only while
        // requestParamLiveData is observed.
        requestParamLiveData_.value = id
    }

    fun onAddFavorite(id: String, modelid: String) {
        addUserFavorite.value = SubmitFavorite(id, modelid)
    }

    /**
     * Being an inner class, each instance keeps a reference to this ViewModel.
     */
    inner class SubmitFavorite(val id: String, val modelid: String) {}

}
