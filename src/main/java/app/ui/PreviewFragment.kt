package app.ui

import app.fragment.BaseFragment

/** The camera preview screen; ScreenFragmentFactory builds it as a MirrorFragment. */
open class PreviewFragment : BaseFragment()
