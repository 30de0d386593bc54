/*
 * Receives the result of the sign-in task started on the welcome screen. Only a Boolean true
 * counts as success, which posts true to the session view model's signedIn. Anything else,
 * including null or a non-Boolean value, is logged as a failure. The fragment closes in either
 * case.
 */
package app.ui;

import app.analytics.Analytics;
import app.continuation.EmptyExecutionContext;
import app.continuation.ExecutionContext;
import app.continuation.ResultCallback;

import com.beautifulessentials.bebase.fragments.WelcomeFragment;

public final class SignInCallback implements ResultCallback {
    public final WelcomeFragment fragment;

    public SignInCallback(WelcomeFragment welcomeFragment) {
        this.fragment = welcomeFragment;
    }

    @Override
    public final ExecutionContext getCallbackScheduler() {
        return EmptyExecutionContext.INSTANCE;
    }

    @Override
    public final void onResult(Object result) {
        if ((result instanceof Boolean) && ((Boolean) result).booleanValue()) {
            Analytics.logEvent("WELCOME_GOOGLE_SIGN_IN_SUCCESS", null);
            // postValue can be called from a background thread, unlike setValue, so the result can
            // be delivered from wherever the task completes.
            fragment.sessionViewModel.signedIn.postValue(Boolean.TRUE);
        } else {
            Analytics.logEvent("WELCOME_GOOGLE_SIGN_IN_FAIL", null);
        }
        fragment.close();
    }
}
