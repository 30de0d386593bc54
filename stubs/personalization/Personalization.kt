// Stand-in for the remote config personalization: its state holds the provider of the analytics
// connector it logs to and the choice logged last for each arm key.
package personalization

import inject.LazyProvider

class Personalization(connectorProvider: LazyProvider) {
    val state = State(connectorProvider)

    class State(val connectorProvider: Any) {
        val loggedChoices: Map<String, String> = HashMap()
    }
}
