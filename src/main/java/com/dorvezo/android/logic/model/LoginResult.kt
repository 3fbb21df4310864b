/*
 * Login response with error code, message and a new-member flag.
 */
package com.dorvezo.android.logic.model

data class LoginResult(
    val err_code: String,
    val msg: String,
    val data: MemberDate
) : Model() {

    data class MemberDate(
        val new_member: Boolean
    )
}
