package com.dorvezo.android.util

import com.dorvezo.android.DorvezoApplication
import com.dorvezo.android.R
import com.dorvezo.android.ui.common.exception.ResponseCodeException
import com.google.gson.JsonParseException
import retrofit2.HttpException
import java.io.IOException

/**
 * Turns a failed request into a message the user can read.
 */
object ResponseHandler {

    fun getFailureTips(e: Throwable?): String {
        // A non-2xx answer arrives from Retrofit as an HttpException; it is judged by its status.
        val error = if (e is HttpException) ResponseCodeException(e.code()) else e
        return when (error) {
            is ResponseCodeException ->
                DorvezoApplication.context.getString(R.string.server_response_error, error.responseCode)
            // An answer that is not the expected JSON is not the network's fault.
            is JsonParseException -> GlobalUtil.getString(R.string.unknown_error)
            // No connection, a refused connection, an unknown host, a timeout or a dropped reply.
            is IOException -> GlobalUtil.getString(R.string.network_error)
            else -> GlobalUtil.getString(R.string.unknown_error)
        }
    }
}
