/*
 * Sets up the main activity's layout and its ads and navigation. It starts the Mobile Ads SDK and
 * requests one banner for the adView, then registers a CustomNavigator on the NavHostFragment's
 * controller before the graph is set. It finally links the bottom navigation bar to that
 * controller so taps on its items navigate.
 */
package com.syredor.cominggamesps5

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.syredor.cominggamesps5.navigator.CustomNavigator

class MainActivity : AppCompatActivity() {

    lateinit var mAdView : AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The empty callback ignores the initialization result, and the banner request below is
        // sent without waiting for it.
        MobileAds.initialize(this) {}
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController
        // The navigator gets the host's child fragment manager and container id, so it works
        // inside the NavHostFragment.
        val navigator = CustomNavigator(
            this, navHostFragment.childFragmentManager, navHostFragment.id
        )
        // Navigators must be added before setGraph, because inflating the graph looks up a
        // navigator for each destination type.
        navController.navigatorProvider.addNavigator(navigator)
        navController.setGraph(R.navigation.nav_graph)

        //Enable Bottom Navbar
        bottomNavigationView.setupWithNavController(navController)
    }

}
