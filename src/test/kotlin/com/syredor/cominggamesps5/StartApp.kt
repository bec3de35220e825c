package com.syredor.cominggamesps5

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import gamesfeed.FeedServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start on this machine (see README): serves stubs/feed/sample from the feed stand-in on
 * 127.0.0.1:8765, points the feed setting at it, launches MainActivity in Robolectric, waits for
 * the Home list and saves a screenshot of the window. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val feed = FeedServer(File("stubs/feed/sample"), 8765)
        System.setProperty("games.feed.url", feed.url + "cominggames.json")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.home_games_recyclerview)
        // Waits for the list, then gives Picasso two seconds to load the card images.
        var end = System.currentTimeMillis() + 20_000
        var filled = false
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (!filled && list.adapter!!.itemCount > 0) {
                filled = true
                // Once the list first fills, the deadline is cut to two seconds from now. If it
                // never fills, the screenshot is still taken after 20 seconds.
                end = System.currentTimeMillis() + 2_000
            }
            Thread.sleep(50)
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // This draws real pixels only because the class runs in NATIVE graphics mode.
        root.draw(Canvas(bitmap))
        val png = File("target/start.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        feed.stop()
        // The count is read after the wait and is 0 if the list never filled.
        println("Home shows ${list.adapter!!.itemCount} games; screenshot: $png")
    }
}
