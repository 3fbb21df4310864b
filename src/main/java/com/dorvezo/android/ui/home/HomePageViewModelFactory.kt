/*
 * Builds the home page's view model: create ignores modelClass and always returns a
 * HomePageViewModel holding the repository given here.
 */
package com.dorvezo.android.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.logic.MainPageRepository

class HomePageViewModelFactory(private val repository: MainPageRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return HomePageViewModel(repository) as T
    }
}
