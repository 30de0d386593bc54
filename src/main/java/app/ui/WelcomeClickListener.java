/*
 * Click listener for the welcome screen. Action 0 (skip) and action 1 (continue) each log their
 * own event and close the fragment, and any other action starts sign-in. Sign-in builds a
 * credential request that holds a single ID-token option, then launches a SignInTask on the
 * background dispatcher within the fragment's lifecycle scope. SignInCallback handles the result.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import app.analytics.Analytics;
import app.collectionutils.CollectionHelpers;
import app.coroutines.CoroutineLauncher;
import app.coroutines.DispatcherSet;
import app.credentialclient.CredentialClient;
import app.credentialrequest.CredentialQuery;
import app.idoption.IdTokenOption;
import app.utils.SignInTask;

import com.beautifulessentials.bebase.fragments.WelcomeFragment;

import java.util.ArrayList;

public final class WelcomeClickListener implements View.OnClickListener {
    public final int action;
    public final WelcomeFragment fragment;

    public WelcomeClickListener(WelcomeFragment welcomeFragment, int action) {
        this.action = action;
        this.fragment = welcomeFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                Analytics.logEvent("WELCOME_SKIP", null);
                this.fragment.close();
                break;
            case 1:
                Analytics.logEvent("WELCOME_CONTINUE", null);
                this.fragment.close();
                break;
            default:
                Analytics.logEvent("WELCOME_GOOGLE_SIGN_IN_CLICK", null);
                Context context = fragment.requireContext();
                // The fragment's lifecycle scope ties the sign-in job to the fragment, so the job
                // is cancelled when that lifecycle is destroyed.
                LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(fragment);
                // The callback closes the fragment once the task finishes, which is why this
                // branch does not close it directly.
                SignInCallback callback = new SignInCallback(fragment);
                CredentialClient credentialClient = new CredentialClient(context, false);
                IdTokenOption idTokenOption = new IdTokenOption("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");
                ArrayList list = new ArrayList<>();
                list.add(idTokenOption);
                // The request wraps a list of credential options, which here holds exactly the one
                // ID-token option.
                CredentialQuery request = new CredentialQuery(CollectionHelpers.toList(list));
                // Runs the credential request in the fragment's lifecycle scope and reports back to the callback
                CoroutineLauncher.start(scope, DispatcherSet.background, new SignInTask(credentialClient, context, request, null), 2).whenDone(callback);
                break;
        }
    }
}
