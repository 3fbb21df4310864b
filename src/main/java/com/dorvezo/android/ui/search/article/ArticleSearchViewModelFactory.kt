/*
 * Builds an ArticleSearchViewModel on the passed repository whatever class is named, so the
 * unchecked cast to T is valid only for that type.
 */
package com.dorvezo.android.ui.search.article

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.logic.MainPageRepository

class ArticleSearchViewModelFactory(private val repository: MainPageRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ArticleSearchViewModel(repository) as T
    }
}
