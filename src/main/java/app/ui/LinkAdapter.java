/*
 * List adapter over the LinksFragment's links array, which it reads on every call rather than
 * copying, so links must be filled before the list is shown. Each row is a TextView with an
 * underlined title, and a click opens the link through ClickHandler with action 0.
 */
package app.ui;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public final class LinkAdapter extends BaseAdapter {
    public final LinksFragment fragment;

    public LinkAdapter(LinksFragment linksFragment) {
        this.fragment = linksFragment;
    }

    @Override
    public final int getCount() {
        return this.fragment.links.length;
    }

    @Override
    public final Object getItem(int position) {
        return this.fragment.links[position];
    }

    @Override
    public final long getItemId(int position) {
        // Rows have no stable ids, so every position reports 0.
        return 0L;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled view is reused as is; only a null view is inflated, and the layout's root
        // must be a TextView for the cast below.
        if (view == null) {
            view = this.fragment.getLayoutInflater().inflate(2131558434, viewGroup, false);
        }
        TextView textView = (TextView) view;
        LinkItem linkItem = (LinkItem) getItem(position);
        SpannableString spannableString = new SpannableString(linkItem.title);
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        textView.setText(spannableString);
        textView.setOnClickListener(new ClickHandler(this, 0, linkItem));
        return view;
    }
}
