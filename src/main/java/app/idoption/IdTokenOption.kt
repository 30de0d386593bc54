package app.idoption

/** Asks the sign-in service for an ID token for the server whose client id is given. */
class IdTokenOption(val serverClientId: String)
