package app.billing

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import billing.BillingStore
import billing.Product

/**
 * The app's side of billing: the product on offer from the store, and the paying state kept in
 * the "Billing" preferences (set when the store reports the purchase owned, or when another app
 * of the publisher reports a paying user).
 */
class BillingManager(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /** Called with the purchased product once a purchase completes; setting it starts the store's purchase. */
    var callback: ((Product) -> Unit)? = null
        set(value) {
            field = value
            val product = value?.let { currentPurchase() } ?: return
            if (BillingStore.purchase(product.id)) refresh()
        }

    /** The product on offer, or null while the store offers none. */
    fun currentPurchase(): Product? = BillingStore.queryProducts().firstOrNull()

    /** Records paying when the store owns the current product, and hands it to the callback. */
    fun refresh() {
        val product = currentPurchase() ?: return
        if (BillingStore.isOwned(product.id)) {
            preferences.edit().putBoolean(KEY_PAYING, true).apply()
            callback?.invoke(product)
        }
    }

    fun onPaidProviderFound(activity: Activity) {
        activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(KEY_PAYING, true).apply()
    }

    companion object {
        const val PREFERENCES = "Billing"
        const val KEY_PAYING = "isPaying"

        @JvmStatic
        var instance: BillingManager? = null

        @JvmStatic
        fun isPaying(activity: Activity): Boolean =
            activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).isPaying()
    }
}

fun SharedPreferences.isPaying(): Boolean = getBoolean(BillingManager.KEY_PAYING, false)
