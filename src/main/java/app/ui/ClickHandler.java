/*
 * A single click listener serves two screens, selected by action. A nonzero action treats owner as
 * a MoreAppsViewHolder and runs account deletion. Zero treats owner as a LinkAdapter and target as
 * a LinkItem whose URL is opened. The runtime types of owner and target must match the action, or
 * the casts fail.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

import app.analytics.Analytics;
import app.dialogs.MessageDialog;
import app.moreapps.MoreAppsAdapter;
import app.moreapps.MoreAppsViewHolder;
import app.utils.ContentProviderUtils;

import com.beautifulessentials.bebase.moreapps.MoreAppsFragment;

public final class ClickHandler implements View.OnClickListener {
    public final int action;
    public final Object owner;
    public final Object target;

    public ClickHandler(Object owner, int action, Object target) {
        this.action = action;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Deletion path: sign-out runs in the More Apps fragment's lifecycle scope, a message
        // dialog is shown, the target TextView is hidden, and the fragment's account view model is
        // marked signed out so observers of signedIn can react.
        if (this.action != 0) {
            MoreAppsViewHolder viewHolder = (MoreAppsViewHolder) this.owner;
            Analytics.logEvent("DELETE_ACCOUNT", null);
            MoreAppsAdapter adapter = viewHolder.adapter;
            Context context = adapter.fragment.requireContext();
            MoreAppsFragment moreAppsFragment = adapter.fragment;
            ContentProviderUtils.signOut(context, LifecycleOwnerKt.getLifecycleScope(moreAppsFragment));
            MessageDialog.newInstance(2131099723).show(moreAppsFragment.getParentFragmentManager(), null);
            ((TextView) this.target).setVisibility(View.GONE);
            moreAppsFragment.accountViewModel.signedIn.setValue(Boolean.FALSE);
            return;
        }
        // Action 0 is the value LinkAdapter.getView passes, so target here is the row's LinkItem.
        LinkAdapter linkAdapter = (LinkAdapter) this.owner;
        ContentProviderUtils.openUrl(linkAdapter.fragment.requireContext(), ((LinkItem) this.target).url);
    }
}
