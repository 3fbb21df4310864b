/*
 * Holds one feedback submission: its text content and a contact string.
 */
package com.dorvezo.android.logic.model

class SubmitFeedback(val content: String, val contact: String)
