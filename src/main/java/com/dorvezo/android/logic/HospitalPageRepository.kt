/*
 * Wraps hospital-page network requests as suspend functions backed by a single HospitalService
 * that ServiceCreator builds when the repository is constructed. Each public method delegates to a
 * private helper that makes exactly one service call and returns its model unchanged, with no
 * caching or transformation. The constructor is private, so the one shared instance is obtained
 * only through getInstance.
 */
package com.dorvezo.android.logic

import com.dorvezo.android.logic.dao.HospitalPageDao
import com.dorvezo.android.logic.model.HospitalDetail
import com.dorvezo.android.logic.model.HospitalPage
import com.dorvezo.android.logic.model.HotSearch
import com.dorvezo.android.logic.model.ResultFavorite
import com.dorvezo.android.logic.model.TopConditions
import com.dorvezo.android.logic.network.ServiceCreator
import com.dorvezo.android.logic.network.api.HospitalService

class HospitalPageRepository private constructor(val hospitalPageDao: HospitalPageDao) {
    companion object {
        private var repository: HospitalPageRepository? = null
        /**
         * Double-checked locking: the outer null test skips the lock once an instance exists, and
         * the inner test stops two threads that both saw null from each building one. After the
         * first call, the dao argument is ignored.
         */
        fun getInstance(dao: HospitalPageDao): HospitalPageRepository {
            if (repository == null) {
                synchronized(HospitalPageRepository::class.java) {
                    if (repository == null) {
                        repository = HospitalPageRepository(dao)
                    }
                }
            }
            return repository!!
        }
    }

    /**
     * Built once per repository and shared by all the request helpers below.
     */
    private val hospitalPageService: HospitalService = ServiceCreator.create(HospitalService::class.java)



    /**
     * No exception is caught here, so network or parsing failures from the service reach the
     * calling coroutine.
     */
    suspend fun refreshHospitalPage(url: String): HospitalPage = requestHospitalPage(url)

    suspend fun refreshItemConditionsList(url: String): TopConditions = requestItemConditionsList(url)

    suspend fun refreshHospitalDetail(id: String): HospitalDetail = requestHospitalDetail(id)

    suspend fun getSearchRecommend(): HotSearch = getHospitalSearchRecommend()

    suspend fun addFavorite(id: String, modelid: String): ResultFavorite = addUserFavourite(id, modelid)

    private suspend fun requestItemConditionsList(url: String): TopConditions = hospitalPageService.getItemConditionsList(url)

    private suspend fun requestHospitalPage(url: String): HospitalPage = hospitalPageService.getHospitalPage(url)

    private suspend fun requestHospitalDetail(id: String): HospitalDetail = hospitalPageService.getHospitalDetail(id)

    private suspend fun addUserFavourite(id: String, modelid: String): ResultFavorite = hospitalPageService.addFavorite(id, modelid)

    private suspend fun getHospitalSearchRecommend(): HotSearch = hospitalPageService.getSearchRecommend()

}
