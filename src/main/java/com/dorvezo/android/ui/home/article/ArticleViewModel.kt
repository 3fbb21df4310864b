/*
 * Turns posted request strings into repository calls for a paged article list and a "not
 * interested" action. onRefresh, onLoadMore and onSetNoInterest set a private MutableLiveData, and
 * switchMap starts a new liveData coroutine for each value, emitting one Result to observers.
 * nextPageUrl and dataList are public state that this class never assigns.
 */
package com.dorvezo.android.ui.home.article

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.dorvezo.android.logic.MainPageRepository
import com.dorvezo.android.logic.model.Article
import com.dorvezo.android.logic.model.ResultCode

class ArticleViewModel(val repository: MainPageRepository) : ViewModel() {

    /**
     * Read only by onLoadMore, so it stays null until a caller sets it.
     */
    var nextPageUrl: String? = null

    var dataList: ArrayList<Article.Item> = ArrayList()

    private var requestParamLiveData = MutableLiveData<String>()

    private var setNoInterestParamLiveData = MutableLiveData<String>()

    /**
     * Exceptions from refreshArticle are emitted as Result.failure, not thrown, so observers must
     * check the result.
     */
    val dataListLiveData: LiveData<Result<Article>> = Transformations.switchMap(requestParamLiveData) { url ->
        liveData {
            val result = try {
                Result.success(repository.refreshArticle(url))
            } catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }
    }

    val setNoInterestLiveData: LiveData<Result<ResultCode>> = Transformations.switchMap(setNoInterestParamLiveData) { url ->
        liveData {
            val result = try {
                Result.success(repository.setNoInterest(url))
            }  catch (e: Exception) {
                Result.failure(e)
            }
            emit(result)
        }
    }

    fun onRefresh(index: Int) {
        // Each tab index maps to its own oral_project query parameter
        val oralProject = when(index) {
            // Index 1 appends "&oral_project=6968" to the base URL, while indices outside 1 to 5
            // append nothing.
            1,3,4,5 -> {
                when(index) {
                    1 -> "&oral_project=6968"
                    3 -> "&oral_project=6844"
                    4 -> "&oral_project=6766"
                    5 -> "&oral_project=6767"
                    else -> ""
                }
            }
            2 -> "&oral_project=6812"
            else -> ""
        }
        val articleUrl = "https://www.newsapp.example/index.php?m=app&c=home&a=news$oralProject"
        // Each set builds a new liveData source, so posting the same URL again fetches again.
        requestParamLiveData.value = articleUrl
    }

    fun onLoadMore() {
        // With no next page, refreshArticle receives an empty string.
        requestParamLiveData.value = nextPageUrl ?: ""
    }

    fun onSetNoInterest(id: String) {
        setNoInterestParamLiveData.value = id
    }
}
