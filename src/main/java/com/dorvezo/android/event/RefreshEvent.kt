/*
 * Refresh event holding an optional activity class, null by default.
 */
package com.dorvezo.android.event

open class RefreshEvent(var activityClass: Class<*>? = null) :
    MessageEvent()
