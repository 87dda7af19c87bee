package delegates

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Lazily computed values for properties delegated to it (`val x by lazyDelegate.of { ... }`),
 * each computed once, with [reset] to compute them again.
 */
class LazyDelegate {

    private val values = java.util.concurrent.ConcurrentHashMap<String, Any>()

    fun <T : Any> of(initializer: () -> T): ReadOnlyProperty<Any?, T> = ReadOnlyProperty { _, property: KProperty<*> ->
        @Suppress("UNCHECKED_CAST")
        values.getOrPut(property.name) { initializer() } as T
    }

    fun reset() = values.clear()
}
