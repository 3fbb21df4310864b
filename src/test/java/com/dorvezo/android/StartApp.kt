package com.dorvezo.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import com.dorvezo.android.ui.MainActivity
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README), not part of the suite: the backend stand-in on a free loopback port, the launcher
 * activity as Android starts it, the texts of its first screen, then the guide walked into MainActivity; a PNG
 * screenshot of each.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartApp : AppTest() {

    @Test
    fun start() {
        println("backend stand-in: ${server.baseUrl()}")
        val guide = launch()
        show(guide, "guide")
        guide.findViewById<View>(R.id.line_one_02).performClick()
        guide.findViewById<View>(R.id.first_question_next).performClick()
        guide.findViewById<View>(R.id.line_two_02).performClick()
        guide.findViewById<View>(R.id.other_people_next).performClick()
        guide.findViewById<ViewGroup>(R.id.final_interest).getChildAt(0).performClick()
        guide.findViewById<View>(R.id.interest_next).performClick()
        val main = follow(guide)
        check(main is MainActivity)
        waitUntil("home tab", 5) { true }
        show(main, "main")
    }

    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        waitUntil("layout") { root.width > 0 }
        println("== ${activity.javaClass.simpleName} shows:")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start-$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }
}
