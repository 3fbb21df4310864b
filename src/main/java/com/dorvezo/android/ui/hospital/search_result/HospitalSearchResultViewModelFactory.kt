/*
 * Hands the ViewModel provider a HospitalSearchResultViewModel built on the given repository;
 * modelClass is ignored, so the unchecked cast to T holds only for that class.
 */
package com.dorvezo.android.ui.hospital.search_result

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.logic.HospitalPageRepository

class HospitalSearchResultViewModelFactory(private val repository: HospitalPageRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return HospitalSearchResultViewModel(repository) as T
    }
}
