package app.billing

/**
 * The app's account provider, under the authority "<package>.provider" that the publisher's other
 * apps query.
 */
class AppAccountProvider : AccountProvider() {

    companion object {
        const val AUTHORITY = "com.beautifulessentials.mirror.provider"

        init {
            URI_MATCHER.addURI(AUTHORITY, "is_signed_in", 1)
            URI_MATCHER.addURI(AUTHORITY, "is_paying", 2)
        }
    }
}
