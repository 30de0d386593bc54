/*
 * Inflates fragment_welcome, gives the skip, continue and sign-in buttons to WelcomeClickListener
 * as actions 0, 1 and 2, and fills the welcome ImageSwitcher with a placeholder. sessionViewModel
 * is the activity's shared AccountViewModel, fetched in onCreate so it exists before the view is
 * built. The class is open, and ScreenFragmentFactory answers a request for it with HomeFragment.
 */
package com.beautifulessentials.bebase.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageSwitcher
import androidx.lifecycle.ViewModelProvider
import app.R
import app.fragment.BaseFragment
import app.ui.WelcomeClickListener
import app.ui.WelcomeImageFactory
import com.beautifulessentials.bebase.account.AccountViewModel

/**
 * The welcome screen shown over the app while signed out: skip, continue and sign-in buttons
 * (WelcomeClickListener actions 0, 1 and 2) and the welcome image.
 */
open class WelcomeFragment : BaseFragment() {
    lateinit var sessionViewModel: AccountViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionViewModel = ViewModelProvider(requireActivity())[AccountViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? =
        inflater.inflate(R.layout.fragment_welcome, container, false)

    override fun onViewCreated(view: View) {
        view.findViewById<View>(R.id.welcome_skip)!!.setOnClickListener(WelcomeClickListener(this, 0))
        view.findViewById<View>(R.id.welcome_continue)!!.setOnClickListener(WelcomeClickListener(this, 1))
        view.findViewById<View>(R.id.welcome_sign_in)!!.setOnClickListener(WelcomeClickListener(this, 2))
        val images = view.findViewById<ImageSwitcher>(R.id.welcome_images)!!
        // The factory has to be set before setImageResource, because ImageSwitcher draws the views
        // it switches between from its factory.
        images.setFactory(WelcomeImageFactory(this))
        images.setImageResource(R.drawable.welcome_placeholder)
    }
}
