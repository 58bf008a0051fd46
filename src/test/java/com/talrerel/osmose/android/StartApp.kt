package com.talrerel.osmose.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.talrerel.osmose.android.activities.LauncherActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app the way its host runs it (README's start command; not part of the test run): the
 * launcher activity runs the opening, then the activity it opens is shown, printed and written as
 * a screenshot to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(launcher).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val shownClass = Class.forName(intent.component!!.className) as Class<Activity>
        val shown = Robolectric.buildActivity(shownClass, intent).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()

        val view = shown.window.decorView
        val screenshot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(screenshot))
        val file = File("target/screens/" + shownClass.simpleName + ".png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { screenshot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Activity shown: " + shownClass.name + ", screenshot: " + file.absolutePath)
    }
}
