/*
 * Checks two app-wide rules through the real singletons: how the two search-history properties on
 * DorvezoApplication's companion keep their entries, and which tip ResponseHandler.getFailureTips
 * gives for each kind of failure. The failure cases come from real requests made through the app's
 * own service, plus exceptions built by hand for the rest.
 */
package com.dorvezo.android.core

import com.dorvezo.android.AppTest
import com.dorvezo.android.DorvezoApplication
import com.dorvezo.android.logic.network.ServiceCreator
import com.dorvezo.android.logic.network.api.MainPageService
import com.dorvezo.android.ui.common.exception.ResponseCodeException
import com.dorvezo.android.util.ResponseHandler
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.ServerSocket
import kotlin.reflect.KMutableProperty0

class AppRulesTest : AppTest() {

    @Test
    fun searchHistoriesKeepTenNewestFirstWithoutRepeatsAndBlankClears() {
        // Property references let one loop run the same steps against both histories; each set
        // adds an entry rather than replacing the value.
        for (history in listOf<KMutableProperty0<String?>>(DorvezoApplication.Companion::article_search_history,
                DorvezoApplication.Companion::hospital_search_history)) {
            for (i in 1..12) history.set("w$i")
            // Twelve entries keep only the ten newest, w12 down to w3, newest first and joined by
            // ★.
            assertEquals((12 downTo 3).joinToString("★") { "w$it" }, history.get())
            history.set("w7")
            // Setting an entry that is already present moves it to the front instead of adding it
            // twice, so w7 leaves its place between w8 and w6 and the count stays ten.
            assertEquals("w7★w12★w11★w10★w9★w8★w6★w5★w4★w3", history.get())
            history.set(" ")
            // A blank value empties the whole history.
            assertEquals("", history.get())
        }
    }

    /** The tip for what a request failed with, the request made through the app's own service. */
    private fun tipFor(url: String): String = try {
        runBlocking { ServiceCreator.create<MainPageService>().getMineData(url) }
        "no failure"
    } catch (e: Exception) {
        ResponseHandler.getFailureTips(e)
    }

    @Test
    fun failedRequestsGiveTheirTips() {
        // A route the server does not know answers 404, and the tip carries that code.
        assertEquals("服务器暂时无法处理请求（404），请稍后再试", tipFor("index.php?m=app&c=none&a=none"))
        // Binding port 0 and closing the socket gives a port with nothing listening, so the
        // request cannot connect.
        val closed = ServerSocket(0).use { it.localPort }
        val base = System.getProperty("dorvezo.server")
        System.setProperty("dorvezo.server", "http://127.0.0.1:$closed/")
        try {
            assertEquals("网络不太顺畅，请检查网络后重试", tipFor(MainPageService.MINE_INIT_URL))
        } finally {
            // Restored in finally so that a failed assert does not leave later tests pointed at
            // the closed port.
            System.setProperty("dorvezo.server", base)
        }
        assertEquals("服务器暂时无法处理请求（500），请稍后再试", ResponseHandler.getFailureTips(ResponseCodeException(500)))
        // A parse error and any other exception both fall to the same generic tip.
        assertEquals("加载失败了，请稍后再试", ResponseHandler.getFailureTips(JsonSyntaxException("not the expected shape")))
        assertEquals("加载失败了，请稍后再试", ResponseHandler.getFailureTips(IllegalStateException()))
    }
}
