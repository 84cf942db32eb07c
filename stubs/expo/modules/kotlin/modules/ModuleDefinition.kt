// Stand-in for Expo's module definition DSL. It records each function under its name, so a caller reaches it
// as JS does: by name, with values, settling a Promise. Function runs on the caller's thread, AsyncFunction with
// a Promise on a background thread, Coroutine in the module's scope off the main thread; a thrown
// CodedException becomes a rejection with its code.
package expo.modules.kotlin.modules

import android.content.Context
import android.view.View
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import java.util.concurrent.Executors
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

inline fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder(this).apply(block).build()

class ModuleDefinitionData(
  val name: String,
  private val functions: Map<String, (List<Any?>, Promise) -> Unit>,
  private val viewClass: KClass<out View>?,
  private val appContext: AppContext
) {
  val functionNames: Set<String> get() = functions.keys

  fun call(function: String, args: List<Any?>, promise: Promise) {
    val body = functions[function]
      ?: return promise.reject("ERR_FUNCTION_NOT_FOUND", "$name.$function is not a function", null)
    body(args, promise)
  }

  fun createView(context: Context): View =
    requireNotNull(viewClass) { "$name has no view" }.java
      .getConstructor(Context::class.java, AppContext::class.java)
      .newInstance(context, appContext)
}

class ModuleDefinitionBuilder(@PublishedApi internal val module: Module) {
  private var name = module.javaClass.simpleName
  private val functions = LinkedHashMap<String, (List<Any?>, Promise) -> Unit>()
  private var viewClass: KClass<out View>? = null

  fun Name(name: String) {
    this.name = name
  }

  fun Function(name: String, body: () -> Any?) {
    functions[name] = { _, promise -> settle(promise) { body() } }
  }

  @Suppress("UNCHECKED_CAST")
  fun <R, P0> Function(name: String, body: (P0) -> R) {
    // Arguments are cast without checks and are not counted, so a missing argument throws and the
    // call rejects with ERR_UNEXPECTED. Expo, by contrast, checks the argument count and converts
    // each argument to its declared type before it calls the body.
    functions[name] = { args, promise -> settle(promise) { body(args[0] as P0) } }
  }

  @Suppress("UNCHECKED_CAST")
  fun <R, P0> AsyncFunction(name: String, body: (P0, Promise) -> R) {
    functions[name] = { args, promise ->
      executor.execute { settle(promise, resolve = false) { body(args[0] as P0, promise) } }
    }
  }

  fun AsyncFunction(name: String) = AsyncFunctionBuilder(name)

  inner class AsyncFunctionBuilder(private val name: String) {
    @Suppress("UNCHECKED_CAST")
    infix fun <R, P0> Coroutine(block: suspend (P0) -> R) {
      functions[name] = { args, promise -> launch(promise) { block(args[0] as P0) } }
    }

    @Suppress("UNCHECKED_CAST")
    infix fun <R, P0, P1> Coroutine(block: suspend (P0, P1) -> R) {
      functions[name] = { args, promise -> launch(promise) { block(args[0] as P0, args[1] as P1) } }
    }
  }

  fun <T : View> View(viewClass: KClass<T>) {
    this.viewClass = viewClass
  }

  fun build() = ModuleDefinitionData(name, functions, viewClass, module.appContext)

  private fun launch(promise: Promise, block: suspend () -> Any?) {
    scope.launch {
      try {
        promise.resolve(block())
      } catch (e: Throwable) {
        reject(promise, e)
      }
    }
  }

  private inline fun settle(promise: Promise, resolve: Boolean = true, body: () -> Any?) {
    try {
      val result = body()
      if (resolve) promise.resolve(result)
    } catch (e: Throwable) {
      reject(promise, e)
    }
  }

  private fun reject(promise: Promise, e: Throwable) =
    if (e is CodedException) promise.reject(e.code, e.message, e)
    else promise.reject("ERR_UNEXPECTED", e.message ?: e.toString(), e)

  private companion object {
    val executor = Executors.newCachedThreadPool()
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  }
}
