/*
 * Gives the provider a CompareDetailViewModel built on the passed repository, whatever class it
 * names; the unchecked cast to T is valid only for that type.
 */
package com.dorvezo.android.ui.mine.compare

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.logic.MainPageRepository

class CompareDetailViewModelFactory(private val repository: MainPageRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return CompareDetailViewModel(repository) as T
    }
}
