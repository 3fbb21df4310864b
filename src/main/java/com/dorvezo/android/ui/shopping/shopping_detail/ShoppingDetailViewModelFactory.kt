/*
 * Builds a ShoppingDetailViewModel on the passed repository whatever class is named; the unchecked
 * cast to T holds only for ShoppingDetailViewModel.
 */
package com.dorvezo.android.ui.shopping.shopping_detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorvezo.android.logic.ShoppingRepository

class ShoppingDetailViewModelFactory(private val repository: ShoppingRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ShoppingDetailViewModel(repository) as T
    }
}
