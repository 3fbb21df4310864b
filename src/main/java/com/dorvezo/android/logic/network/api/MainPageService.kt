/*
 * Declares the Retrofit suspend endpoints for home, article, account, treatment-record,
 * comparison, area and avatar data. The parameterless GETs take a full address through @Url,
 * matching the companion constants. The rest build requests from fixed relative paths plus @Query
 * or form @Field values. Each call suspends until the response body is converted into the declared
 * model; with Retrofit a non-2xx status throws HttpException instead of returning a model.
 */
package com.dorvezo.android.logic.network.api

import com.dorvezo.android.logic.model.AccountInfo
import com.dorvezo.android.logic.model.Area
import com.dorvezo.android.logic.model.AreaHospital
import com.dorvezo.android.logic.model.Article
import com.dorvezo.android.logic.model.ArticleDetail
import com.dorvezo.android.logic.model.CompareDetail
import com.dorvezo.android.logic.model.CompareRecord
import com.dorvezo.android.logic.model.Favorite
import com.dorvezo.android.logic.model.HomeBanner
import com.dorvezo.android.logic.model.HotSearch
import com.dorvezo.android.logic.model.LoginResult
import com.dorvezo.android.logic.model.MineData
import com.dorvezo.android.logic.model.NearbyHospital
import com.dorvezo.android.logic.model.Privacy
import com.dorvezo.android.logic.model.RelatedLicenses
import com.dorvezo.android.logic.model.ResultAvatar
import com.dorvezo.android.logic.model.ResultCode
import com.dorvezo.android.logic.model.ResultFavorite
import com.dorvezo.android.logic.model.TreatRecord
import com.dorvezo.android.logic.model.UserAgreement
import com.dorvezo.android.logic.model.UserData
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

interface MainPageService {
    @GET
    suspend fun getMineData(@Url url: String):MineData

    @GET
    suspend fun getUserData(@Url url: String):UserData

    @GET
    suspend fun getFavorite(@Url url: String):Favorite

    @GET
    suspend fun getTreatRecord(@Url url: String):TreatRecord

    @GET
    suspend fun getCompareRecord(@Url url: String):CompareRecord

    @GET
    suspend fun getRelatedLicenses(@Url url: String):RelatedLicenses

    @GET
    suspend fun getUserAgreement(@Url url: String):UserAgreement

    @GET
    suspend fun getPrivacy(@Url url: String):Privacy

    @GET
    suspend fun getHomeBanner(@Url url: String): HomeBanner

    @GET
    suspend fun getArticleList(@Url url: String):Article

    @FormUrlEncoded
    @POST("index.php?m=app&c=my&a=update_info")
    suspend fun setAccountInfo(
        @Field("nickname")nickname:String,
        @Field("sex")sex:String,
        @Field("brithday")birthday:String,
        @Field("avatar")avatar:String
    ): ResultCode

    @GET("index.php?m=app&c=search&a=hot_keywords")
    suspend fun getHotSearch(): HotSearch

    /**
     * Both values are plain strings, so any list of selected ids must be joined by the caller
     * before the call.
     */
    @FormUrlEncoded
    @POST("index.php?m=app&c=preload&a=set_select")
    suspend fun submitGuide(
        @Field("has_seeing_doctor")has_seeing_doctor:String,
        @Field("select_ids")select_ids:String
    ):ResultCode

    /**
     * Posts phone, code and from as a form body and decodes the reply into LoginResult rather than
     * the generic ResultCode.
     */
    @FormUrlEncoded
    @POST("index.php?m=app&c=member&a=login")
    suspend fun login(
        @Field("phone")phone:String,
        @Field("code")code:String,
        @Field("from")from:String
    ):LoginResult

    @FormUrlEncoded
    @POST("index.php?m=app&c=member&a=send_sms")
    suspend fun getCode(
        @Field("phone")phone:String
    ):ResultCode
    @GET("index.php?m=app&c=content&a=get_news_content")
    suspend fun getArticleDetail(
        @Query("id")id:String
    ):ArticleDetail
    @FormUrlEncoded
    @POST("index.php?m=app&c=home&a=set_no_interest")
    suspend fun setArticleNoInterest(
        @Field("id")id:String
    ):ResultCode

    /**
     * Records are created and edited through the same six fields, and updateTreatRecord below adds
     * only the id of the record to change; the Kotlin parameters time and price map to the keys
     * seeing_time and expenses.
     */
    @FormUrlEncoded
    @POST("index.php?m=app&c=my&a=add_seeing_doctor")
    suspend fun submitTreatRecord(
        @Field("reason")reason:String,
        @Field("seeing_time")time:String,
        @Field("hospital_name")hospital_name:String,
        @Field("hospital_id")hospital_id:String,
        @Field("expenses")price:String,
        @Field("method")method:String
    ):ResultCode

    @FormUrlEncoded
    @POST("index.php?m=app&c=my&a=update_seeing_doctor")
    suspend fun updateTreatRecord(
        @Field("reason")reason:String,
        @Field("seeing_time")time:String,
        @Field("hospital_name")hospital_name:String,
        @Field("hospital_id")hospital_id:String,
        @Field("expenses")price:String,
        @Field("method")method:String,
        @Field("id")id:String
    ):ResultCode

    @FormUrlEncoded
    @POST("index.php?m=app&c=my&a=delete_seeing_doctor")
    suspend fun deleteTreatRecord(
        @Field("id")id:String
    ):ResultCode

    /**
     * Posting two hospital ids returns a CompareDetail directly, and getHospitalCompare fetches
     * the same model later by a single id.
     */
    @FormUrlEncoded
    @POST("index.php?m=app&c=home&a=set_hospital_pk_info")
    suspend fun setHospitalCompare(
        @Field("hospital_id1")hospital_id1:String,
        @Field("hospital_id2")hospital_id2:String
    ):CompareDetail
    @GET("index.php?m=app&c=content&a=hospital_pk_content")
    suspend fun getHospitalCompare(
        @Query("id")id: String,
    ):CompareDetail

    @FormUrlEncoded
    @POST("index.php?m=app&c=my&a=delete_hospital_pk")
    suspend fun deleteCompareRecord(
        @Field("id")id:String
    ):ResultCode

    @FormUrlEncoded
    @POST("index.php?m=app&c=my&a=feedback")
    suspend fun submitFeedback(
        @Field("content")content:String,
        @Field("contact")contact:String
    ):ResultCode

    @GET
    suspend fun getUseInfo(@Url url:String):AccountInfo

    /**
     * Retrofit turns the Double coordinates and Int range into strings with toString, so lat 31.2
     * and range 5000 appear in the query as lat=31.2 and range=5000.
     */
    @GET("index.php?m=app&c=home&a=near_hospital_list")
    suspend fun getNearbyHospital(
        @Query("lat")lat:Double,
        @Query("lng")lng:Double,
        @Query("range")range:Int
    ):NearbyHospital

    /**
     * The same linkageid key is used both to list areas and to list the hospitals in an area, so
     * one id can feed both calls.
     */
    @GET("index.php?m=app&c=home&a=area_list")
    suspend fun getAreaList(
        @Query("linkageid")linkageid:String
    ):Area

    @GET("index.php?m=app&c=home&a=area_hospital_list")
    suspend fun getAreaHospital(
        @Query("linkageid")linkageid:String
    ):AreaHospital

    /**
     * Account deletion and logout are plain GETs to the fixed addresses DELETE_ACCOUNT and
     * LOGOUT_URL, with no parameters of their own.
     */
    @GET
    suspend fun deleteAccount(@Url url:String):ResultCode

    @GET
    suspend fun logout(@Url url:String):ResultCode

    /**
     * Uses the same path and fields as HospitalService.addFavorite, so both calls return the same
     * ResultFavorite shape.
     */
    @FormUrlEncoded
    @POST("index.php?m=app&c=content&a=add_favorite")
    suspend fun addFavorite(
        @Field("id")id:String,
        @Field("modelid")modelid:String
    ):ResultFavorite

    @Multipart
    @POST("index.php?m=app&c=my&a=update_avatar")//修改头像
    suspend fun uploadAvatar(@Part file: MultipartBody.Part):ResultAvatar

    companion object{
        const val MINE_INIT_URL="https://www.clinic-guide.example/index.php?m=app&c=my&a=index"
        const val USER_DATE_URL = "https://www.clinic-guide.example/index.php?m=app&c=home&a=index"
        const val FAVORITE_URL= "https://www.clinic-guide.example/index.php?m=app&c=my&a=collect_list"
        const val TREAT_RECORD_URL="https://www.clinic-guide.example/index.php?m=app&c=my&a=seeing_doctor_list"
        const val HOSPITAL_PK_LIST_URL="https://www.clinic-guide.example/index.php?m=app&c=my&a=hospital_pk_list"
        const val RELATED_LICENSES_URL="https://www.clinic-guide.example/index.php?m=app&c=my&a=relate_licenses"
        const val USER_AGREEMENT_URL="https://www.clinic-guide.example/index.php?m=app&c=my&a=user_agreement"
        const val PRIVACY_URL="https://www.clinic-guide.example/index.php?m=app&c=my&a=privacy"
        const val HOME_BANNER= "https://www.clinic-guide.example/index.php?m=app&c=home&a=banner"
        const val ARTICLE_LIST_URL="https://www.clinic-guide.example/index.php?m=app&c=home&a=news"
        const val USER_ACCOUNT_URL="https://www.clinic-guide.example/index.php?m=app&c=my&a=user_info"
        const val DELETE_ACCOUNT="https://www.clinic-guide.example/index.php?m=app&c=member&a=destory"
        const val LOGOUT_URL="https://www.clinic-guide.example/index.php?m=app&c=my&a=logout"

    }
}
