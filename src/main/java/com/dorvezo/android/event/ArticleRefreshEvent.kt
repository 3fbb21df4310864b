/*
 * Event holding an optional activity class plus an index value.
 */
package com.dorvezo.android.event

open class ArticleRefreshEvent(var activityClass: Class<*>? = null,var index:Int) :
    MessageEvent()
