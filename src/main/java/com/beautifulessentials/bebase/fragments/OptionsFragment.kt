/*
 * Builds the options screen from fragment_options and wires its buttons. onCreate fetches the
 * activity-scoped AccountViewModel, and it must be set before onViewCreated observes it. Each
 * button's position in the id array is passed to OptionsClickListener as its action number. The
 * delete-account button's visibility follows signedIn for as long as the view lives. The more-apps
 * button replaces this screen with MoreAppsFragment through ContentProviderUtils.
 */
package com.beautifulessentials.bebase.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.R
import app.fragment.BaseFragment
import app.ui.OptionsClickListener
import app.utils.ContentProviderUtils
import com.beautifulessentials.bebase.account.AccountViewModel
import com.beautifulessentials.bebase.moreapps.MoreAppsFragment

/**
 * The options screen: one button per OptionsClickListener action, in action order (back, close,
 * delete account, contact us, privacy, terms, credits), and one that opens the more-apps screen.
 * Delete account shows only while signed in.
 */
class OptionsFragment : BaseFragment() {
    lateinit var accountViewModel: AccountViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this screen, WelcomeFragment and MoreAppsFragment in the same
        // activity get one shared AccountViewModel and one signedIn value.
        accountViewModel = ViewModelProvider(requireActivity())[AccountViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View =
        inflater.inflate(R.layout.fragment_options, container, false)

    override fun onViewCreated(view: View) {
        val buttons = intArrayOf(
            R.id.options_back, R.id.options_close, R.id.options_delete_account, R.id.options_contact_us,
            R.id.options_privacy, R.id.options_terms, R.id.options_credits,
        )
        // The array index becomes the action: options_back is 0 and options_credits is 6, so
        // reordering the array changes what each button does.
        buttons.forEachIndexed { action, id ->
            view.findViewById<View>(id)!!.setOnClickListener(OptionsClickListener(this, action))
        }
        val deleteAccount = view.findViewById<View>(R.id.options_delete_account)!!
        // Observed with viewLifecycleOwner, so the observer stops when the view is destroyed; both
        // null and false hide the button.
        accountViewModel.signedIn.observe(viewLifecycleOwner) {
            deleteAccount.visibility = if (it == true) View.VISIBLE else View.GONE
        }
        view.findViewById<View>(R.id.options_more_apps)!!.setOnClickListener {
            ContentProviderUtils.replaceFragmentByClass(parentFragmentManager, MoreAppsFragment::class.java, true)
        }
    }
}
