/*
 * Logout event with no fields, distinguished only by its class.
 */
package com.dorvezo.android.event

open class LogoutEvent():
    MessageEvent()
