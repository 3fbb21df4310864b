/*
 * Builds the guide page's view model: create ignores modelClass and always returns a
 * GuidePageViewModel holding the repository given here.
 */
package com.dorvezo.android.ui.guide

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.logic.MainPageRepository

class GuidePageViewModelFactory(private val repository: MainPageRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return GuidePageViewModel(repository) as T
    }
}
