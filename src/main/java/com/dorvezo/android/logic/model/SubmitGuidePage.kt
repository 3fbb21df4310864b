/*
 * Holds guide page answers, with the selected ids kept together in one string.
 */
package com.dorvezo.android.logic.model

class SubmitGuidePage(val has_seeing_doctor: String, val select_ids: String)
