package com.galledex.android

import android.app.Application
import com.galledex.beneficiaryocr.BeneficiaryOcrModule
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module
import expo.modules.securecardview.SecureCardViewModule

class MainApplication : Application() {

  /** The Expo context through which JavaScript reaches the app's native modules by name. */
  lateinit var appContext: AppContext
    private set

  override fun onCreate() {
    super.onCreate()
    appContext = AppContext(this)
    // Reading appContext before onCreate runs throws, since it is lateinit and set only here.
    modules().forEach(appContext.registry::register)
  }

  private fun modules(): List<Module> = listOf(BeneficiaryOcrModule(), SecureCardViewModule())
}
