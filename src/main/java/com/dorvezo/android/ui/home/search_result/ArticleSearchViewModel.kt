/*
 * Turns search and not-interested requests from the screen into repository calls whose outcomes
 * arrive as LiveData Results. Posting a URL to requestSearchParams, through onSearch or
 * onLoadMore, starts a search, and onSetNoInterest does the same for an item id. Observers receive
 * either the success value or the caught exception.
 */
package com.dorvezo.android.ui.home.search_result

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.dorvezo.android.logic.MainPageRepository
import com.dorvezo.android.logic.model.Article
import com.dorvezo.android.logic.model.ResultCode

import java.net.URLEncoder

class ArticleSearchViewModel(val repository: MainPageRepository) : ViewModel() {


    var nextPageUrl:String? = null


    var dataList:ArrayList<Article.Item> = arrayListOf()

    var requestSearchParams = MutableLiveData<String>()
    private var setNoInterestParamLiveData = MutableLiveData<String>()
    /**
     * switchMap starts a new coroutine block for each posted URL and drops the previous source, so
     * only the latest request's result reaches observers.
     */
    val requestSearchLiveData: LiveData<Result<Article>> = Transformations.switchMap(requestSearchParams) {
          liveData {
            val result = try {
                Result.success(repository.getSearchArticle(it))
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

    fun onSearch(input:String?) {
        // The query is URL-encoded as UTF-8; a null input becomes the text null through the string
        // template.
        requestSearchParams.value ="https://www.newsapp.example/index.php?m=app&c=home&a=news&search=" + URLEncoder.encode("$input", "UTF-8")
    }

    fun onLoadMore() {
        // Reuses the search pipeline with the stored next-page URL, and falls back to an empty
        // string when none is set.
        requestSearchParams.value = if(nextPageUrl==null) "" else nextPageUrl!!
    }

    fun onSetNoInterest(id:String) {
        setNoInterestParamLiveData.value = id
    }
}
