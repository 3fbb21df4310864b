/*
 * Login event carrying a nullable tag string, extending MessageEvent.
 */
package com.dorvezo.android.event

open class LoginEvent(val tag: String?) :
    MessageEvent()
