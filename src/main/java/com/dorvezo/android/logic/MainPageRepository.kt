/*
 * Holds one shared repository whose suspend methods each make a single MainPageService call and
 * return its result unchanged. Callers get the instance through getInstance, which builds it on
 * the first call and reuses it afterwards. Methods that take a submit object unpack its fields
 * into separate service arguments. The repository keeps no state besides the dao and the service.
 */
package com.dorvezo.android.logic

import com.dorvezo.android.logic.dao.MainPageDao
import com.dorvezo.android.logic.model.AccountInfo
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
import com.dorvezo.android.logic.model.ResultCode
import com.dorvezo.android.logic.model.ResultFavorite
import com.dorvezo.android.logic.model.SubmitAccount
import com.dorvezo.android.logic.model.SubmitFeedback
import com.dorvezo.android.logic.model.SubmitGuidePage
import com.dorvezo.android.logic.model.SubmitTreatRecord
import com.dorvezo.android.logic.model.TreatRecord
import com.dorvezo.android.logic.model.UserAgreement
import com.dorvezo.android.logic.model.UserData
import com.dorvezo.android.logic.network.ServiceCreator
import com.dorvezo.android.logic.network.api.MainPageService

//数据源仓库，数据来源：网络、数据库
class MainPageRepository private constructor(private val mainPageDao:MainPageDao) {
    /**
     * The service is built once, when the instance is constructed, so every call through this
     * repository shares the same service object.
     */
    private val mainPageService = ServiceCreator.create<MainPageService>()

    companion object{
        // Stays null until the first getInstance call and is never reset afterwards.
        private var repository: MainPageRepository? = null

        // Only the dao from the first successful call is kept, so a different dao passed later has
        // no effect.
        fun getInstance(dao: MainPageDao):MainPageRepository{
            // This unlocked check lets calls after the instance exists skip synchronization
            // entirely.
            if (repository==null){
                synchronized(MainPageRepository::class.java){
                    // The check is repeated inside the lock so that two threads that both saw null
                    // construct only one instance.
                    if (repository==null) {
                        repository = MainPageRepository(dao)
                    }
                    return repository!!
                }
            }else{
                // This path ignores the dao argument and returns the instance that already exists.
                return repository!!
            }
        }
    }
    //---------------main：---------------

    suspend fun refreshArticle(url:String) = mainPageService.getArticleList(url)//获取文章列表

    suspend fun refreshArticleDetail(url:String) = mainPageService.getArticleDetail(url)

    /**
     * The latitude, longitude and range are forwarded to the service in that order without change.
     */
    suspend fun refreshNearbyHospital(lat:Double,lng:Double,range:Int) = mainPageService.getNearbyHospital(lat, lng, range)

    suspend fun refreshHomeBanner(url: String) = mainPageService.getHomeBanner(url)

    suspend fun refreshUserData(url: String) = mainPageService.getUserData(url)

    suspend fun getSmsCode(phone: String) = mainPageService.getCode(phone)

    suspend fun login(phone:String,code:String,from:String) = mainPageService.login(phone, code, from)

    suspend fun logout(url:String) = mainPageService.logout(url)

    /**
     * The fields are passed by position, so their order must match the service's parameter order;
     * record.id is not sent when creating a record.
     */
    suspend fun submitTreatRecord(record: SubmitTreatRecord) = mainPageService.submitTreatRecord(
        record.reason,
        record.time,
        record.hospital_name,
        record.hospital_id,
        record.price,
        record.method
    )

    suspend fun deleteTreatRecord(id:String) = mainPageService.deleteTreatRecord(id)

    /**
     * The same six fields are sent as in submitTreatRecord, with record.id added last to identify
     * which record to change.
     */
    suspend fun updateTreatRecord(record: SubmitTreatRecord) = mainPageService.updateTreatRecord(
        record.reason,
        record.time,
        record.hospital_name,
        record.hospital_id,
        record.price,
        record.method,
        record.id)

    /**
     * Only content and contact are taken from the feedback object.
     */
    suspend fun submitFeekback(feedback: SubmitFeedback) = mainPageService.submitFeedback(feedback.content, feedback.contact)

    /**
     * The has_seeing_doctor flag and select_ids are forwarded as they are, with no checks on them.
     */
    suspend fun submitGuidePage(guidepage: SubmitGuidePage) = mainPageService.submitGuide(guidepage.has_seeing_doctor,guidepage.select_ids)

    suspend fun refreshTreatRecord(url: String) = mainPageService.getTreatRecord(url)

    suspend fun refreshCompareRecord(url: String) = mainPageService.getCompareRecord(url)

    suspend fun refreshFavorite(url: String) = mainPageService.getFavorite(url)

    suspend fun refreshUserAgreement(url: String) = mainPageService.getUserAgreement(url)

    suspend fun refreshPrivacy(url: String) = mainPageService.getPrivacy(url)

    suspend fun refreshRelatedLicenses(url: String) = mainPageService.getRelatedLicenses(url)

    suspend fun refreshMineData(url: String) = mainPageService.getMineData(url)

    suspend fun setNoInterest(id:String) = mainPageService.setArticleNoInterest(id)

    /**
     * Both hospital identifiers are passed in the order given, so swapping them sends a different
     * first and second hospital.
     */
    suspend fun setCompare(hospital1: String, hospital2: String) = mainPageService.setHospitalCompare(hospital1, hospital2)

    suspend fun deleteCompare(id: String) = mainPageService.deleteCompareRecord(id)

    suspend fun getCompare(id: String) = mainPageService.getHospitalCompare(id)

    suspend fun getAccountInfo(url: String) = mainPageService.getUseInfo(url)

    /**
     * The nickname, sex, birthday and avatar are sent in that order, taken from the SubmitAccount
     * object.
     */
    suspend fun setAccountInfo(info: SubmitAccount) = mainPageService.setAccountInfo(info.nickname,info.sex,info.birthday,info.avatar)

    suspend fun deleteAccount(url:String) = mainPageService.deleteAccount(url)

    suspend fun addFavorite(id: String, modelid: String) = mainPageService.addFavorite(id, modelid)

    /**
     * This is the only request in this repository that takes no argument.
     */
    suspend fun refreshHotSearch() = mainPageService.getHotSearch()

    /**
     * This makes the same service call as refreshArticle, so a search differs from a plain article
     * list only by the url the caller passes.
     */
    suspend fun getSearchArticle(url: String) = mainPageService.getArticleList(url)
}
