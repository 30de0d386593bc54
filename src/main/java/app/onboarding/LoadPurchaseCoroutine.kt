/*
 * Passes BillingManager's current purchase to the view model, and both must be non-null.
 */
package app.onboarding

import app.billing.BillingManager

/**
 * Loads the purchase.
 */
class LoadPurchaseCoroutine(private val viewModel: IntroViewModel) {

    fun run() {
        val purchase = BillingManager.instance!!.currentPurchase()!!
        viewModel.onPurchaseLoaded(purchase)
    }
}
