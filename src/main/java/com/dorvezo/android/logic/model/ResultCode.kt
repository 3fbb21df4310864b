/*
 * Carries an err_code and msg pair as a Model subtype.
 */
package com.dorvezo.android.logic.model

data class ResultCode (
    val err_code: String,
    val msg: String
): Model()
