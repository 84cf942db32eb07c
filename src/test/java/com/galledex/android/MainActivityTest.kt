/*
 * Robolectric tests of MainActivity. One checks that launch shows a ReactRootView for the module
 * "main" under the splash launch theme; the others check the back press, which depends on the SDK
 * level and on whether the activity is its task's root.
 */
package com.galledex.android

import android.os.Build
import android.view.ViewGroup
import com.facebook.react.ReactRootView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  /**
   * Captured before any test changes SDK_INT by reflection, so restoreSdk can put it back and
   * later tests in the same JVM see the real level.
   */
  private val sdk = Build.VERSION.SDK_INT

  @After
  fun restoreSdk() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)

  /**
   * setup() drives the activity through create, start and resume before it is returned.
   */
  private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

  @Test
  fun startsWithTheRootViewOfMain() {
    val activity = start()
    val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
    assertEquals("main", (root as ReactRootView).jsModuleName)
    // Read from the activity's manifest entry, so this is the launch theme even if the activity
    // changes its theme while starting.
    val launchTheme = activity.packageManager.getActivityInfo(activity.componentName, 0).themeResource
    assertEquals("Theme.App.SplashScreen", activity.resources.getResourceEntryName(launchTheme))
  }

  @Test
  fun backUpToAndroid11MovesTheTaskRootToTheBack() {
    val activity = start()
    // Set after start, so only the back press sees Android 11.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
    shadowOf(activity).setIsTaskRoot(true)
    activity.onBackPressed()
    // The activity is still alive: as task root on Android 11 it is expected to send the task back
    // rather than finish.
    assertFalse(activity.isFinishing)
  }

  @Test
  fun backUpToAndroid11FinishesWhenNotTheTaskRoot() {
    val activity = start()
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
    shadowOf(activity).setIsTaskRoot(false)
    activity.onBackPressed()
    assertTrue(activity.isFinishing)
  }

  @Test
  fun backOnNewerAndroidTakesTheDefaultPath() {
    val activity = start()
    // SDK_INT stays at the level Robolectric runs at, so the task-root case takes the other
    // branch.
    shadowOf(activity).setIsTaskRoot(true)
    activity.onBackPressed()
    assertTrue(activity.isFinishing)
  }
}
