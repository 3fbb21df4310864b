/*
 * Turns search requests into article results for a search result screen. onSearch builds a query
 * URL from the user's text and onLoadMore reuses nextPageUrl. Both write requestSearchParams,
 * whose switchMap calls repository.getSearchArticle in a coroutine and emits a success or failure
 * Result. onSetNoInterest follows the same path through setNoInterestLiveData and
 * repository.setNoInterest.
 */
package com.dorvezo.android.ui.science.search_result

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.dorvezo.android.logic.MainPageRepository
import com.dorvezo.android.logic.model.Article
import com.dorvezo.android.logic.model.ResultCode
import java.net.URLEncoder

class ArticleSearchResultViewModel(val repository: MainPageRepository) : ViewModel() {
    var nextPageUrl: String? = null
    var dataList = ArrayList<Article.Item>()

    var requestSearchParams = MutableLiveData<String>()
    private var setNoInterestParamLiveData = MutableLiveData<String>()
    /**
     * switchMap builds a fresh liveData block for each URL and drops the earlier source, so
     * results of a superseded request are no longer delivered.
     */
    val requestSearchLiveData: LiveData<Result<Article>> = Transformations.switchMap(requestSearchParams) { url ->
        liveData {
            val result = try {
                Result.success(repository.getSearchArticle(url))
            } catch (e: Exception) {
                Result.failure<Article>(e)
            }
            emit(result)
        }
    }

    val setNoInterestLiveData: LiveData<Result<ResultCode>> = Transformations.switchMap(setNoInterestParamLiveData) { id ->
        liveData {
            val result = try {
                Result.success(repository.setNoInterest(id))
            } catch (e: Exception) {
                Result.failure<ResultCode>(e)
            }
            emit(result)
        }
    }

    fun onSearch(input: String?) {
        // A null input becomes the text "null" through the template, and spaces are encoded as
        // "+", so "a b" gives search=a+b.
        requestSearchParams.value = "https://www.newsapp.example/index.php?m=app&c=home&a=news&search=" + URLEncoder.encode("$input", "UTF-8")
    }


    fun onLoadMore() {
        requestSearchParams.value = nextPageUrl ?: ""
    }


    fun onSetNoInterest(id: String) {
        setNoInterestParamLiveData.value = id
    }

}
