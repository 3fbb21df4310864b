/*
 * Models an article-detail response: a status code and message wrapping one DataItem, which
 * carries lists of related articles and hospitals; data is var, so it can be replaced after
 * construction.
 */
package com.dorvezo.android.logic.model

/**
 * 文章详情.
 */
data class ArticleDetail(val err_code: String, val msg: String, var data: DataItem): Model() {
    /**
     * has_favorited is the only Int field; the other scalar fields are Strings.
     */
    data class DataItem(
        val id: String,
        val catid: String,
        val typeid: String,
        val title: String,
        val content: String,
        val nickname: String,
        val avatar: String,
        val date: String,
        val relation_news: List<ArticleRelated>,
        val relation_hospital: List<HospitalRelated>,
        val modelid: String,
        val has_favorited:Int
    )

    /**
     * Each related-article entry; view_num is kept as a String.
     */
    data class ArticleRelated(
        val id: String,
        val title: String,
        val thumb: String,
        val description: String,
        val nickname: String,
        val avatar: String,
        val date: String,
        val view_num:String
    )

    /**
     * Only grandparent_type and type are var, so they can be reassigned in place.
     */
    data class HospitalRelated(
        val id: String,
        val companyname: String,
        val logo: String,
        val description: String,
        val nickname: String,
        var grandparent_type :String,
        var type: String,
        val category: String,
        val address: String,
        val rank: String,
        val dianping_count:String
    )
}
