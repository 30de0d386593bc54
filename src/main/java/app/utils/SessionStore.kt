package app.utils

/**
 * Names the preferences file that holds the sign-in state ("isSignedIn"), shared by
 * ContentProviderUtils and AccountProvider.
 */
class SessionStore
