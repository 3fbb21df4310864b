package com.dorvezo.android.extension

import android.content.Context
import android.content.SharedPreferences
import com.dorvezo.android.DorvezoApplication

/**
 * The app's one preferences file. It is opened through DorvezoApplication.context, so it can only
 * be read once the application has started.
 */
val sharedPreferences: SharedPreferences
    get() = DorvezoApplication.context.getSharedPreferences("dorvezo_preferences", Context.MODE_PRIVATE)

/**
 * Opens an editor, runs the block and applies. The block may read the preferences: nothing is
 * written until it returns.
 */
fun SharedPreferences.edit(action: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    editor.action()
    editor.apply()
}
