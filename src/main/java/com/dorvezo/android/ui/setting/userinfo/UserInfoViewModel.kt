/*
 * Turns logout, account-info load and account-info update requests into repository calls whose
 * outcomes observers receive as Kotlin Result values. Each trigger method sets a private request
 * LiveData, and switchMap maps that value to a coroutine liveData block that calls the repository
 * and emits one Result.
 */
package com.dorvezo.android.ui.setting.userinfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.dorvezo.android.logic.MainPageRepository
import com.dorvezo.android.logic.model.Article
import com.dorvezo.android.logic.model.SubmitAccount

class UserInfoViewModel(val repository: MainPageRepository) : ViewModel() {
    var nextPageUrl: String? = null
    var dataList = ArrayList<Article.Item>()

    private val requestLogoutLiveData = MutableLiveData<String>()
    private val requestInfoInitLiveData = MutableLiveData<String>()
    private val requestInfoUpdateLiveData = MutableLiveData<SubmitAccount>()

    /**
     * With switchMap, a newer request replaces the earlier source, so observers see only the
     * latest request's result, and the block runs only while the public LiveData is observed.
     */
    val logoutLiveData = Transformations.switchMap(requestLogoutLiveData) { url ->
        liveData{
            // Any Exception becomes Result.failure instead of propagating, so observers must check
            // the Result.
            val result = try{
                val info = repository.logout(url)
                Result.success(info)
            }catch (e:Exception){
                Result.failure(e)
            }
            emit(result)
        }
    }

    val infoInitLiveData = Transformations.switchMap(requestInfoInitLiveData) { url ->
        liveData{
            val result = try{
                val info = repository.getAccountInfo(url)
                Result.success(info)
            }catch (e:Exception){
                Result.failure(e)
            }
            emit(result)
        }
    }

    /**
     * The submitted SubmitAccount is passed straight to the repository.
     */
    val infoUpdateLiveData = Transformations.switchMap(requestInfoUpdateLiveData) { account ->
        liveData{
            val result = try{
                val info = repository.setAccountInfo(account)
                Result.success(info)
            }catch (e:Exception){
                Result.failure(e)
            }
            emit(result)
        }
    }

    /**
     * Setting value requires the main thread.
     */
    fun onLogout(){
        requestLogoutLiveData.value = "https://www.shop.example/index.php?m=app&c=my&a=logout"
    }

    fun onInit() {
        requestInfoInitLiveData.value = "https://www.shop.example/index.php?m=app&c=my&a=user_info"
    }

    fun onUpdate(info: SubmitAccount) {
        requestInfoUpdateLiveData.value = info
    }


}
