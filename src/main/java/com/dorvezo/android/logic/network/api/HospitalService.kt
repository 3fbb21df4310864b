/*
 * Declares Retrofit suspend endpoints that fetch hospital lists, filter conditions, hospital
 * detail and hot keywords, and that post a favorite. The list and conditions calls take a full
 * address through @Url, normally one of the companion constants. The other calls use paths
 * resolved against the Retrofit base URL.
 */
package com.dorvezo.android.logic.network.api

import com.dorvezo.android.logic.model.HospitalDetail
import com.dorvezo.android.logic.model.HospitalPage
import com.dorvezo.android.logic.model.HotSearch
import com.dorvezo.android.logic.model.ResultFavorite
import com.dorvezo.android.logic.model.TopConditions
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface HospitalService {

    @GET
    suspend fun getHospitalPage(@Url url: String): HospitalPage

    @GET
    suspend fun getItemConditionsList(@Url url: String): TopConditions

    @GET("index.php?m=app&c=hospital_page&a=hospital_content")
    suspend fun getHospitalDetail(@Query("id") id:String): HospitalDetail

    @GET("index.php?m=app&c=search&a=hospital_hot_keywords")
    suspend fun getSearchRecommend(): HotSearch

    @FormUrlEncoded
    @POST("index.php?m=app&c=content&a=add_favorite")
    suspend fun addFavorite(
        @Field("id")id: String,
        @Field("modelid")modelid: String
    ): ResultFavorite

    companion object{
        const val hospitalPage="https://www.clinic-guide.example/index.php?m=app&c=hospital_page&a=hospital_list"

        const val HOSPITAL_ITEM_CONDITIONS_LIST_URL="https://www.clinic-guide.example/index.php?m=app&c=shopping&a=list_select_data"
    }
}
