/*
 * Unchecked exception that carries an HTTP response code and puts it in its message.
 */
package com.dorvezo.android.ui.common.exception

class ResponseCodeException(val responseCode: Int) : RuntimeException("Http request failed with response code $responseCode")
