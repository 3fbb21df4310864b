/*
 * Hands the provider a HospitalSearchViewModel built on the given repository; modelClass is
 * ignored, so the unchecked cast holds only for HospitalSearchViewModel.
 */
package com.dorvezo.android.ui.search.hospital

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.logic.HospitalPageRepository

class HospitalSearchViewModelFactory(private val repository: HospitalPageRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return HospitalSearchViewModel(repository) as T
    }
}
