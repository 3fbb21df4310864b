/*
 * Application subclass that sets up third-party SDKs at startup and keeps app-wide state in its
 * companion object. Most companion properties are computed, reading and writing sharedPreferences
 * on each access, so their values survive restarts; context, dialog_url and the two typefaces live
 * only in memory. The init block configures refresh layouts first, attachBaseContext installs
 * MultiDex next, and onCreate then assigns context, gates the analytics and map SDKs on
 * isUserConfirmed, and loads the fonts from assets.
 */
package com.dorvezo.android

import android.app.Application
import android.content.Context
import android.graphics.Typeface
import androidx.multidex.MultiDex
import com.baidu.mapapi.CoordType
import com.baidu.mapapi.SDKInitializer
import com.dorvezo.android.extension.edit
import com.dorvezo.android.extension.preCreateSession
import com.dorvezo.android.extension.sharedPreferences
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

class DorvezoApplication : Application() {

    companion object {

        /**
         * Assigned in onCreate, so reading it before then throws an
         * UninitializedPropertyAccessException.
         */
        lateinit var context: Context
        /**
         * Unlike most neighbouring properties this is a plain field, so it resets to empty on
         * every process start.
         */
        var dialog_url: String = ""

        /**
         * Computed property: each get and set goes straight to sharedPreferences, defaulting to
         * false when the key is absent.
         */
        var isLogin: Boolean
            get() = sharedPreferences.getBoolean("is_login", false)
            set(value) {
                sharedPreferences.edit {
                    putBoolean("is_login", value)
                }
            }

        /**
         * Coordinates are stored as strings, and an unset key reads back as an empty string rather
         * than null.
         */
        var lat: String?
            get() = sharedPreferences.getString("lat", "")
            set(value) {
                sharedPreferences.edit {
                    putString("lat", value)
                }
            }

        var lng: String?
            get() = sharedPreferences.getString("lng", "")
            set(value) {
                sharedPreferences.edit {
                    putString("lng", value)
                }
            }

        var city: String?
            get() = sharedPreferences.getString("city", "")
            set(value) {
                sharedPreferences.edit {
                    putString("city", value)
                }
            }

        // Newest entry first, at most 10 entries, joined by "★"
        var article_search_history: String?
            get() = sharedPreferences.getString("article_search_history", "")
            set(value) {
                // A null or blank value clears the stored history instead of being added, so
                // setting "" wipes it.
                sharedPreferences.edit {
                    if (value.isNullOrBlank()) {
                        putString("article_search_history", "")
                        return@edit
                    }
                    // Reads the stored string through the getter, so it sees the value as it was
                    // before this edit.
                    val history = article_search_history
                    if (history.isNullOrBlank()) {
                        putString("article_search_history", value)
                    } else {
                        // Example: stored "a★b★c" with value "b" gives [a, b, c]; "b" is removed
                        // and reinserted at the front, producing [b, a, c].
                        var list: MutableList<String> = history.split("★").toMutableList()
                        if (list.contains(value)) {
                            list.removeAt(list.indexOf(value))
                            list.add(0, value)
                        } else {
                            // With 10 entries already stored, keeping the first 9 and prepending
                            // the new one leaves exactly 10, dropping the oldest.
                            if (list.size >= 10) {
                                list = list.subList(0, 9)
                            }
                            list.add(0, value)
                        }
                        // Joins the list back with "★" and no leading separator, so [b, a, c]
                        // becomes "b★a★c".
                        var str = ""
                        for (i in list) {
                            str = if (list.indexOf(i) == 0) {
                                "$str$i"
                            } else {
                                "$str★$i"
                            }
                        }
                        putString("article_search_history", str)
                    }
                }
            }

        // Newest entry first, at most 10 entries, joined by "★"
        var hospital_search_history: String?
            get() = sharedPreferences.getString("hospital_search_history", "")
            set(value) {
                // Same newest-first, 10-entry, "★"-joined logic as article_search_history, under
                // its own key.
                sharedPreferences.edit {
                    if (value.isNullOrBlank()) {
                        putString("hospital_search_history", "")
                        return@edit
                    }
                    val history = hospital_search_history
                    if (history.isNullOrBlank()) {
                        putString("hospital_search_history", value)
                    } else {
                        var list: MutableList<String> = history.split("★").toMutableList()
                        if (list.contains(value)) {
                            list.removeAt(list.indexOf(value))
                            list.add(0, value)
                        } else {
                            if (list.size >= 10) {
                                list = list.subList(0, 9)
                            }
                            list.add(0, value)
                        }
                        var str = ""
                        for (i in list) {
                            str = if (list.indexOf(i) == 0) {
                                "$str$i"
                            } else {
                                "$str★$i"
                            }
                        }

                        putString("hospital_search_history", str)
                    }
                }
            }

        /**
         * Gates analytics and map SDK initialization in onCreate; false until explicitly set.
         */
        var isUserConfirmed: Boolean
            get() = sharedPreferences.getBoolean("is_user_confirmed", false)
            set(value) {
                sharedPreferences.edit {
                    putBoolean("is_user_confirmed", value)
                }
            }

        /**
         * Reads 0 when nothing has been stored.
         */
        var locationDeniedTime: Long
            get() = sharedPreferences.getLong("location_denied_time", 0)
            set(value) {
                sharedPreferences.edit {
                    putLong("location_denied_time", value)
                }
            }

        /**
         * Both are set at the end of onCreate and throw if read earlier.
         */
        lateinit var regularTypeface: Typeface
        lateinit var mediumTypeface: Typeface

        /**
         * Defaults to true when the key has never been written.
         */
        var personalized_toggle: Boolean
            get() = sharedPreferences.getBoolean("personalized_open", true)
            set(value) {
                sharedPreferences.edit {
                    putBoolean("personalized_open", value)
                }
            }
    }

    init {
        // Runs when the Application object is constructed, before onCreate, so every
        // SmartRefreshLayout created later gets load-more enabled, including when content does not
        // fill the screen.
        SmartRefreshLayout.setDefaultRefreshInitializer { _: Context, layout: RefreshLayout ->
            layout.setEnableLoadMore(true)
            layout.setEnableLoadMoreWhenContentNotFull(true)
            layout.setEnableAutoLoadMore(true)
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs right after super so the secondary dex files are available before onCreate
        // executes.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        // preInit runs on every launch; the full init and the map SDK wait until isUserConfirmed
        // is true.
        UMConfigure.preInit(context, null, null)
        if (isUserConfirmed) {
            UMConfigure.init(context, null, null, UMConfigure.DEVICE_TYPE_PHONE, null)
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
            UMConfigure.setLogEnabled(false)
            baiduMapInit()
        }
        // Called on every launch with an empty string, whether or not the user has confirmed.
        preCreateSession("")

        // Loaded after context is assigned, because createFromAsset needs context.assets.
        regularTypeface = Typeface.createFromAsset(context.assets, "fonts/PingFang-Regular.ttf")
        mediumTypeface = Typeface.createFromAsset(context.assets, "fonts/PingFang-Medium.ttf")
    }

    fun baiduMapInit() {
        // Reassigns context to this instance so the field is set whenever this runs, then
        // initializes the Baidu map SDK and sets its coordinate type to BD09LL latitude/longitude.
        context = this
        SDKInitializer.initialize(context)
        // 用此方法设置您使用的坐标类型
        SDKInitializer.setCoordType(CoordType.BD09LL)
    }
}
