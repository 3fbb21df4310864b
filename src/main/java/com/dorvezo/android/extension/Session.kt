package com.dorvezo.android.extension

import com.dorvezo.android.logic.network.ServiceCreator

/**
 * Puts the session cookies saved by an earlier run back in place before the first request, so
 * the server sees the same session after a restart. The url is not needed for that.
 */
fun preCreateSession(url: String) {
    ServiceCreator.restoreSession()
}
