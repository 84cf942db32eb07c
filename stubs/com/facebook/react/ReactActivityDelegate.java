// Stand-in for React Native's ReactActivityDelegate: it shows the root view of the main component. With no JS
// engine, nothing in JavaScript handles Back, so Back goes straight to the activity's default handler.
package com.facebook.react;

import android.os.Bundle;

public class ReactActivityDelegate {
  private final ReactActivity mActivity;
  private final String mMainComponentName;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mMainComponentName;
  }

  protected ReactActivity getReactActivity() {
    return mActivity;
  }

  public void onCreate(Bundle savedInstanceState) {
    String mainComponentName = getMainComponentName();
    if (mainComponentName != null) {
      loadApp(mainComponentName);
    }
  }

  /**
   * Unlike React Native, no JS application is started in this view.
   */
  protected void loadApp(String appKey) {
    mActivity.setContentView(new ReactRootView(mActivity, appKey));
  }

  public boolean onBackPressed() {
    mActivity.invokeDefaultOnBackPressed();
    return true;
  }
}
