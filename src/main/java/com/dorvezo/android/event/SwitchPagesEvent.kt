/*
 * Page-switch event holding an optional activity class, null by default.
 */
package com.dorvezo.android.event

open class SwitchPagesEvent(var activityClass: Class<*>? = null) :
    MessageEvent() {

}
