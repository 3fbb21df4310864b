/*
 * Builds a CompareRecordViewModel around the given repository on each create call, ignoring
 * modelClass, so this factory is correct only for that view model.
 */
package com.dorvezo.android.ui.mine.compare.compareRecord

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.logic.MainPageRepository

class CompareRecordViewModelFactory(private val repository: MainPageRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return CompareRecordViewModel(repository) as T
    }
}
