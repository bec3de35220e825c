/*
 * Runs MainActivity under Robolectric against games that FeedTestBase serves from FeedServer, and
 * checks what each screen shows and does. start writes the games file before building the
 * activity, so the first list load already reads it. The helpers find each tab's fragment by its
 * destination id inside the NavHostFragment, switch tabs through the bottom bar, and use until to
 * wait for RecyclerView cards that are bound on the main looper. pull plays a swipe gesture and
 * ends the spinner's animations by hand. The tests cover countdown texts, favorites shared across
 * tabs, the info card, Back, release-date texts and interstitial counts.
 */
package com.syredor.cominggamesps5

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.Navigator
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.syredor.cominggamesps5.navigator.CustomNavigator
import com.syredor.cominggamesps5.view.HomeFragment
import com.syredor.cominggamesps5.view.ReleasedFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The screens' jobs, driven through MainActivity with games from the feed stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppTest : FeedTestBase() {
    /**
     * Set only by start, so each test calls start before it uses host, fragment, tab or card.
     */
    lateinit var activity: MainActivity
    /**
     * Looked up again on each access from the activity's fragment manager.
     */
    val host get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    fun start(vararg games: String) {
        // Served before the activity is built: the first test expects the first game's card right
        // after start.
        serve(*games)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Tab fragments are tagged with their destination id as a string. Returns null for a tab that
     * was never shown.
     */
    fun fragment(destination: Int): Fragment? = host.childFragmentManager.findFragmentByTag(destination.toString())

    fun tab(destination: Int) {
        // Setting selectedItemId navigates as a tap on that item would. The fragment's view
        // appears only after the main looper runs, so it is waited for.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = destination
        until { fragment(destination)?.view != null }
    }

    /** The card at [position] of the list [listId], once the list holds [count] games. */
    fun card(listId: Int, position: Int, count: Int): View {
        val list = activity.findViewById<RecyclerView>(listId)
        // Waits for both the count and a bound holder, because the adapter can hold the games
        // before layout binds that row. For example, card(list, 1, 2) waits for two games and a
        // bound second row.
        until { list.adapter!!.itemCount == count && list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun text(view: View, id: Int): TextView = view.findViewById(id)

    /**
     * Compares the resource id that the favorite button's drawable was created from, such as
     * corner_black or corner_yellow.
     */
    fun corner(card: View): Int = shadowOf(card.findViewById<ImageView>(R.id.favorite_button).drawable).createdFromResId

    /** A person's pull down on the refresh layout [id]. */
    fun pull(id: Int) {
        val layout = activity.findViewById<SwipeRefreshLayout>(id)
        val time = SystemClock.uptimeMillis()
        // Down at y 10, then moves to 60 and 600, then up at 600, all at x 100. The 590-pixel drag
        // is enough to start a refresh, which the next line asserts.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f,
                MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f)) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100f, y, 0))
        }
        assertTrue(layout.isRefreshing)
        // The spinner's animations (in, which ends in the refresh, and out) run only as frames are
        // drawn, which Robolectric does not do, so each is ended here.
        val spinner = (0 until layout.childCount).map { layout.getChildAt(it) }.single { it.animation != null }
        // View.onAnimationEnd is protected, so it is reached by reflection.
        val end = View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }
        // Ending the first animation completes the refresh, so the layout stops refreshing. The
        // second call ends the animation that follows.
        end.invoke(spinner)
        assertFalse(layout.isRefreshing)
        end.invoke(spinner)
    }

    @Test
    fun startShowsHomeWithBannerAndBar() {
        start(game(1, "Alpha", 10))
        // AdView.loadAd replaces its children with one view, so one child shows that the banner
        // was loaded.
        assertEquals(1, activity.findViewById<AdView>(R.id.adView).childCount)
        assertEquals(3, activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.size())
        val navController = host.navController
        assertTrue(navController.navigatorProvider.getNavigator<Navigator<*>>("keep_state_fragment") is CustomNavigator)
        assertEquals(R.id.homeFragment, navController.currentDestination!!.id)
        assertTrue(fragment(R.id.homeFragment) is HomeFragment)
        // The countdown follows from day(10), the date ten days from today.
        assertEquals("10 days to release", text(card(R.id.home_games_recyclerview, 0, 1), R.id.days_to_release).text)
    }

    @Test
    fun tabsKeepTheirFragmentsOffTheBackStackAndVibrate() {
        start(game(1, "Alpha", 10))
        val home = fragment(R.id.homeFragment)!!
        tab(R.id.releasedFragment)
        assertTrue(fragment(R.id.releasedFragment) is ReleasedFragment)
        // Leaving a tab detaches its fragment instead of removing it, so returning to it finds the
        // same instance.
        assertTrue(home.isDetached)
        val vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Robolectric's vibrator shadow records the length of the last vibration, 5 ms for this
        // tab switch.
        assertEquals(5L, shadowOf(vibrator).milliseconds)
        tab(R.id.homeFragment)
        assertSame(home, fragment(R.id.homeFragment))
        assertFalse(home.isDetached)
        assertTrue(fragment(R.id.releasedFragment)!!.isDetached)
        // Only the first navigation went on the back stack, so the controller still stands at Home.
        assertEquals(R.id.homeFragment, host.navController.currentDestination!!.id)
    }

    @Test
    fun homeCountsDownAndShowsItsEmptyTextsOnlyWhileEmpty() {
        start()
        val empty = activity.findViewById<View>(R.id.no_games_text)
        // With no games served, Home shows its empty texts.
        until { empty.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.no_games_text3).visibility)
        // Alpha is 10 days ahead, Later is dated 2050-01-01 and Old was released 3 days ago. Home
        // shows only the first two, so Later sits at position 1.
        serve(game(1, "Alpha", 10), game(2, "Later", 0, "2050-01-01"), game(3, "Old", -3))
        pull(R.id.home_refresh_layout)
        val later = card(R.id.home_games_recyclerview, 1, 2)
        assertEquals("Release date unknown", text(later, R.id.days_to_release).text)
        // The empty texts become INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, empty.visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.no_games_text2).visibility)
    }

    @Test
    fun releasedTabListsReleasedGamesWithoutCountdown() {
        // Only Old, at -3 days, goes to the Released list, which therefore holds one game.
        start(game(1, "Alpha", 10), game(2, "Old", -3))
        tab(R.id.releasedFragment)
        val old = card(R.id.released_games_recyclerview, 0, 1)
        // Released cards hide their countdown.
        assertEquals(View.INVISIBLE, text(old, R.id.days_to_release).visibility)
        serve(game(1, "Alpha", 10), game(2, "Old", -3), game(3, "Older", -30))
        // The pull loads the new file, so Released grows to two games.
        pull(R.id.released_refresh_layout)
        card(R.id.released_games_recyclerview, 1, 2)
    }

    @Test
    fun cornerTogglesFavoriteAndEveryTabFollows() {
        start(game(1, "Alpha", 10), game(2, "Old", -3))
        val alpha = card(R.id.home_games_recyclerview, 0, 1)
        assertEquals(R.drawable.corner_black, corner(alpha))
        alpha.findViewById<View>(R.id.favorite_button).performClick()
        // The card is fetched again, because rebinding may hand back a different holder.
        until { corner(card(R.id.home_games_recyclerview, 0, 1)) == R.drawable.corner_yellow }
        tab(R.id.releasedFragment)
        card(R.id.released_games_recyclerview, 0, 1).findViewById<View>(R.id.favorite_button).performClick()
        tab(R.id.favoritesFragment)
        // Alpha, favorited from Home, comes first with its countdown. Old, favorited from
        // Released, comes second with its countdown hidden.
        val favorite = card(R.id.favorites_games_recyclerview, 0, 2)
        assertEquals("10 days to release", text(favorite, R.id.days_to_release).text)
        assertEquals(View.VISIBLE, text(favorite, R.id.days_to_release).visibility)
        assertEquals(View.INVISIBLE, text(card(R.id.favorites_games_recyclerview, 1, 2), R.id.days_to_release).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.no_favorites_text).visibility)
        for (position in 1 downTo 0) {
            // Unfavorites from the end: position 1 while the list holds 2 games, then position 0
            // once it holds 1.
            card(R.id.favorites_games_recyclerview, position, position + 1).findViewById<View>(R.id.favorite_button).performClick()
        }
        val noFavorites = activity.findViewById<View>(R.id.no_favorite_image)
        until { noFavorites.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.no_favorites_text).visibility)
        // A pull on the empty Favorites list must still start and finish a refresh.
        pull(R.id.favorite_refresh_layout)
    }

    @Test
    fun imageTapShowsInfoCardWithTrailerAndTapOrBackHidesIt() {
        // The explicit date overrides the days argument.
        start(game(1, "Alpha", 0, "2027-03-08"))
        card(R.id.home_games_recyclerview, 0, 1).findViewById<View>(R.id.game_image).performClick()
        val info = activity.findViewById<View>(R.id.game_info_card_home)
        assertEquals(View.VISIBLE, info.visibility)
        assertEquals("About Alpha", text(info, R.id.game_description_home).text)
        assertEquals("Release date: March 08, 2027", text(info, R.id.release_date_home).text)
        // The info background turns into a GradientDrawable only after later work on the main
        // looper, so it is waited for.
        until { activity.findViewById<View>(R.id.game_info_constraint_home).background is GradientDrawable }
        info.findViewById<View>(R.id.trailer_button_home).performClick()
        // The trailer button opens the game's youtube value with ACTION_VIEW.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://video.example/Alpha", intent.dataString)
        info.performClick()
        assertEquals(View.INVISIBLE, info.visibility)
        card(R.id.home_games_recyclerview, 0, 1).findViewById<View>(R.id.game_image).performClick()
        // While the info card is shown, Back hides it and the activity stays open.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.INVISIBLE, info.visibility)
        assertFalse(activity.isFinishing)
        // With no card shown, Back leaves the screen.
        tab(R.id.favoritesFragment)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun releaseDateTextsForTheSpecialDates() {
        start()
        val home = fragment(R.id.homeFragment) as HomeFragment
        // Each of these dates has its own fixed text instead of a formatted date.
        val expected = mapOf("2050-01-01" to R.string.release_date_unknown, "2021-12-31" to R.string.release_date_2021,
            "2022-12-31" to R.string.release_date_2022, "2023-12-31" to R.string.release_date_2023)
        for ((date, text) in expected) {
            home.setGameInfo("", feed.url + "card.png", date, "https://video.example/x")
            assertEquals(activity.getString(text), home.releaseDate.text)
        }
        home.setGameInfo("", feed.url + "card.png", "2026-13-01", "https://video.example/x")
        assertEquals(activity.getString(R.string.release_date_2023), home.releaseDate.text)
    }

    /**
     * Reads the fragment's private ad field. It is null until InterstitialAd.load's callback,
     * posted to the main looper, hands over an ad.
     */
    fun adsLoaded(fragment: Fragment): InterstitialAd? =
        fragment.javaClass.getDeclaredField("mInterstitialAd").apply { isAccessible = true }.get(fragment) as InterstitialAd?

    @Test
    fun imageTapsLoadThenShowInterstitialsAtTheAdaptersCounts() {
        start(game(1, "Alpha", 10), game(2, "Old", -3))
        val home = fragment(R.id.homeFragment)!!
        val homeImage = card(R.id.home_games_recyclerview, 0, 1).findViewById<View>(R.id.game_image)
        homeImage.performClick()
        until { adsLoaded(home) != null }
        // On Home, the tap after the ad arrives shows nothing, and the next tap shows the ad once.
        homeImage.performClick()
        assertEquals(0, adsLoaded(home)!!.shows)
        homeImage.performClick()
        assertEquals(1, adsLoaded(home)!!.shows)
        tab(R.id.releasedFragment)
        val released = fragment(R.id.releasedFragment)!!
        val releasedImage = card(R.id.released_games_recyclerview, 0, 1).findViewById<View>(R.id.game_image)
        // On Released, three taps pass before the ad is loaded, and only the fourth tap shows it.
        repeat(3) { releasedImage.performClick() }
        until { adsLoaded(released) != null }
        assertEquals(0, adsLoaded(released)!!.shows)
        releasedImage.performClick()
        assertEquals(1, adsLoaded(released)!!.shows)
    }
}
