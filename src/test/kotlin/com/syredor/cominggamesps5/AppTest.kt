package com.syredor.cominggamesps5

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.syredor.cominggamesps5.view.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest : FeedTestBase() {

    fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun startShowsHomeWithBannerAndBar() {
        serve(game(1, "Alpha", 10))
        val activity = start()
        assertEquals(1, activity.findViewById<AdView>(R.id.adView).childCount)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val home = host.childFragmentManager.findFragmentByTag(R.id.homeFragment.toString())
        assertTrue(home is HomeFragment)
        val list = activity.findViewById<RecyclerView>(R.id.home_games_recyclerview)
        until { list.adapter!!.itemCount == 1 }
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.no_games_text).visibility)
        assertEquals(3, activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.size())
    }
}
