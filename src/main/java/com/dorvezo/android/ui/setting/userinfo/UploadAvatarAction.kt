package com.dorvezo.android.ui.setting.userinfo

import com.dorvezo.android.logic.model.ResultAvatar
import com.dorvezo.android.logic.network.api.MainPageService
import okhttp3.MultipartBody

/**
 * Sends the picked avatar to the server; null when the upload fails.
 */
class UploadAvatarAction(private val service: MainPageService, private val body: MultipartBody.Part) {

    suspend fun handle(): ResultAvatar? = runCatching { service.uploadAvatar(body) }.getOrNull()
}
