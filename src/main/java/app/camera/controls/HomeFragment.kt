package app.camera.controls

import com.beautifulessentials.bebase.fragments.WelcomeFragment

/** This app's welcome screen: ScreenFragmentFactory builds it for WelcomeFragment. */
class HomeFragment : WelcomeFragment()
