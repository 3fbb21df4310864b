/*
 * Event carrying an account's new nickname and avatar, extending MessageEvent.
 */
package com.dorvezo.android.event

open class AccountChangeEvent(val nickname:String, val avatar:String) :
    MessageEvent()
