/*
 * Shows a list of titled links built from two parallel string-array resources, one of names and
 * one of URLs, paired by index in onCreate. onViewCreated attaches a LinkAdapter, which reads
 * links, and wires a second view to ActionClickListener with action 4.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.common.ActionClickListener;
import app.fragment.BaseFragment;

public class LinksFragment extends BaseFragment {
    public LinkItem[] links;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] names = getResources().getStringArray(2130903043);
        String[] urls = getResources().getStringArray(2130903044);

        // When the arrays differ in length, no pairing is attempted and links keeps its previous
        // value; for example, three names and two URLs build no items.
        if (names.length != urls.length)
            return;
        int size = names.length;
        links = new LinkItem[size];
        for (int i = 0; i < size; i++)
            links[i] = new LinkItem(names[i], urls[i]);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(2131558457, container, false);
    }

    @Override
    public final void onViewCreated(View view) {
        ((ListView) view.findViewById(2131361952)).setAdapter(new LinkAdapter(this));
        view.findViewById(2131361931)
                .setOnClickListener(new ActionClickListener(4, this));
    }
}
