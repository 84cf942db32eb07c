// Stand-in for Expo's ExpoComposeView: a native view that hosts its Compose Content.
package expo.modules.kotlin.views

import android.content.Context
import android.widget.LinearLayout
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import expo.modules.kotlin.AppContext

abstract class ExpoComposeView<T : ComposeProps>(
  context: Context,
  val appContext: AppContext,
  withHostingView: Boolean = false
) : LinearLayout(context) {
  open val props: T? = null

  @Composable
  abstract fun Content(modifier: Modifier)

  init {
    // This stub adds the ComposeView whether or not withHostingView is set, while Expo adds it
    // only when withHostingView is true.
    addView(ComposeView(context).apply { setContent { Content(Modifier) } })
  }
}
