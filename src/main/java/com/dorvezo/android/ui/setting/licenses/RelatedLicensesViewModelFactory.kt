/*
 * Creates a RelatedLicensesViewModel around the given repository, never reading modelClass, so the
 * unchecked cast holds only for that type.
 */
package com.dorvezo.android.ui.setting.licenses

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.logic.MainPageRepository

class RelatedLicensesViewModelFactory(private val repository: MainPageRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return RelatedLicensesViewModel(repository) as T
    }
}
