/*
 * Gson-mapped account reply carrying status fields, the profile fields in DateItem and MineData's
 * user info.
 */
package com.dorvezo.android.logic.model

import com.google.gson.annotations.SerializedName

data class AccountInfo(val err_code: String, val msg: String, val data: DateItem, val user_info: MineData.UserInfo) : Model() {
    data class DateItem(val avatar: String,
                        val nickname: String,
                        @SerializedName("brithday") val birthday: String?,
                        val sex: String)
}
