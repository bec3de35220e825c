/*
 * Changes fragment navigation so that moving between destinations detaches the visible fragment
 * and then reattaches or creates the target, rather than replacing it, so each destination reuses
 * one fragment instance. Each navigate call builds one transaction. It detaches the current
 * primary fragment, then finds the target under a tag made from its destination id, or
 * instantiates it. It then marks the target primary and commits, and finally gives a short haptic
 * tick. The primary navigation fragment is the state shared between calls, because it tells the
 * next call which fragment to detach.
 */
package com.syredor.cominggamesps5.navigator

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator

@Navigator.Name("keep_state_fragment")
class CustomNavigator(private val context: Context,
                        private val manager : FragmentManager,
                        private val containerId: Int) :
                            FragmentNavigator(
                                context,
                                manager,
                                containerId
                            ){

    override fun navigate(destination: Destination,
                                  args: Bundle?,
                                  navOptions: NavOptions?,
                                  navigatorExtras: Navigator.Extras?): NavDestination? {

        // The destination id as text is the lookup key, so the manager holds at most one fragment
        // per destination.
        val tag = destination.id.toString()
        val transaction = manager.beginTransaction()

        var initialNavigate = false
        // A null primary fragment means nothing has been shown yet, and the flag records this for
        // the return value.
        val currentFragment = manager.primaryNavigationFragment
        if (currentFragment != null) {
            transaction.detach(currentFragment)
        } else {
            initialNavigate = true
        }

        // Fragments are kept by tag and re-attached so their state survives navigation
        var fragment = manager.findFragmentByTag(tag)
        if (fragment == null) {
            val className = destination.className
            fragment = manager.fragmentFactory.instantiate(context.classLoader, className)
            transaction.add(containerId, fragment, tag)
        } else {
            transaction.attach(fragment)
        }

        // Marking the target as primary is what lets the next navigate call find and detach it.
        transaction.setPrimaryNavigationFragment(fragment)
        transaction.setReorderingAllowed(true)
        transaction.commit()

        val systemService = ContextCompat.getSystemService(
            context,
            Vibrator::class.java
        )
        // Vibrate for 5 milliseconds
        if (systemService != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                systemService.vibrate(
                    VibrationEffect.createOneShot(
                        5L,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
            } else {
                systemService.vibrate(5)
            }
        }

        // Only the first navigation is added to the back stack
        return if (initialNavigate) {
            destination
        } else {
            null
        }
    }
}
