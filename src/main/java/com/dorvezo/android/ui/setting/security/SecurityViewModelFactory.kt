/*
 * Gives the provider a SecurityViewModel built on the given repository, ignoring modelClass, so
 * this factory is correct only for SecurityViewModel.
 */
package com.dorvezo.android.ui.setting.security

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.logic.MainPageRepository

class SecurityViewModelFactory(private val repository: MainPageRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SecurityViewModel(repository) as T
    }
}
