/*
 * Turns article ids and favorite requests from the screen into repository calls run inside
 * coroutine-backed LiveData, with each outcome wrapped in a Result. A request runs only while its
 * result is observed, and a newer trigger replaces the source of an older one.
 */
package com.dorvezo.android.ui.science.article_detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.dorvezo.android.logic.MainPageRepository
import com.dorvezo.android.logic.model.ArticleDetail
import com.dorvezo.android.logic.model.ResultFavorite

import java.util.ArrayList

class ArticleDetailViewModel(val repository: MainPageRepository) : ViewModel() {

    fun onRefresh(id: String?) {
        // This must run on the main thread; sending the same id again still reloads, because
        // switchMap builds a new liveData block each time.
        requestParamLiveData_.value = id
    }

    fun onAddFavorite(id: String, modelid: String) {
        addUserFavorite.value = SubmitFavorite(id, modelid)
    }

    var relatedArticle = ArrayList<ArticleDetail.ArticleRelated>()
    var relatedHospital = ArrayList<ArticleDetail.HospitalRelated>()

    var addUserFavorite = MutableLiveData<SubmitFavorite>()

    var requestParamLiveData_ = MutableLiveData<String>()
    val requestParamLiveData: LiveData<Result<ArticleDetail>> = Transformations.switchMap(requestParamLiveData_) { id ->
        liveData {
            // Errors become Result.failure, so observers receive them as values instead of the
            // block crashing.
            val result = try {
                Result.success(repository.refreshArticleDetail(id))
            } catch (e: Exception) {
                Result.failure<ArticleDetail>(e)
            }
            emit(result)
        }
    }

    val addUserFavoriteLiveData: LiveData<Result<ResultFavorite>> = Transformations.switchMap(addUserFavorite) { item ->
        liveData {
            val result = try {
                Result.success(repository.addFavorite(item.id, item.modelid))
            } catch (e: Exception) {
                Result.failure<ResultFavorite>(e)
            }
            emit(result)
        }
    }

    /**
     * Bundles both arguments so that a single MutableLiveData can trigger addFavorite.
     */
    inner class SubmitFavorite(val id: String, val modelid: String)
}
