/*
 * Turns each requested id into a one-shot fetch from the repository. The result reaches the
 * activity as a Result holding either the item or the thrown exception.
 */
package com.dorvezo.android.ui.shopping.shopping_detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.dorvezo.android.logic.ShoppingRepository
import com.dorvezo.android.logic.model.ShoppingDetail

class ShoppingDetailViewModel(val repository: ShoppingRepository): ViewModel(){
    var requestParamLiveData_ : MutableLiveData<String> = MutableLiveData()
    /**
     * switchMap starts a new liveData block for every id set, even a repeated one, and drops the
     * previous source so only the latest request reaches observers.
     */
    val requestParamLiveData: LiveData<Result<ShoppingDetail>> = Transformations.switchMap(requestParamLiveData_) { liveData {
        val shoppingDetail = try {
            Result.success(repository.refreshShoppingDetail(it))
        } catch (e: Exception) {
            Result.failure(e)
        }
        emit(shoppingDetail)
    } }

    fun onRefresh(id: String?) {
        // setValue must run on the main thread; the WebView callback that calls this runs there.
        requestParamLiveData_.setValue(id)
    }
}
