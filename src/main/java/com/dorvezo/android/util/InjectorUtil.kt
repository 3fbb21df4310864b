/*
 * Builds a view model factory for each screen and hands it one of three repositories, each
 * obtained from its own getInstance method with a DAO fetched from DorvezoDatabase. The object
 * keeps no state: every public getter constructs a new factory and resolves its repository again
 * through a private helper. Hospital screens get HospitalPageRepository, the shopping list and
 * detail get ShoppingRepository, and every other screen gets MainPageRepository. Getters can be
 * called in any order, and a failure in a DorvezoDatabase DAO getter surfaces in whichever getter
 * was called.
 */
package com.dorvezo.android.util

import com.dorvezo.android.logic.HospitalPageRepository
import com.dorvezo.android.logic.MainPageRepository
import com.dorvezo.android.logic.ShoppingRepository
import com.dorvezo.android.logic.dao.DorvezoDatabase
import com.dorvezo.android.ui.guide.GuidePageViewModelFactory
import com.dorvezo.android.ui.home.HomePageViewModelFactory
import com.dorvezo.android.ui.hospital.HospitalPageViewModelFactory
import com.dorvezo.android.ui.hospital.hospital_detail.HospitalDetailViewModelFactory
import com.dorvezo.android.ui.hospital.search_result.HospitalSearchResultViewModelFactory
import com.dorvezo.android.ui.login.LoginViewModelFactory
import com.dorvezo.android.ui.mine.MineViewModelFactory
import com.dorvezo.android.ui.mine.compare.CompareDetailViewModelFactory
import com.dorvezo.android.ui.mine.compare.compareRecord.CompareRecordViewModelFactory
import com.dorvezo.android.ui.mine.favorite.FavoriteViewModelFactory
import com.dorvezo.android.ui.mine.feedback.FeedbackViewModelFactory
import com.dorvezo.android.ui.mine.treat.TreatRecordViewModelFactory
import com.dorvezo.android.ui.science.article.ArticleViewModelFactory
import com.dorvezo.android.ui.science.article_detail.ArticleDetailViewModelFactory
import com.dorvezo.android.ui.science.search_result.ArticleSearchResultViewModelFactory
import com.dorvezo.android.ui.search.article.ArticleSearchViewModelFactory
import com.dorvezo.android.ui.search.hospital.HospitalSearchViewModelFactory
import com.dorvezo.android.ui.setting.agreement.UserAgreementViewModelFactory
import com.dorvezo.android.ui.setting.licenses.RelatedLicensesViewModelFactory
import com.dorvezo.android.ui.setting.privacy.PrivacyViewModelFactory
import com.dorvezo.android.ui.setting.security.SecurityViewModelFactory
import com.dorvezo.android.ui.setting.userinfo.UserInfoViewModelFactory
import com.dorvezo.android.ui.shopping.ShoppingViewModelFactory
import com.dorvezo.android.ui.shopping.shopping_detail.ShoppingDetailViewModelFactory

/**
 * 注入内容提供者工具，将数据仓库与view model连接起来
 */
object InjectorUtil {

    /**
     * Backs 19 of the 25 public getters. The DAO is fetched again on each call and passed to
     * getInstance, so whether callers end up sharing one repository is decided by getInstance, not
     * here.
     */
    private fun getMainPageRepository(): MainPageRepository {
        return MainPageRepository.getInstance(DorvezoDatabase.getMainPageDao())
    }

    /**
     * Backs only the two shopping factories, the list and the detail.
     */
    private fun getShoppingRepository(): ShoppingRepository {
        return ShoppingRepository.getInstance(DorvezoDatabase.getShoppingDao())
    }

    /**
     * Backs only the four hospital factories: page, search, search result and detail.
     */
    private fun getHospitalPageRepository(): HospitalPageRepository {
        return HospitalPageRepository.getInstance(DorvezoDatabase.getHospitalPageDao())
    }

    /**
     * Science article screens have no repository of their own; they share MainPageRepository with
     * the home, mine, login and setting screens.
     */
    fun getArticleViewModelFactory(): ArticleViewModelFactory {
        return ArticleViewModelFactory(getMainPageRepository())
    }

    fun getArticleDetailViewModelFactory(): ArticleDetailViewModelFactory {
        return ArticleDetailViewModelFactory(getMainPageRepository())
    }

    /**
     * A new factory object is built on each call, so a caller that needs the same factory twice
     * must keep its own reference.
     */
    fun getShoppingViewModelFactory(): ShoppingViewModelFactory {
        return ShoppingViewModelFactory(getShoppingRepository())
    }

    fun getShoppingDetailViewModelFactory(): ShoppingDetailViewModelFactory {
        return ShoppingDetailViewModelFactory(getShoppingRepository())
    }

    /**
     * Login reads from the same MainPageRepository as the content screens.
     */
    fun getLoginViewModelFactory(): LoginViewModelFactory {
        return LoginViewModelFactory(getMainPageRepository())
    }

    fun getMineViewModelFactory(): MineViewModelFactory {
        return MineViewModelFactory(getMainPageRepository())
    }

    fun getFavoriteViewModelFactory(): FavoriteViewModelFactory {
        return FavoriteViewModelFactory(getMainPageRepository())
    }

    fun getTreatRecordViewModelFactory(): TreatRecordViewModelFactory {
        return TreatRecordViewModelFactory(getMainPageRepository())
    }

    fun getFeedbackViewModelFactory(): FeedbackViewModelFactory {
        return FeedbackViewModelFactory(getMainPageRepository())
    }

    fun getGuidePageViewModelFactory(): GuidePageViewModelFactory {
        return GuidePageViewModelFactory(getMainPageRepository())
    }

    /**
     * The compare record list and compare detail both use MainPageRepository, so data one writes
     * through it is visible to the other only if getInstance returns a shared repository.
     */
    fun getCompareRecordViewModelFactory(): CompareRecordViewModelFactory {
        return CompareRecordViewModelFactory(getMainPageRepository())
    }

    fun getCompareDetailViewModelFactory(): CompareDetailViewModelFactory {
        return CompareDetailViewModelFactory(getMainPageRepository())
    }

    fun getHomePageViewModelFactory(): HomePageViewModelFactory {
        return HomePageViewModelFactory(getMainPageRepository())
    }

    /**
     * Builds the same factory type from the same repository as getArticleSearchViewModelFactory
     * below, so either getter yields an equivalent factory.
     */
    fun getSearchViewModelFactory(): ArticleSearchViewModelFactory {
        return ArticleSearchViewModelFactory(getMainPageRepository())
    }

    /**
     * The factory receives its repository through its constructor, so moving a screen to another
     * repository only means changing its getter here.
     */
    fun getHospitalPageViewModelFactory(): HospitalPageViewModelFactory {
        return HospitalPageViewModelFactory(getHospitalPageRepository())
    }

    fun getHospitalSearchViewModelFactory(): HospitalSearchViewModelFactory {
        return HospitalSearchViewModelFactory(getHospitalPageRepository())
    }

    fun getHospitalSearchResultViewModelFactory(): HospitalSearchResultViewModelFactory {
        return HospitalSearchResultViewModelFactory(getHospitalPageRepository())
    }

    fun getHospitalDetailViewModelFactory(): HospitalDetailViewModelFactory {
        return HospitalDetailViewModelFactory(getHospitalPageRepository())
    }

    /**
     * The setting screens from here through getSecurityViewModelFactory all take
     * MainPageRepository.
     */
    fun getUserAgreementViewModelFactory(): UserAgreementViewModelFactory {
        return UserAgreementViewModelFactory(getMainPageRepository())
    }

    fun getPrivacyViewModelFactory(): PrivacyViewModelFactory {
        return PrivacyViewModelFactory(getMainPageRepository())
    }

    fun getRelatedLicensesViewModelFactory(): RelatedLicensesViewModelFactory {
        return RelatedLicensesViewModelFactory(getMainPageRepository())
    }

    fun getUserInfoViewModelFactory(): UserInfoViewModelFactory {
        return UserInfoViewModelFactory(getMainPageRepository())
    }

    fun getSecurityViewModelFactory(): SecurityViewModelFactory {
        return SecurityViewModelFactory(getMainPageRepository())
    }

    fun getArticleSearchViewModelFactory(): ArticleSearchViewModelFactory {
        return ArticleSearchViewModelFactory(getMainPageRepository())
    }

    /**
     * Article search results read from MainPageRepository, while the hospital search result getter
     * above uses HospitalPageRepository.
     */
    fun getArticleSearchResultViewModelFactory(): ArticleSearchResultViewModelFactory {
        return ArticleSearchResultViewModelFactory(getMainPageRepository())
    }


}
