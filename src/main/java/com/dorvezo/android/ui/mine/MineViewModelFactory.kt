/*
 * Returns a new MineViewModel on the passed repository; the requested class is never consulted, so
 * the unchecked cast holds only for MineViewModel.
 */
package com.dorvezo.android.ui.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.logic.MainPageRepository

class MineViewModelFactory(private val repository: MainPageRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return MineViewModel(repository) as T
    }
}
