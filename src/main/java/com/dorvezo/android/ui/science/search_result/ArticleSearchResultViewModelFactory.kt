/*
 * Creates an ArticleSearchResultViewModel around the given repository without consulting
 * modelClass, so the unchecked cast holds only for ArticleSearchResultViewModel.
 */
package com.dorvezo.android.ui.science.search_result

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.logic.MainPageRepository

class ArticleSearchResultViewModelFactory(private val repository: MainPageRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ArticleSearchResultViewModel(repository) as T
    }
}
