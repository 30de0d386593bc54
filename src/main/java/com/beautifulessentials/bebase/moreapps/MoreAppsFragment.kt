/*
 * Shows a vertical list filled by MoreAppsAdapter. The activity-shared AccountViewModel is fetched
 * in onCreate, before the view exists.
 */
package com.beautifulessentials.bebase.moreapps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.fragment.BaseFragment
import app.moreapps.MoreAppsAdapter
import com.beautifulessentials.bebase.account.AccountViewModel

/** Lists the publisher's other apps on this device, under the signed-in user's account row. */
class MoreAppsFragment : BaseFragment() {
    lateinit var accountViewModel: AccountViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        accountViewModel = ViewModelProvider(requireActivity())[AccountViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View =
        inflater.inflate(R.layout.fragment_more_apps, container, false)

    override fun onViewCreated(view: View) {
        // The cast requires fragment_more_apps to have a RecyclerView as its root view; any other
        // root throws ClassCastException here.
        val list = view as RecyclerView
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = MoreAppsAdapter(this)
    }
}
