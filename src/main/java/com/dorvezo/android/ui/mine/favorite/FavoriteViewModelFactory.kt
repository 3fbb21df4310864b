/*
 * Returns a FavoriteViewModel on the passed repository for any requested class; the unchecked cast
 * to T therefore holds only when FavoriteViewModel is asked for.
 */
package com.dorvezo.android.ui.mine.favorite

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.logic.MainPageRepository

class FavoriteViewModelFactory(private val repository: MainPageRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return FavoriteViewModel(repository) as T
    }
}
