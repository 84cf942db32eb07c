/*
 * Builds MainActivity through a full lifecycle and prints its class and label, the React root
 * view, its module name, the launch theme's resource name and the Expo module names. It asserts
 * nothing, so it fails only if a lookup or cast throws.
 */
package com.galledex.android

import android.view.ViewGroup
import com.facebook.react.ReactRootView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The README's start command: launches MainActivity under Robolectric and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
class Start {
  @Test
  fun start() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // The cast throws if the first child of the content view is not a ReactRootView.
    val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ReactRootView
    val launchTheme = activity.packageManager.getActivityInfo(activity.componentName, 0).themeResource
    val app = activity.application as MainApplication
    println("activity:       ${activity.javaClass.name} (${activity.applicationInfo.loadLabel(activity.packageManager)})")
    println("root view:      ${root.javaClass.name}")
    println("component name: ${root.jsModuleName}")
    println("splash theme:   ${activity.resources.getResourceEntryName(launchTheme)}")
    println("Expo modules:   ${app.appContext.registry.names}")
  }
}
