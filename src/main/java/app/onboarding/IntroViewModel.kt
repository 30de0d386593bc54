package app.onboarding

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import billing.Product
import kotlinx.coroutines.launch

/**
 * The benefits intro's state: the purchase on offer once the billing manager has one, and the
 * requests to purchase or to close the intro.
 */
class IntroViewModel : ViewModel() {
    private val details = MutableLiveData<PurchaseDetails>()

    val purchaseDetails: LiveData<PurchaseDetails> = details

    val purchaseRequested = MutableLiveData<Boolean>()

    val closeRequested = MutableLiveData<Boolean>()

    init {
        viewModelScope.launch { WaitForPurchaseCoroutine(this@IntroViewModel).run(this) }
    }

    fun skip() {
        closeRequested.value = true
    }

    fun onPurchaseLoaded(purchase: Product) {
        details.value = PurchaseDetails("${purchase.title}: ${purchase.price}")
    }
}

/** The purchase text to show; reading [text] marks it handled, so it is shown once. */
class PurchaseDetails(private val content: String) {
    var wasHandled = false
        private set

    val text: String
        get() {
            wasHandled = true
            return content
        }
}
