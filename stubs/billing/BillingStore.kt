// Stand-in for the app store's billing service. It offers one product and owns no purchase:
// every query answers unpaid until a test's own call records one with recordPurchase.
package billing

class Product(val id: String, val title: String, val price: String)

object BillingStore {
    val products = listOf(Product("mirror_premium", "Mirror Premium", "2.99 USD"))
    private val owned = mutableSetOf<String>()

    fun queryProducts(): List<Product> = products

    fun isOwned(productId: String): Boolean = synchronized(owned) { productId in owned }

    /** For tests only: records a purchase of productId. */
    fun recordPurchase(productId: String) = synchronized(owned) { owned.add(productId) }

    fun clear() = synchronized(owned) { owned.clear() }
}
