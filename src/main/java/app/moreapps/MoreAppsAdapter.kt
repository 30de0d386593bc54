package app.moreapps

import android.content.pm.ApplicationInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.ui.ClickHandler
import com.beautifulessentials.bebase.moreapps.MoreAppsFragment

/**
 * Row 0 is the account row, shown while signed in, which deletes the account (ClickHandler action
 * 1). The other rows are the publisher's other apps on this device: the packages whose provider
 * authority starts with "com.beautifulessentials", as ContentProviderUtils finds them. A tap opens
 * the app.
 */
class MoreAppsAdapter(@JvmField val fragment: MoreAppsFragment) : RecyclerView.Adapter<MoreAppsViewHolder>() {
    private val apps: List<ApplicationInfo> = fragment.requireContext().let { context ->
        context.packageManager.queryContentProviders(null, 0, 0)
            .filter { it.authority.startsWith("com.beautifulessentials") && it.packageName != context.packageName }
            .map { it.applicationInfo }
            .distinctBy { it.packageName }
    }

    override fun getItemCount(): Int = apps.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreAppsViewHolder =
        MoreAppsViewHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.item_link, parent, false) as TextView)

    override fun onBindViewHolder(holder: MoreAppsViewHolder, position: Int) {
        val textView = holder.textView
        if (position == 0) {
            textView.setText(R.string.delete_account)
            textView.visibility = if (fragment.accountViewModel.signedIn.value == true) View.VISIBLE else View.GONE
            textView.setOnClickListener(ClickHandler(holder, 1, textView))
            return
        }
        val app = apps[position - 1]
        val packageManager = fragment.requireContext().packageManager
        textView.text = packageManager.getApplicationLabel(app)
        textView.visibility = View.VISIBLE
        textView.setOnClickListener {
            packageManager.getLaunchIntentForPackage(app.packageName)?.let { fragment.startActivity(it) }
        }
    }
}
