// Stand-in for Expo's AppContext: the Android context the modules run in and the registry of the app's modules,
// through which the JS side (here the example and the tests) reaches a module by name.
package expo.modules.kotlin

import android.content.Context
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData

class AppContext(val reactContext: Context?) {
  val registry = ModuleRegistry(this)
}

class ModuleRegistry(private val appContext: AppContext) {
  private val modules = LinkedHashMap<String, ModuleDefinitionData>()

  fun register(module: Module) {
    module.appContext = appContext
    val definition = module.definition()
    modules[definition.name] = definition
  }

  fun getModule(name: String): ModuleDefinitionData? = modules[name]

  val names: Set<String> get() = modules.keys
}
