/*
 * Handles button clicks by mode. Mode 0 tracks a purchase click, sets a BillingManager callback
 * and sets the view model's purchaseRequested flag, which the fragment observes in order to
 * navigate up. Any other mode tracks a skip and calls skip().
 */
package app.onboarding

import android.view.View
import app.analytics.Analytics
import app.billing.BillingManager
import app.logging.LoggerHolder

/**
 * Click listener for the purchase (mode 0) and skip buttons.
 */
class ClickHandler(private val owner: IntroViewModel, private val mode: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                BillingManager.instance.run {
                    // Without a BillingManager instance, the click only logs a warning.
                    if (this == null) {
                        LoggerHolder.logger.warn()

                    } else {
                        Analytics.track("BENEFITS_PURCHASE_CLICK", null)
                        callback = { purchase ->
                            owner.purchaseRequested.value = true
                        }
                        owner.purchaseRequested.value = true
                    }

                }
            }

            else -> {
                Analytics.track("BENEFITS_SKIP_CLICK", null)
                owner.skip()
            }
        }

    }
}
