// Stand-in for the messaging service's intent processor: process handles one delivered intent.
package intents

import android.content.Intent

fun interface IntentProcessor {
    fun process(intent: Intent)
}
