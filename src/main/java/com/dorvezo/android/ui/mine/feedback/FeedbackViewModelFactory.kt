/*
 * Creates a FeedbackViewModel around the given repository without looking at modelClass, so the
 * unchecked cast is valid only for FeedbackViewModel.
 */
package com.dorvezo.android.ui.mine.feedback

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.logic.MainPageRepository

class FeedbackViewModelFactory(private val repository: MainPageRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return FeedbackViewModel(repository) as T
    }
}
