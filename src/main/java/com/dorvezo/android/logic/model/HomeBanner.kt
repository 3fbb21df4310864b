/*
 * Carries a status code, message, login flag and a banner list, where both data and banner may be
 * null.
 */
package com.dorvezo.android.logic.model

data class HomeBanner(
    val err_code:String,
    val msg: String,
    val is_login: Boolean,
    val data: DataItem?
): Model() {
    data class DataItem (
        var banner: List<BannerProject>?
    )

    data class BannerProject(
        var type: String,
        var id: String,
        var thumb: String
    )
}
