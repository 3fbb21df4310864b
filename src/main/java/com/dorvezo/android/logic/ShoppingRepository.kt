/*
 * Serves shopping list, shopping detail and condition data by forwarding each suspend call to a
 * ShoppingService that ServiceCreator creates once per instance. Results are returned exactly as
 * the service gives them, and errors pass through to the caller.
 */
package com.dorvezo.android.logic

import com.dorvezo.android.logic.dao.ShoppingDao
import com.dorvezo.android.logic.model.Shopping
import com.dorvezo.android.logic.model.ShoppingDetail
import com.dorvezo.android.logic.model.TopConditions
import com.dorvezo.android.logic.network.ServiceCreator
import com.dorvezo.android.logic.network.api.ShoppingService

class ShoppingRepository private constructor(val shoppingDao: ShoppingDao) {
    companion object {
        private var repository: ShoppingRepository? = null
        /**
         * This is the same double-checked singleton as the hospital repository. The lock is taken
         * only while no instance exists, and any dao passed after the first call is discarded.
         */
        fun getInstance(dao: ShoppingDao): ShoppingRepository {
            if (repository == null) {
                synchronized(ShoppingRepository::class.java) {
                    if (repository == null) {
                        repository = ShoppingRepository(dao)
                    }
                }
            }
            return repository!!
        }
    }

    private val shoppingService: ShoppingService = ServiceCreator.create(ShoppingService::class.java)

    suspend fun refreshShopping(url: String): Shopping = requestShopping(url)

    suspend fun refreshShoppingDetail(id: String): ShoppingDetail = requestShoppingDetail(id)

    /**
     * The url string goes to the service unchanged.
     */
    suspend fun refreshItemConditionsList(url: String): TopConditions = requestItemConditionsList(url)

    private suspend fun requestShopping(url: String): Shopping = shoppingService.getShopping(url)

    private suspend fun requestItemConditionsList(url: String): TopConditions = shoppingService.getItemConditionsList(url)

    private suspend fun requestShoppingDetail(id: String): ShoppingDetail = shoppingService.getShoppingDetail(id)
}
