// Stand-in for React Native's root view: an empty frame for the JS component that it is started with.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
  private final String mJSModuleName;

  public ReactRootView(Context context, String jsModuleName) {
    super(context);
    mJSModuleName = jsModuleName;
  }

  public String getJSModuleName() {
    return mJSModuleName;
  }
}
