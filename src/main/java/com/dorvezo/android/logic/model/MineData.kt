/*
 * Response with login state, user profile fields and an optional tagged selection.
 */
package com.dorvezo.android.logic.model

data class MineData(
    val err_code: String,
    val msg: String,
    val is_login: Boolean,
    val user_info: UserInfo,
    val data: DataItem?
) : Model() {

    /**
     * Both this item and its select list may be null, so readers must check each.
     */
    data class DataItem(
        val tag: String,
        val select: List<String>?
    )

    data class UserInfo(
        val userid: String,
        val username: String,
        val nickname: String,
        val avatar: String
    )
}
