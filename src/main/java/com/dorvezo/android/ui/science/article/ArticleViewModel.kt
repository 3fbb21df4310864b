/*
 * Holds the article list state and turns request URLs into repository calls. Each value put into
 * requestParamLiveData makes switchMap start a fresh liveData block. That block calls
 * refreshArticle and emits one Result, either the page or the caught exception. The not-interested
 * request follows the same pattern with its own input. dataList and nextPageUrl live here but are
 * filled by the fragment's observer.
 */
package com.dorvezo.android.ui.science.article

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.dorvezo.android.logic.MainPageRepository
import com.dorvezo.android.logic.model.Article
import com.dorvezo.android.logic.model.ResultCode
import java.util.ArrayList

class ArticleViewModel(val repository: MainPageRepository) : ViewModel() {

    var nextPageUrl: String? = null

    var dataList: ArrayList<Article.Item> = ArrayList()

    private var requestParamLiveData = MutableLiveData<String>()
    private var setNoInterestParamLiveData = MutableLiveData<String>()

    val dataListLiveData: LiveData<Result<Article>> = Transformations.switchMap(requestParamLiveData) { url ->
        liveData {
            // Exceptions are caught so that a failed request reaches the observer as
            // Result.failure.
            val result = try {
                Result.success(repository.refreshArticle(url))
            } catch (e: Exception) {
                Result.failure<Article>(e)
            }
            emit(result)
        }
    }

    val setNoInterestLiveData: LiveData<Result<ResultCode>> = Transformations.switchMap(setNoInterestParamLiveData) { url ->
        liveData {
            val result = try {
                Result.success(repository.setNoInterest(url))
            } catch (e: Exception) {
                Result.failure<ResultCode>(e)
            }
            emit(result)
        }
    }

    /**
     * The index picks a query suffix for the base URL; any other index, including 0, adds nothing.
     */
    fun onRefresh(index: Int) {
        val oral_project = when (index) {
            1 -> "&oral_project=6968"
            2 -> "&oral_project=6812"
            3 -> "&oral_project=6844"
            4 -> "&oral_project=6766"
            5 -> "&oral_project=6767"
            else -> ""
        }
        // Setting the same URL again still reloads, because switchMap builds a new liveData block
        // for every value.
        requestParamLiveData.value = "https://www.news-portal.example/index.php?m=app&c=home&a=news$oral_project"
    }

    fun onLoadMore() {
        // Before the first page arrives, nextPageUrl is null and an empty string is sent as the
        // URL.
        requestParamLiveData.value = nextPageUrl ?: ""
    }

    fun onSetNoInterest(id: String) {
        setNoInterestParamLiveData.value = id
    }
}
