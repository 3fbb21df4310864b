package com.dorvezo.android.logic.network

import com.dorvezo.android.extension.edit
import com.dorvezo.android.extension.sharedPreferences
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ServiceCreator {

    /**
     * The host the services' own URL constants name.
     */
    private const val BASE_URL = "https://www.clinic-guide.example/"

    /**
     * A system property that, when set (e.g. "http://127.0.0.1:8080/"), names another server.
     */
    private const val SERVER_PROPERTY = "dorvezo.server"

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            // The ViewModels build full URLs on several hosts of their own. When the setting names
            // another server, every request goes there, so they all share its session. This runs
            // before the cookie jar is asked, so the cookies are those of the server reached.
            .addInterceptor { chain ->
                val request = chain.request()
                val server = System.getProperty(SERVER_PROPERTY)
                if (server.isNullOrBlank()) return@addInterceptor chain.proceed(request)
                val base = HttpUrl.get(server)
                val url = request.url().newBuilder()
                    .scheme(base.scheme())
                    .host(base.host())
                    .port(base.port())
                    .build()
                chain.proceed(request.newBuilder().url(url).build())
            }
            .cookieJar(SessionCookieJar)
            .build()
    }

    private fun baseUrl(): String {
        val server = System.getProperty(SERVER_PROPERTY)
        return if (server.isNullOrBlank()) BASE_URL else server
    }

    fun <T> create(serviceClass: Class<T>): T = Retrofit.Builder()
        .baseUrl(baseUrl())
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(serviceClass)

    inline fun <reified T> create(): T = create(T::class.java)

    /**
     * Drops saved cookies that expired while the app was not running.
     */
    fun restoreSession() {
        SessionCookieJar.removeExpired()
    }

    /**
     * Keeps the server's cookies (its session) in the app's preferences, so the session survives
     * both between requests and across restarts. Each cookie is stored as one line: the URL it
     * was set for, a tab, and its Set-Cookie form.
     */
    private object SessionCookieJar : CookieJar {

        private const val KEY = "session_cookies"

        @Synchronized
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            val stored = read().toMutableList()
            for (cookie in cookies) {
                stored.removeAll {
                    it.name() == cookie.name() && it.domain() == cookie.domain() && it.path() == cookie.path()
                }
                // A cookie that is already expired is the server's way to delete it.
                if (cookie.expiresAt() > System.currentTimeMillis()) {
                    stored.add(cookie)
                }
            }
            write(stored)
        }

        @Synchronized
        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            val now = System.currentTimeMillis()
            return read().filter { it.expiresAt() > now && it.matches(url) }
        }

        @Synchronized
        fun removeExpired() {
            val now = System.currentTimeMillis()
            val stored = read()
            val alive = stored.filter { it.expiresAt() > now }
            if (alive.size != stored.size) {
                write(alive)
            }
        }

        private fun read(): List<Cookie> {
            val text = sharedPreferences.getString(KEY, "") ?: ""
            return text.lines().mapNotNull { line ->
                val parts = line.split("\t", limit = 2)
                if (parts.size != 2) return@mapNotNull null
                val url = HttpUrl.parse(parts[0]) ?: return@mapNotNull null
                Cookie.parse(url, parts[1])
            }
        }

        private fun write(cookies: List<Cookie>) {
            val text = cookies.joinToString("\n") { cookie ->
                val scheme = if (cookie.secure()) "https" else "http"
                "$scheme://${cookie.domain()}${cookie.path()}\t$cookie"
            }
            sharedPreferences.edit {
                putString(KEY, text)
            }
        }
    }
}
