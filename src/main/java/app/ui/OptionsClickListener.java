/*
 * Click listener for the options screen, whose action is fixed at construction and picks one of
 * seven behaviors: back navigation, closing, account deletion, emailing support, opening the
 * privacy policy or terms page, or showing the credits list in LinksFragment. Actions 2 to 6 log
 * an analytics event first. Any value outside 0 to 6 closes the fragment, the same as action 1.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import app.analytics.Analytics;
import app.dialogs.MessageDialog;
import app.utils.ContentProviderUtils;

import com.beautifulessentials.bebase.fragments.OptionsFragment;

public final class OptionsClickListener implements View.OnClickListener {
    public final int action;
    public final OptionsFragment fragment;

    public OptionsClickListener(OptionsFragment optionsFragment, int action) {
        this.action = action;
        this.fragment = optionsFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // Going through the activity's back dispatcher lets any registered back callbacks
                // run, just as they would for a system back press.
                this.fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                break;
            case 1:
                this.fragment.close();
                break;
            case 2:
                Analytics.logEvent("DELETE_ACCOUNT", null);
                // Sign-out runs in the fragment's lifecycle scope. The account view model's
                // signedIn is then set to false, and the message dialog is shown under the
                // DeleteAccountPopup tag.
                ContentProviderUtils.signOut(this.fragment.requireContext(), LifecycleOwnerKt.getLifecycleScope(this.fragment));
                this.fragment.accountViewModel.signedIn.setValue(Boolean.FALSE);
                MessageDialog.newInstance(2131100449).show(this.fragment.getParentFragmentManager(), "DeleteAccountPopup");
                break;
            case 3:
                Analytics.logEvent("OPTIONS_CONTACT_US", null);
                Context context = fragment.requireContext();
                String[] addresses = new String[]{fragment.getString(2131886334)};
                String subject = fragment.getString(2131886335);
                // SENDTO with a bare mailto: URI restricts matching apps to email handlers; the
                // recipient and subject come from string resources and are passed as extras.
                Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra("android.intent.extra.EMAIL", addresses);
                intent.putExtra("android.intent.extra.SUBJECT", subject);
                // The body reads as "[locale model release version]", for example "[en_US <model>
                // 14 1.2.0]"; if the package version cannot be read, the error is only logged and
                // the mail opens without this text.
                try {
                    // Append locale, device model, OS release and app version to the mail body
                    String packageName = context.getPackageName();
                    String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
                    intent.putExtra("android.intent.extra.TEXT",
                            "[" + context.getResources().getConfiguration().getLocales().get(0).toString() + " "
                            + Build.MODEL + " " + Build.VERSION.RELEASE + " " + versionName + "]");
                } catch (Exception e) {
                    Log.e("OptionUtils", "composeEmail: ", e);
                }
                // startActivity throws when no app can handle the intent; that case is logged and
                // a long toast with a string-resource message is shown instead.
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e("OptionUtils", "composeEmailToSupport: ", e);
                    Toast.makeText(fragment.requireContext(), fragment.requireContext().getResources().getString(2131886187), Toast.LENGTH_LONG).show();
                }
                break;
            case 4:
                Analytics.logEvent("OPTIONS_PRIVACY_POLICY", null);
                ContentProviderUtils.openUrl(this.fragment.requireContext(), "https://app-vendor.example/privacy-policy.html");
                break;
            case 5:
                Analytics.logEvent("OPTIONS_TERMS_OF_USE", null);
                ContentProviderUtils.openUrl(this.fragment.requireContext(), "https://app-vendor.example/terms-of-use.html");
                break;
            case 6:
                Analytics.logEvent("OPTIONS_CREDITS", null);
                // Swaps in LinksFragment through the parent fragment manager, so the credits are
                // the link list that fragment builds from resources.
                ContentProviderUtils.replaceFragmentByClass(this.fragment.getParentFragmentManager(), LinksFragment.class, true);
                break;
            default:
                this.fragment.close();
                break;
        }
    }
}
