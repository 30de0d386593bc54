package app.moreapps

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** One more-apps row: a TextView. */
class MoreAppsViewHolder(@JvmField val adapter: MoreAppsAdapter, val textView: TextView) : RecyclerView.ViewHolder(textView)
