package app.credentialrequest

import app.idoption.IdTokenOption

/** A credential request: the options the sign-in service may answer with. */
class CredentialQuery(val options: List<IdTokenOption>)
