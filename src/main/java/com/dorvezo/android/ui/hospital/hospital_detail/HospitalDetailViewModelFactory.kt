/*
 * Builds the hospital detail view model: create ignores modelClass and always returns a
 * HospitalDetailViewModel holding the repository given here.
 */
package com.dorvezo.android.ui.hospital.hospital_detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.logic.HospitalPageRepository

class HospitalDetailViewModelFactory(private val repository: HospitalPageRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return HospitalDetailViewModel(repository) as T
    }
}
