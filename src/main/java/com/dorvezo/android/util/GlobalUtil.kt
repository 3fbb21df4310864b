package com.dorvezo.android.util

import com.dorvezo.android.DorvezoApplication

object GlobalUtil {

    fun getString(resId: Int): String = DorvezoApplication.context.resources.getString(resId)

    /**
     * The versionName of the installed app, as the manifest gives it.
     */
    fun getDorvezoVersionName(): String {
        val context = DorvezoApplication.context
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
