/*
 * Gives the provider an ArticleViewModel built on the given repository, ignoring modelClass, so
 * this factory is correct only for ArticleViewModel.
 */
package com.dorvezo.android.ui.science.article

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.logic.MainPageRepository

class ArticleViewModelFactory(private val repository: MainPageRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ArticleViewModel(repository) as T
    }
}
