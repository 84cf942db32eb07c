// Stand-in for Expo's SplashScreenManager: installs the AndroidX splash screen, which swaps the launch theme
// for its postSplashScreenTheme.
package expo.modules.splashscreen

import android.app.Activity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

object SplashScreenManager {
  fun registerOnActivity(activity: Activity) {
    activity.installSplashScreen()
  }
}
