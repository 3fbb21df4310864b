/*
 * Carries a profile update as four strings: nickname, avatar, sex and birthday.
 */
package com.dorvezo.android.logic.model

class SubmitAccount(
    val nickname: String,
    val avatar: String,
    val sex: String,
    val birthday: String
)
