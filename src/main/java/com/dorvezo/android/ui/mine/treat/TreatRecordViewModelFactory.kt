/*
 * Builds a TreatRecordViewModel on the passed repository whatever class is requested; the
 * unchecked cast to T holds only for TreatRecordViewModel.
 */
package com.dorvezo.android.ui.mine.treat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.logic.MainPageRepository

class TreatRecordViewModelFactory(private val repository: MainPageRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return TreatRecordViewModel(repository) as T
    }
}
