/*
 * Scroll event with an optional activity class and tag string.
 */
package com.dorvezo.android.event

open class ScrollEvent(var activityClass: Class<*>? = null ,var tag : String = "") :
    MessageEvent()
