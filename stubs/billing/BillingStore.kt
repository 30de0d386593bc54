// Stand-in for the app store's billing service. It offers one product and owns no purchase:
// every query answers unpaid until a test's own call records one with recordPurchase.
package billing

class Product(val id: String, val title: String, val price: String)

object BillingStore {
    val products = listOf(Product("mirror_premium", "Mirror Premium", "2.99 USD"))
    private val owned = mutableSetOf<String>()

    fun queryProducts(): List<Product> = products

    /** The product ids whose purchase the app started, in order. */
    val purchaseRequests = mutableListOf<String>()

    fun isOwned(productId: String): Boolean = synchronized(owned) { productId in owned }

    /** Starts the purchase flow of productId; answers whether the user owns it afterwards. */
    fun purchase(productId: String): Boolean = synchronized(owned) { purchaseRequests += productId; productId in owned }

    /** For tests only: records a purchase of productId. */
    fun recordPurchase(productId: String) = synchronized(owned) { owned.add(productId) }

    fun clear() = synchronized(owned) { owned.clear(); purchaseRequests.clear() }
}
