/*
 * Declares Retrofit suspend endpoints for the shopping list, a shopping detail by id and the
 * filter conditions. The list and conditions calls take a full address through @Url.
 */
package com.dorvezo.android.logic.network.api

import com.dorvezo.android.logic.model.Shopping
import com.dorvezo.android.logic.model.ShoppingDetail
import com.dorvezo.android.logic.model.TopConditions
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

interface ShoppingService {

    @GET
    suspend fun getShopping(@Url url:String):Shopping

    @GET("index.php?m=app&c=shopping&a=app_shopping_detail&type=android&id=")
    suspend fun getShoppingDetail(@Query("id")id:String):ShoppingDetail

    /**
     * SHOPPING_ITEM_CONDITIONS_LIST_URL holds the same address as
     * HOSPITAL_ITEM_CONDITIONS_LIST_URL.
     */
    @GET
    suspend fun getItemConditionsList(@Url url: String):TopConditions

    companion object{
        const val SHOPPING_URL="https://www.clinic-guide.example/index.php?m=app&c=shopping&a=index"

        const val SHOPPING_ITEM_CONDITIONS_LIST_URL="https://www.clinic-guide.example/index.php?m=app&c=shopping&a=list_select_data"
    }
}
