/*
 * Builds the hospital list view model: create ignores modelClass and always returns a
 * HospitalPageViewModel holding the repository given here.
 */
package com.dorvezo.android.ui.hospital

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.logic.HospitalPageRepository

class HospitalPageViewModelFactory(private val repository: HospitalPageRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return HospitalPageViewModel(repository) as T
    }
}
