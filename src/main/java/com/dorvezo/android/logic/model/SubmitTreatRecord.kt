/*
 * Holds one treatment record as seven strings, so price and time are not numeric types.
 */
package com.dorvezo.android.logic.model

class SubmitTreatRecord(val reason: String, val time: String, val hospital_name: String, val hospital_id: String,
                        val price: String, val method: String, val id: String)
