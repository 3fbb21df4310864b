/*
 * Returns an ArticleDetailViewModel on the passed repository for any requested class; the
 * unchecked cast to T is valid only for that type.
 */
package com.dorvezo.android.ui.science.article_detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.logic.MainPageRepository

class ArticleDetailViewModelFactory(private val repository: MainPageRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ArticleDetailViewModel(repository) as T
    }
}
