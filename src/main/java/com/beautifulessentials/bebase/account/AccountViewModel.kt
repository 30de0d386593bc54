package com.beautifulessentials.bebase.account

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.utils.ContentProviderUtils

/**
 * The signed-in state that the screens share through their activity: the options and more-apps
 * screens call it accountViewModel, the welcome screen sessionViewModel. It starts from
 * [ContentProviderUtils.isSignedIn].
 */
class AccountViewModel(application: Application) : AndroidViewModel(application) {
    @JvmField
    val signedIn = MutableLiveData(ContentProviderUtils.isSignedIn(application))
}
