/*
 * Polls every 500 ms until BillingManager has a current purchase or the scope's job stops, then
 * loads the purchase on Main.
 */
package app.onboarding

import app.billing.BillingManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Waits for a purchase to initialize and load it.
 */
class WaitForPurchaseCoroutine(private val viewModel: IntroViewModel) {

    suspend fun run(scope : CoroutineScope) {
        // A scope without a Job gives null, which "!= false" treats as active.
        while (scope.coroutineContext[Job]?.isActive != false) {
            if (BillingManager.instance?.currentPurchase() != null) break
            delay(500)
        }
        withContext(Dispatchers.Main) {
            LoadPurchaseCoroutine(
                viewModel).run()
        }
    }
}
