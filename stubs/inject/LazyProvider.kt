// Stand-in for the injector's lazy provider: get makes the value on first call and then keeps it.
package inject

class LazyProvider(factory: () -> Any?) {
    private val value by lazy(factory)

    fun get(): Any? = value
}
